/*
 * Registration form taking phone, name, password and company code, plus a department picked on
 * another screen. The department row opens CommonsActivity hosting SelectDeptFm with the typed
 * company code. Its result sets the department name as the text and the department id as the tag,
 * and handlerSubmit reads that tag. handlerSubmit checks the fields in a fixed order and shows
 * only the first failing message. Valid input goes to UpdateAsync, which calls
 * LoginParser.registerAcc and closes the activity on success.
 */
package cn.ixnevio.android.ui.fragment.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.parser.LoginParser;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.RegUtils;
import cn.ixnevio.android.utils.StringUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * 描述：注册页
 * 
 * @ClassName: RegisterFm
 * 
 */
public class RegisterFm extends BaseAbsFragment {

	public static final String TAG = "RegisterFm";

	private EditText text_phone;
	private EditText text_name;
	private EditText text_password;
	private EditText text_comp_code;
	private TextView text_dept_code;
	private Button submit_btn;

	/**
	 * Clickable row that opens the department picker.
	 */
	private View lay_dept;

	/**
	 * Request code sent with the picker intent and matched in onActivityResult.
	 */
	public static final int REQUEST_CODE_DEPT = 1231;

	private TitleBar mTitleBar;
	private Dialog loadDlg = null;

	public static Fragment newInstance() {
		return new RegisterFm();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fm_register;
	}

	@Override
	public void initView(View v) {
		super.initView(v);

		mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);

		text_password = (EditText) v.findViewById(R.id.text_password);
		text_phone = (EditText) v.findViewById(R.id.text_phone);
		text_name = (EditText) v.findViewById(R.id.text_name);
		text_comp_code = (EditText) v.findViewById(R.id.text_comp_code);
		text_dept_code = (TextView) v.findViewById(R.id.text_dept_code);

		submit_btn = (Button) v.findViewById(R.id.submit_btn);
		lay_dept = v.findViewById(R.id.lay_dept);

	}

	@Override
	public void initData() {
		super.initData();
		mTitleBar.showBack();
		mTitleBar.setBackTitle("注册");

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
	public void initEvents() {
		super.initEvents();

		submit_btn.setOnClickListener(this);
		lay_dept.setOnClickListener(this);
	}

	public void handlerViewOnClick(View v) {
		if (v.getId() == R.id.submit_btn) {

			handlerSubmit();

		} else if (v.getId() == R.id.lay_dept) {

			// 跳转部门选择
			String comp = text_comp_code.getText().toString().trim();

			// The company code is needed first because the picker receives it as comp_code.
			if (StringUtils.isEmpety(comp)) {
				showToast("请先填写公司代码");
			} else {
				Intent intent = new Intent(mActivity, CommonsActivity.class);
				Bundle bu = new Bundle();
				bu.putString("tag", "SelectDeptFm");
				bu.putString("comp_code", comp);

				intent.putExtras(bu);
				startActivityForResult(intent, REQUEST_CODE_DEPT);
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_DEPT) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();

				String deptName = bundle.getString("dept_name");
				String deptId = bundle.getString("dept_id");

				text_dept_code.setText(deptName);
				// The id is kept as the view's tag, apart from the shown name. Submission sends
				// the tag, never the displayed text.
				text_dept_code.setTag(deptId);
			}
		}
	}

	/**
	 * 处理注册提交
	 * 
	 * @return void
	 */
	private void handlerSubmit() {

		String pass = text_password.getText().toString().trim();
		String phone = text_phone.getText().toString().trim();
		String name = text_name.getText().toString().trim();
		String comp = text_comp_code.getText().toString().trim();
		// 未选择部门时没有tag
		Object deptTag = text_dept_code.getTag();
		// Until a department is picked the tag is null and becomes "", so submission stops at the
		// department check.
		String dept = deptTag == null ? "" : deptTag.toString().trim();

		if (TextUtils.isEmpty(comp)) {
			showToast("公司代码不能为空");
		} else if (TextUtils.isEmpty(dept)) {
			showToast("部门不能为空");
		} else if (TextUtils.isEmpty(name)) {
			showToast("姓名不能为空");
		} else if (RegUtils.isSpecChar(name.substring(0, 1))) {
			showToast("姓名只能以中文或者是英文开始");
		} else if (!RegUtils.isChar(name.substring(0, 1))
				&& !RegUtils.isChinese(name.substring(0, 1))) {
			showToast("姓名只能以中文或者是英文开始");
		} else if (TextUtils.isEmpty(phone)) {
			showToast("电话不能为空");
		} else if (!StringUtils.isMobileNO(phone)) {
			// 手机号码不合法
			showToast("请输入正确的电话号码");
		} else if (TextUtils.isEmpty(pass)) {
			showToast("密码不能为空");
		} else {
			// The argument order phone, name, pass, dept, comp must match the params indices
			// passed to registerAcc.
			new UpdateAsync().execute(phone, name, pass, dept, comp);
		}

	}

	/**
	 * 注册
	 * 
	 * @ClassName: UpdateAsync
	 */
	class UpdateAsync extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			loadDlg = BuAlertDialog.builder(mContext, "正在处理");
			loadDlg.show();
		};

		@Override
		protected Boolean doInBackground(String... params) {

			LoginParser parser = new LoginParser();
			parser.setHandler(mHandler);
			parser.setExceptionListener(RegisterFm.this);

			return parser.registerAcc(params[0], params[1], params[2],
					params[3], params[4]);

		}

		@Override
		protected void onPostExecute(Boolean flag) {

			if (loadDlg != null && loadDlg.isShowing()) {
				loadDlg.dismiss();
			}

			// On false only the dialog closes and the filled form stays. Any error message comes
			// from the parser, not from here.
			if (flag) {

				MobclickAgent.onEvent(mContext, "onRegister", "PtUser");

				showToast("注册成功，请耐心等待管理员审核");

				// Closes the registration screen after success, since the account still waits for
				// approval.
				mActivity.finish();

			}

		};

	}
}
