/*
 * Settings screen that shows the current version, marks whether a newer one is known, and routes
 * taps on its rows to other screens or actions. Several rows open CommonsActivity with a "tag"
 * extra naming the fragment to show, and the about row opens BrowseActivity on a bundled HTML
 * asset. Both sign-out rows show a progress dialog and call the application's logout with a
 * callback. On success each finishes with its own result code, so the caller can tell switching
 * account from exiting. The version row runs a manual update check whose listener updates both the
 * shared new-version flag and the marker.
 */
package cn.ixnevio.android.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.hxlib.controller.HXSDKHelper;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.VersionHolder;

import com.easemob.EMCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingActivity extends BaseAbsActivity implements View.OnClickListener {

	public static final String TAG = "SettingActivity";
	/**
	 * Result set after a successful account switch, so the calling activity can tell it apart from
	 * RESULT_OK, which exitApp sets.
	 */
	public static final int RESULT_CODE_TO_LOGIN = 121;

	private TitleBar mTitleBar;
	private View logout_lay;
	private View feedback_lay;
	private View version_lay;
	private View about_lay;
	private View acc_lay;//账号绑定
	private View sms_lay;//推送设置
	
	private Button exit_btn;
	private TextView tv_version;
	private ImageView new_version;
	

	@Override
	public int getLayoutResID() {
		return R.layout.activity_setting;
	}

	@Override
	public void initView() {
		super.initView();
		this.mTitleBar = (TitleBar)findViewById(R.id.title_bar);
		this.logout_lay = findViewById(R.id.logout_lay);
		this.feedback_lay = findViewById(R.id.feedback_lay);
		this.version_lay = findViewById(R.id.version_lay);
		this.about_lay = findViewById(R.id.about_lay);
		this.acc_lay = findViewById(R.id.acc_lay);
		this.sms_lay = findViewById(R.id.sms_lay);
		this.exit_btn = (Button)findViewById(R.id.exit_btn);
		this.tv_version = (TextView)findViewById(R.id.tv_version);
		this.new_version = (ImageView)findViewById(R.id.new_version);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start is paired with onPageEnd in onPause, so each visit to this screen is counted
		// as one page session.
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void initData() {
		super.initData();
		this.mTitleBar.showBack();
		this.mTitleBar.setBackTitle("设置");
		// For a version name of "1.2" the label reads "(当前版本v1.2)".
		this.tv_version.setText("(当前版本v"+ VersionHolder.getVersionName(this) +")");
		//新版本
		boolean hasNewVersion = HXSDKHelper.getInstance().getModel().hasNewVersion();
		if(hasNewVersion){
			this.new_version.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
			// shift when it toggles.
			this.new_version.setVisibility(View.INVISIBLE);
		}
		
	}

	@Override
	public void initEvent() {
		super.initEvent();
		
		this.sms_lay.setOnClickListener(this);
		this.acc_lay.setOnClickListener(this);
		
		this.exit_btn.setOnClickListener(this);
		this.logout_lay.setOnClickListener(this);
		
		this.about_lay.setOnClickListener(this);
		this.feedback_lay.setOnClickListener(this);
		this.version_lay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		// Intent and bundle are built up front for the branches that open CommonsActivity; the
		// about branch replaces both, and the sign-out and version branches leave them unused.
		Intent intent = new Intent(this,CommonsActivity.class);
		Bundle bundle = new Bundle();

		if (v.getId() == R.id.sms_lay){
			bundle.putString("tag", "SmsPreferenceFm");
	    	intent.putExtras(bundle);
	    	startActivity(intent);
	    	
		} else if (v.getId() == R.id.about_lay){
			intent = new Intent(this,BrowseActivity.class);
			bundle = new Bundle();
			bundle.putString("title", "关于");
			bundle.putString("url", "file:///android_asset/html/gsjs.html");
			intent.putExtras(bundle);
			startActivity(intent);
			
		} else if (v.getId() == R.id.acc_lay){
			
			bundle.putString("tag", "AccoutPreferenceFm");
	    	intent.putExtras(bundle);
	    	startActivity(intent);
	    	
		} else if (v.getId() == R.id.exit_btn){ //退出登录
			MobclickAgent.onProfileSignOff();
			exitApp();
			
		} else if (v.getId() == R.id.logout_lay){//切换账号
			MobclickAgent.onProfileSignOff();
			logOut();
		} else if (v.getId() == R.id.feedback_lay){//意见反馈
			
			
			bundle.putString("tag", "FeedBackFm");
	    	intent.putExtras(bundle);
	    	startActivity(intent);
			
		} else if (v.getId() == R.id.version_lay){//版本管理
			
			// Agent settings are reset first, then set for a manual check: any network, no
			// automatic popup, and the listener registered before forceUpdate so the result
			// reaches it.
			UmengUpdateAgent.setDefault();
			UmengUpdateAgent.setUpdateOnlyWifi(false);// 非Wi-Fi网络下也检查更新
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(updateListener);
			
			UmengUpdateAgent.forceUpdate(this);
			
		}
	}

	
	private UmengUpdateListener updateListener = new UmengUpdateListener() {

		@Override
		public void onUpdateReturned(int status,UpdateResponse updateInfo) {
			// Only status 0 and 1 change state: 0 stores the flag, shows the update dialog and the
			// marker; 1 clears them and reports the app is current; 2 and 3 do nothing.
			switch (status) {
			case 0: // has update
				HXSDKHelper.getInstance().getModel().setNewVersion(true);
				UmengUpdateAgent.showUpdateDialog(SettingActivity.this,updateInfo);
				new_version.setVisibility(View.VISIBLE);
				break;
			case 1:
				HXSDKHelper.getInstance().getModel().setNewVersion(false);
				showToast("当前已是最新版本");
				new_version.setVisibility(View.INVISIBLE);
				break;
			case 2:
				break;
			case 3:
				break;
			}
		}
	};


	/**
	 * Shared by logOut and exitApp; each call replaces it, and the callbacks dismiss whichever
	 * dialog is current.
	 */
	private Dialog dlg = null;
	/**
	 * 注销
	 */
	void logOut() {
		dlg = BuAlertDialog.builder(this,"正在切换账号");
        dlg.show();
		BuApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				
				// Dialog and activity calls are posted with runOnUiThread so they run on the main
				// thread whatever thread the callback fires on.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dlg.dismiss();
						setResult(RESULT_CODE_TO_LOGIN);
						finish();
					}
				});
				
			}


			@Override
			public void onProgress(int progress, String status) {
				
			}

			@Override
			public void onError(int code, String message) {
				// On failure the dialog closes but the activity stays open, so the user can try
				// again.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dlg.dismiss();
						showToast("切换账号失败");
					}
				});
			}
		});
	}
	
	/**
	 * 退出程序
	 */
	void exitApp() {
		dlg = BuAlertDialog.builder(this,"正在退出登录");
        dlg.show();
		BuApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dlg.dismiss();
						// RESULT_OK marks a full exit, in contrast to RESULT_CODE_TO_LOGIN set by
						// logOut.
						setResult(RESULT_OK);
						finish();
					}
				});
				
			}

			@Override
			public void onProgress(int progress, String status) {
				
			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dlg.dismiss();
						showToast("退出登录失败");
					}
				});
			}
		});
	}
	
}
