/*
 * First step of applying for a trial account. It checks the phone and name, makes a four-digit
 * code and sends it to the phone in the background through LoginParser. On success it opens
 * CrmTySecondFm inside CommonsActivity, passing the code, phone and name. When that step reports
 * RESULT_OK, this activity also finishes with RESULT_OK.
 */
package cn.ixnevio.android.ui.fragment.crm.ty;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.parser.LoginParser;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.RegUtils;
import cn.ixnevio.android.utils.StringUtils;

import com.umeng.analytics.MobclickAgent;

import java.security.SecureRandom;

/**
 * 体验号申请
 */
public class CrmTyFirstFm extends BaseAbsFragment {
	
	public static final String TAG = "CrmTyFirstFm";
	
	/**
	 * Lets onActivityResult recognise the return from the code-entry step.
	 */
	private static final int REQUEST_CODE_SECOND = 1211;
	
	private TitleBar mTitleBar;
	
	private EditText text_phone , text_name ;
	
	/**
	 * Loading dialog shown in onPreExecute and dismissed in onPostExecute.
	 */
	private Dialog loadDlg;
	
	public static Fragment newInstance(){
		return new CrmTyFirstFm();
	}
	
	public int getLayoutId() {
		return R.layout.fm_crm_ty_first;
	}
	public void initView(View v) {
		super.initView(v);
		mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
		text_phone = (EditText) v.findViewById(R.id.text_phone);
		text_name = (EditText) v.findViewById(R.id.text_name);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	public void initData() {
		super.initData();
		mTitleBar.showBack();
		mTitleBar.showOpt();
		mTitleBar.setOptTextColor(R.color.white);
		mTitleBar.setBackTitle("体验号申请");
		
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
	}
	
	@Override
	public void initEvents() {
		super.initEvents();
		mTitleBar.setOnOptClickListener(new TitleBar.OnOptClickListener() {
			public void onClick(View view) {
				handlerNext();
			}
		});
	}
	
	/**
	 * Checks run in order: phone format, then a non-empty name, then the name's first character.
	 * Only the first failure is shown, and the request starts only when all pass.
	 */
	private void handlerNext(){
		final String tel  = text_phone.getText().toString().trim();
		final String name = text_name.getText().toString().trim();
		
		if(!StringUtils.isMobileNO(tel)){
			showToast("请输入正确的电话号码");
		}else if(StringUtils.isEmpety(name)){
			showToast("姓名不能为空");
		}else{
			String firstr = name.substring(0, 1);
			
			// Both branches give the same message: the first character is rejected if it is a
			// special character, or if it is neither a Latin letter nor Chinese.
			if (RegUtils.isSpecChar(firstr)) {
				showToast("姓名只能以中文或者是英文开始");
				return;
			}else if(!RegUtils.isChar(firstr) && !RegUtils.isChinese(firstr)){
				showToast("姓名只能以中文或者是英文开始");
				return;
			}
			
			new UpdateAsync(tel , name).execute();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as backing out of step two, leaves the user on this screen.
		if(requestCode == REQUEST_CODE_SECOND && resultCode == Activity.RESULT_OK){
			mActivity.setResult(Activity.RESULT_OK);
			mActivity.finish();
		}
	}
	class UpdateAsync extends AsyncTask<String, Void, Boolean> {
		/**
		 * A new code is made for each task, so every submit sends a fresh one.
		 */
		private String tel , name , code ;
		
		UpdateAsync(String tel , String name){
			this.tel = tel ;
			this.name = name;
			// 四位数字验证码
			String ss = String.valueOf(new SecureRandom().nextDouble() * 9000 + 1000);
			code = ss.substring(0 , ss.indexOf("."));
		}
		
		@Override
		protected void onPreExecute() {
			loadDlg = BuAlertDialog.builder(mContext, "正在处理");
			loadDlg.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			LoginParser parser = new LoginParser();
			parser.setHandler(mHandler);
			parser.setExceptionListener(CrmTyFirstFm.this);
			// The same code is kept locally, and step two compares the user's entry against it.
			return parser.sendPhoneCode(tel , code);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (loadDlg != null && loadDlg.isShowing()) {
				loadDlg.dismiss();
			}
			// On success the code, phone and name go as extras. "tag" selects the fragment
			// CommonsActivity shows, and the request code lets completion close this screen.
			if(result){
				Intent intent = new Intent(mActivity , CommonsActivity.class);
				Bundle bu = new Bundle();
				bu.putString("tag", CrmTySecondFm.TAG);
				bu.putString(CrmTySecondFm.EXTRA_CODE, code);
				bu.putString(CrmTySecondFm.EXTRA_TEL, tel);
				bu.putString(CrmTySecondFm.EXTRA_NAME, name);
				intent.putExtras(bu);
				startActivityForResult(intent, REQUEST_CODE_SECOND);
				
			}else{
				showToast("获取验证码失败");
			}
		}
	}
}
