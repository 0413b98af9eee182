/*
 * Account and security screen that shows the stored mobile number and opens the password or
 * phone-number editor in CommonsActivity. initView binds the views, initData fills in the number
 * from preferences, and initEvents routes both row clicks to handlerViewOnClick.
 */
package cn.ixnevio.android.ui.fragment.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.PreferencesUtil;

import com.umeng.analytics.MobclickAgent;

/**
 * <p>
 * Description:账号与安全
 * </p>
 */
public class AccoutPreferenceFm extends BaseAbsFragment{
	public static final String TAG = "AccoutPreferenceFm";
	
	private TitleBar mTitleBar;
	private View tel_lay, psd;
	private TextView tv_tel_val;
	private PreferencesUtil pref = null;
	
	public static Fragment newInstance() {
		return new AccoutPreferenceFm();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fm_account_pref;
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); 
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void initView(View v) {
		super.initView(v);
		mTitleBar = (TitleBar)v.findViewById(R.id.title_bar);
		tv_tel_val = (TextView)v.findViewById(R.id.tv_tel_val);
		psd = v.findViewById(R.id.password_lay);
		tel_lay = v.findViewById(R.id.tel_lay);
	}

	@Override
	public void initData() {
		super.initData();

		mTitleBar.showBack();
		mTitleBar.setBackTitle("账号与安全");

		pref = new PreferencesUtil(mActivity);
		// The number is read once while the data is set up; nothing else in this class updates
		// this text.
		tv_tel_val.setText(pref.getString("mobile"));

	}

	@Override
	public void initEvents() {
		super.initEvents();
		psd.setOnClickListener(this);
		tel_lay.setOnClickListener(this);
	}

	@Override
	public void handlerViewOnClick(View v) {
		super.handlerViewOnClick(v);
		
		// Both rows launch the same activity and differ only in the "tag" string placed in the
		// extras.
		Intent intent = new Intent(mActivity, CommonsActivity.class);
		Bundle bu = new Bundle();
		
		// Views are told apart by id; only these two rows are registered with this listener in
		// initEvents.
		if(v.getId() == R.id.password_lay) {
			bu.putString("tag", "UpdatePassFm");
		} else if(v.getId() == R.id.tel_lay) {
			bu.putString("tag", "UpdateTelFm");
		}
		
		intent.putExtras(bu);
		startActivity(intent);
	}
}
