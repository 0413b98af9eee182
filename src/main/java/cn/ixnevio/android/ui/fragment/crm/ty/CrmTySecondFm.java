/*
 * Second step: the user types the code that was texted to them, and it is compared locally with
 * the code passed from CrmTyFirstFm. On a match it opens the "CrmTyThirdFm" screen with the name
 * and phone, then finishes with RESULT_OK so the first step closes too.
 */
package cn.ixnevio.android.ui.fragment.crm.ty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.TitleBar;

import com.umeng.analytics.MobclickAgent;

/**
 * 输入验证码
 */
public class CrmTySecondFm extends BaseAbsFragment {
	
	/**
	 * Extra and argument keys shared with CrmTyFirstFm, which puts its extras under these same
	 * names.
	 */
	public static final String EXTRA_TEL = "tel";
	
	public static final String EXTRA_CODE = "code";
	
	public static final String EXTRA_NAME = "name";
	
	public static final String TAG = "CrmTySecondFm";
	
	private TitleBar mTitleBar;
	
	private TextView tv_mess , tv_phone_label;
	
	private Button next_btn ;
	
	private EditText text_code;
	
	/**
	 * Read from the arguments in initData; code is the four-digit value generated in the first
	 * step.
	 */
	private String code , name , tel;
	
	public static Fragment newInstance(String code , String name , String tel){
		CrmTySecondFm fm = new CrmTySecondFm();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CODE, code);
		bundle.putString(EXTRA_NAME, name);
		bundle.putString(EXTRA_TEL, tel);
		fm.setArguments(bundle);
		return fm ;
	}
	
	public int getLayoutId() {
		return R.layout.fm_crm_ty_second;
	}

	@Override
	public void initView(View v) {
		mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
		tv_mess = (TextView) v.findViewById(R.id.tv_mess);
		tv_phone_label = (TextView) v.findViewById(R.id.tv_phone_label);
		next_btn = (Button) v.findViewById(R.id.next_btn);
		text_code = (EditText) v.findViewById(R.id.text_code);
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
	
	@Override
	public void initData() {
		super.initData();
		mTitleBar.showBack();
		mTitleBar.setBackTitle("填写验证码");
		name = getArguments().getString(EXTRA_NAME);
		tel = getArguments().getString(EXTRA_TEL);
		code = getArguments().getString(EXTRA_CODE);
		tv_mess.setText(Html.fromHtml("我们已发送<font color='green'>验证码</font>到您的手机："));
		// The phone number is formatted into the tip_phone_label string resource.
		tv_phone_label.setText(getString(R.string.tip_phone_label , tel));
		
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	@Override
	public void initEvents() {
		super.initEvents();
		next_btn.setOnClickListener(this);
	}
	@Override
	public void handlerViewOnClick(View v) {
		if(v.getId() == R.id.next_btn){
			handlerCode();
		}
	}
	
	/**
	 * The entry is trimmed and must equal the stored code exactly. An empty entry is checked first
	 * so it gets its own message.
	 */
	private void handlerCode(){
		final String v_code = text_code.getText().toString().trim();
		if(TextUtils.isEmpty(v_code)){
			showToast("请输入验证码");
		}else if(!v_code.equals(code)){
			showToast("您输入的验证码错误");
		}else{
			Intent intent = new Intent(mActivity , CommonsActivity.class);
			Bundle bu = new Bundle();
			bu.putString("tag", "CrmTyThirdFm");
			bu.putString("name", name);
			bu.putString("tel", tel);
			intent.putExtras(bu);
			startActivity(intent);
			// RESULT_OK is set before finishing so CrmTyFirstFm's onActivityResult closes that
			// screen too, leaving the third step on top.
			mActivity.setResult(Activity.RESULT_OK);
			mActivity.finish();
		}
	}
	
}
