/*
 * Shows a grid of AppVo entries passed in as fragment arguments and routes each tap by the entry's
 * kind. newInstance stores the list under EXTRA_DATA. initData runs after the activity exists; it
 * loads that list into the adapter and creates the preferences helper the click listener later
 * reads user ids from. A tap opens a nested grid for a group entry, a dismiss-only dialog for the
 * add-third-party entry, a detail screen when getOnOff() is 1, and otherwise a browser screen on
 * the app URL with user parameters appended.
 */
package cn.ixnevio.android.ui.fragment.app;

import android.app.Dialog;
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
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.AppVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AppSubFm extends BaseAbsFragment {

	public static final String EXTRA_DATA = "page";
	private GridView mGridView;
	private AppItemAdapter mAdapter;
	private List<AppVo> apps = new ArrayList<AppVo>();
	private PreferencesUtil pref = null;

	/**
	 * The list must be Serializable to travel in the argument Bundle; initData casts it back to
	 * List<AppVo>.
	 */
	public static Fragment newInstance(Serializable list) {

		Fragment f = new AppSubFm();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_DATA, list);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public int getLayoutId() {

		return R.layout.fm_main_app;
	}

	@Override
	public void initView(View v) {
		super.initView(v);

		mGridView = (GridView) v.findViewById(R.id.grid);

	}

	@Override
	public void initData() {
		super.initData();

		mAdapter = new AppItemAdapter(mActivity);
		mGridView.setAdapter(mAdapter);
		pref = new PreferencesUtil(mActivity);
		// A null or empty argument leaves the adapter without a list, so the grid shows nothing.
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

				// The branches are tested in this order, so a group entry never reaches the
				// getOnOff() test. The 'page' and 'name' keys match EXTRA_DATA and EXTRA_NAME in
				// AppSubGridFm, and the group's children go under 'page'.
				if (item.isUnion()) {
					Intent intent1 = new Intent(mContext, CommonsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("tag", "AppSubGridFm");
					bundle.putSerializable("page",
							(Serializable) item.getChrildrenList());
					bundle.putString("name", item.getApp_name());
					intent1.putExtras(bundle);
					startActivity(intent1);

				} else if (item.isAddThird()) {
					BuAlertDialog.builder(
							mActivity,
							"提示",
							"  数据侠产品支持企业第三方应用接入，咨询邮箱support@sample.example",
							new BuAlertDialog.OnButtonClickListener() {

								@Override
								public void onClick(Dialog dialog) {
									dialog.dismiss();

								}
							}).show();
				} else if (item.getOnOff() == 1) {
					intent = new Intent(mContext, CommonsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("tag", "AppDetailFm");
					bundle.putSerializable("bean", item);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					// Begins the appended query with '?' only when the URL has none yet. For
					// example, a URL ending in 'list' gets '?cuid=…', while one ending in
					// 'list?a=1' gets '&cuid=…'. The uuid is new for each tap.
					StringBuilder sb = new StringBuilder();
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
