/*
 * Shows a titled grid of the child AppVo entries of one group; the group name and list arrive as
 * fragment arguments set by newInstance. initData shows the title bar's back control with the
 * name, loads the list into the adapter and creates the preferences helper used when a tile is
 * tapped. A tap opens a detail screen when getOnOff() is 1. Otherwise it records a MobclickAgent
 * event and opens a browser screen on the app URL with user parameters appended. onResume and
 * onPause mark the visible time as a page named TAG.
 */
package cn.ixnevio.android.ui.fragment.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.AppItemAdapter;
import cn.ixnevio.android.ui.activity.BrowseActivity;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.AppVo;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AppSubGridFm extends BaseAbsFragment {

	public static final String EXTRA_DATA = "page";
	public static final String EXTRA_NAME = "name";
	/**
	 * Page name given to both onPageStart and onPageEnd, so the start and end refer to the same
	 * page.
	 */
	public static final String TAG = "AppSubGridFm";
	
	private GridView mGridView;
	private TitleBar mTitleBar;
	private AppItemAdapter mAdapter;
	private List<AppVo> apps = new ArrayList<AppVo>();
	private PreferencesUtil pref = null;

	public static Fragment newInstance(String name, Serializable list) {

		Fragment f = new AppSubGridFm();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_DATA, list);
		bundle.putString(EXTRA_NAME, name);
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(TAG);
	}
	
	@Override
	public int getLayoutId() {

		return R.layout.fm_main_sub_app;
	}

	@Override
	public void initView(View v) {
		super.initView(v);
		mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
		mGridView = (GridView) v.findViewById(R.id.grid);
	}

	@Override
	public void initData() {
		super.initData();
		
		mTitleBar.showBack();

		String name = getArguments().getString(EXTRA_NAME);
		mTitleBar.setBackTitle(name);
		
		mAdapter = new AppItemAdapter(mActivity);
		mGridView.setAdapter(mAdapter);
		pref = new PreferencesUtil(mActivity);
		// A null or empty list leaves the grid empty.
		apps = (List<AppVo>) getArguments().getSerializable(EXTRA_DATA);
		if (apps != null && apps.size() > 0)
			mAdapter.setList(apps);
	}

	@Override
	public void initEvents() {
		super.initEvents();

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				AppVo item = (AppVo) mGridView.getItemAtPosition(position);

				Intent intent = new Intent(mContext, BrowseActivity.class);

				// Only two paths exist here, with no group or add-third-party branch. An entry
				// whose getOnOff() is 1 goes to the detail screen under tag AppDetailFm, with the
				// entry itself as 'bean'. Every other entry goes to the browser.
				if (item.getOnOff() == 1) {
					intent = new Intent(mContext, CommonsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("tag", "AppDetailFm");
					bundle.putSerializable("bean", item);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					MobclickAgent.onEvent(mContext , "click app",item.getApp_name());
					
					StringBuilder sb = new StringBuilder();
					// Begins the appended query with '?' only if the URL has none, so 'x?a=1'
					// becomes 'x?a=1&cuid=…' and 'x' becomes 'x?cuid=…'. ucid, open_id and a new
					// random uuid follow.
					if (item.getApp_url().contains("?")) {
						sb.append("&cuid=").append(
								pref.getString("cus_user_id"));
					} else {
						sb.append("?cuid=").append(
								pref.getString("cus_user_id"));
					}

					sb.append("&ucid=").append(
							pref.getString("user_id"));
					sb.append("&open_id=").append(
							pref.getString("open_id"));
					sb.append("&uuid=").append(UUID.randomUUID());
					Bundle bundle = new Bundle();
					bundle.putString("title", item.getApp_name());
					System.out.println("extra_url" + item.getApp_url()
							+ sb.toString());
					bundle.putString("url", item.getApp_url() + sb.toString());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

	}
	
}
