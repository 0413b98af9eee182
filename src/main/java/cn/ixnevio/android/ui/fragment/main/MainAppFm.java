/*
 * Shows the current customer's apps in a grid and opens a different screen for each kind of app
 * tapped. initData attaches an empty adapter and, only when the network is up, starts two
 * background tasks. LoadDataAsync fetches the app list for the stored customer user id and fills
 * the adapter. GetStartAsync asks the server whether location recording is on and starts or stops
 * the alarm to match. The shared PreferencesUtil supplies the ids that both tasks and the click
 * handler read.
 */
package cn.ixnevio.android.ui.fragment.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.AppItemAdapter;
import cn.ixnevio.android.handler.parser.DiscoverParser;
import cn.ixnevio.android.handler.parser.LocationParser;
import cn.ixnevio.android.ui.activity.BrowseActivity;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.utils.AlarmUtils;
import cn.ixnevio.android.utils.CommonUtils;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.AppVo;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class MainAppFm extends BaseAbsFragment implements
		AdapterView.OnItemClickListener {

	public static final String TAG = "MainAppFm";
	public static final String EXTRA_DATA = "page";

	private GridView mGridView;
	private AppItemAdapter mAdapter;
	private View loadView;
	/**
	 * Created in initData before either task is started, because both doInBackground methods and
	 * the click handler read ids from it.
	 */
	private PreferencesUtil pref = null;

	@Override
	public int getLayoutId() {

		return R.layout.fm_main_app;
	}

	@Override
	public void initView(View v) {

		super.initView(v);

		mGridView = (GridView) v.findViewById(R.id.grid);

		loadView = v.findViewById(R.id.load_view);
	}

	@Override
	public void initData() {

		super.initData();
		mAdapter = new AppItemAdapter(mActivity);
		mGridView.setAdapter(mAdapter);
		pref = new PreferencesUtil(mActivity);

		// Without a connection neither task runs, so the grid stays empty and the alarm state is
		// left unchanged.
		if (CommonUtils.isNetWorkConnected(mContext)) {
			// 获取应用信息
			new LoadDataAsync().execute();
			// 启动或取消定位
			new GetStartAsync().execute();
		} else {
			showToast("网络连接异常");
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		// Page start and end are paired in onResume and onPause so the analytics library records
		// time spent on this tab.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {

		super.onPause();
		MobclickAgent.onPageEnd(TAG);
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

				// The checks run in order and the first match wins, so an item flagged as a union
				// group never reaches the on/off or URL branches.
				if (item.isUnion()) {
					Intent intent1 = new Intent(mContext, CommonsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("tag", "AppSubGridFm");
					bundle.putSerializable(EXTRA_DATA, (Serializable) item
							.getChrildrenList());
					bundle.putString("name", item.getApp_name());
					intent1.putExtras(bundle);
					startActivity(intent1);

				} else if (item.isAddThird()) {
					// 第三方接入功能
					BuAlertDialog.builder(
							mActivity,
							"提示",
							"  示例应用产品支持企业第三方应用接入，咨询邮箱contact@mail.example",
							new BuAlertDialog.OnButtonClickListener() {

								@Override
								public void onClick(Dialog dlg) {

									dlg.dismiss();
								}
							}).show();

				} else if (item.isYunpan()) {
					// 云盘模块
					Intent intent1 = new Intent(mContext, CommonsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("tag", "YunPanFm");
					bundle.putString("title", "公共文件");
					bundle.putString("type", "company");
					bundle.putString("filesowner ",
							pref.getString("cus_user_id"));
					intent1.putExtras(bundle);
					startActivity(intent1);

				} else if (item.getOnOff() == 1) {

					intent = new Intent(mContext, CommonsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("tag", "AppDetailFm");
					bundle.putSerializable("bean", item);
					intent.putExtras(bundle);
					startActivity(intent);

				} else {

					MobclickAgent.onEvent(mContext, "click app",
							item.getApp_name());

					StringBuilder sb = new StringBuilder();
					if (item.getApp_url().contains("?")) {

						sb.append("&cuid=").append(
								pref.getString("cus_user_id"));
					} else {

						sb.append("?cuid=")
								.append(pref.getString("cus_user_id"));
					}

					sb.append("&ucid=").append(pref.getString("user_id"));
					sb.append("&open_id=").append(pref.getString("open_id"));
					// A new random UUID is generated on every tap, so no two opened URLs are the
					// same.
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	class LoadDataAsync extends AsyncTask<String, Void, List<AppVo>> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			loadView.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<AppVo> doInBackground(String... params) {

			DiscoverParser parser = new DiscoverParser();
			parser.setHandler(mHandler);
			parser.setExceptionListener(MainAppFm.this);
			return parser.getAllApps(pref.getString("cus_user_id"));
		}

		@Override
		protected void onPostExecute(List<AppVo> result) {

			loadView.setVisibility(View.INVISIBLE);
			// A null or empty result leaves whatever list the adapter already held.
			if (result != null && result.size() > 0) {

				mAdapter.setList(result);
			}
		}
	}

	class GetStartAsync extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			LocationParser parser = new LocationParser();
			return parser.isStartRecord(pref.getString("cus_user_id"));
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// A null result is treated like false, so the alarm is closed.
			if (result != null && result) {

				AlarmUtils.alarmCreater();
			} else {

				AlarmUtils.closeAlarm();
			}
		}
	}

}
