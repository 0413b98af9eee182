/*
 * Collects and confirms a password for a trial CRM account whose name and phone arrive as fragment
 * arguments, then runs a chain in which each step starts the next: UpdateAsync submits the trial
 * account, LoginAsync logs in with the phone and password, handlerHxLogin signs in to the
 * EMChatManager chat service, and LoadDeptsAsync fetches the company and departments before
 * opening MainActivity. A single loading dialog, loadDlg, is created in UpdateAsync.onPreExecute.
 * Every later step only relabels or dismisses it. Values that LoginAsync saves through pref are
 * read back by the later steps, so the chain must run in this order.
 */
package cn.ixnevio.android.ui.fragment.crm.ty;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.handler.dao.DBdeptDao;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.handler.parser.DepartmentParser;
import cn.ixnevio.android.handler.parser.LoginParser;
import cn.ixnevio.android.ui.activity.MainActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.DepartmentVo;
import cn.ixnevio.android.vo.ResultVo;
import cn.ixnevio.android.vo.UserVo;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 描述：体验CRM第三个页
 * 
 * @ClassName: CrmTyThirdFm
 * 
 */
public class CrmTyThirdFm extends BaseAbsFragment {

	public static final String TAG = "CrmTyThirdFm";

	/**
	 * Argument keys written by newInstance and read back in initData.
	 */
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_TEL = "tel";

	/**
	 * Shared by UpdateAsync, LoginAsync, LoadDeptsAsync and the chat callbacks. It is created only
	 * in UpdateAsync.onPreExecute.
	 */
	private Dialog loadDlg = null;
	private PreferencesUtil pref = null;
	private DBuserDao userDao = null;
	private DBdeptDao deptDao = null;

	private TitleBar mTitleBar;
	private Button submit_btn;
	private EditText text_psd;
	private EditText text_psd_conf;
	private String name;
	private String tel;

	/**
	 * Puts name and tel into the fragment arguments, which initData reads once the view exists.
	 */
	public static Fragment newInstance(String name, String tel) {

		CrmTyThirdFm f = new CrmTyThirdFm();

		Bundle bundle = new Bundle();

		bundle.putString(EXTRA_NAME, name);
		bundle.putString(EXTRA_TEL, tel);

		f.setArguments(bundle);

		return f;

	}

	@Override
	public int getLayoutId() {
		return R.layout.fm_crm_ty_third;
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
	public void initView(View v) {
		super.initView(v);

		mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);

		submit_btn = (Button) v.findViewById(R.id.submit_btn);
		text_psd = (EditText) v.findViewById(R.id.text_psd);
		text_psd_conf = (EditText) v.findViewById(R.id.text_psd_conf);

	}

	@Override
	public void initData() {
		super.initData();

		mTitleBar.showBack();
		mTitleBar.setBackTitle("设置密码");

		// name and tel are kept in fields because UpdateAsync and LoginAsync use them later, not
		// their own execute parameters.
		name = getArguments().getString(EXTRA_NAME);
		tel = getArguments().getString(EXTRA_TEL);

		pref = new PreferencesUtil(mContext);

		userDao = new DBuserDao(mContext);
		deptDao = new DBdeptDao(mContext);

		// Keeps the soft keyboard open while this page shows, since the page is mostly password
		// input.
		mActivity.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

	}

	@Override
	public void initEvents() {
		super.initEvents();

		submit_btn.setOnClickListener(this);

	}

	public void handlerViewOnClick(View v) {
		if (v.getId() == R.id.submit_btn) {

			handlerSubmit();

		}
	}

	/**
	 * 处理注册提交
	 * 
	 * @return void
	 */
	private void handlerSubmit() {

		// Both inputs are trimmed, so a password made only of spaces counts as empty and is
		// rejected.
		String psd = text_psd.getText().toString().trim();
		String psd_conf = text_psd_conf.getText().toString().trim();

		if (TextUtils.isEmpty(psd)) {
			showToast("密码不能为空");
		} else if (TextUtils.isEmpty(psd_conf) || !psd_conf.equals(psd)) {
			// 确认密码不一致时且不能为空
			showToast("请您再次确认下两次密码是否一致");
		} else {
			// The password goes in through the constructor; doInBackground ignores its varargs.
			new UpdateAsync(psd).execute();
		}

	}

	/**
	 * 更新CRM体验号状态
	 * 
	 * @ClassName: UpdateAsync
	 */
	class UpdateAsync extends AsyncTask<String, Void, Boolean> {

		private String psd;

		UpdateAsync(String psd) {
			this.psd = psd;
		}

		@Override
		protected void onPreExecute() {
			loadDlg = BuAlertDialog.builder(mContext, "正在处理");
			loadDlg.show();
		};

		@Override
		protected Boolean doInBackground(String... params) {

			LoginParser parser = new LoginParser();
			parser.setHandler(mHandler);
			parser.setExceptionListener(CrmTyThirdFm.this);

			// Sends tel, name and psd together with two fixed codes; the Boolean result decides
			// whether the login step runs.
			return parser.submitCRMTyNo(tel, name, psd, "1011", "035670");

		}

		@Override
		protected void onPostExecute(Boolean flag) {

			// On false the dialog closes and the host activity finishes; this branch shows no
			// message of its own.
			if (!flag) {
				if (loadDlg != null && loadDlg.isShowing()) {
					loadDlg.dismiss();
				}
				mActivity.finish();
			} else {
				// On success the same dialog stays open with a new message, and login starts with
				// tel as the account.
				TextView msg = (TextView) loadDlg
						.findViewById(R.id.dialog_message);
				msg.setText("正在登录");
				new LoginAsync(tel, psd).execute();
			}

		};
	}

	/**
	 * 登录账号
	 * 
	 * @ClassName: LoginAsync
	 */
	class LoginAsync extends AsyncTask<String, Void, ResultVo<UserVo>> {

		private String acc;
		private String psd;

		LoginAsync(String acc, String psd) {
			this.acc = acc;
			this.psd = psd;
		}

		@Override
		protected ResultVo<UserVo> doInBackground(String... params) {

			LoginParser parser = new LoginParser();
			parser.setHandler(mHandler);
			parser.setExceptionListener(CrmTyThirdFm.this);

			return parser.login(acc, psd);

		}

		@Override
		protected void onPostExecute(ResultVo<UserVo> result) {

			super.onPostExecute(result);

			// Any non-zero code counts as failure. The page stays open so the user can submit
			// again.
			if (result.getCode() != 0) {

				if (loadDlg != null && loadDlg.isShowing()) {
					loadDlg.dismiss();
				}

				showToast("登录失败");
			} else {
				// The trial flow needs exactly one user. Zero or several results end it with a
				// message and close the activity.
				if (result.getResults().size() == 1) {

					UserVo user = (UserVo) result.getResults().get(0);

					// Locally only a hash of the typed password is stored, while hx_password keeps
					// the server's user_pass, which handlerHxLogin uses for the chat login.
					pref.save("password", StringUtils.hashPassword(psd));

					// 保存用户Id和密码到本地
					pref.save("hx_username", user.getId());
					pref.save("hx_password", user.getUser_pass());

					pref.save("mobile", user.getMobile());
					pref.save("acc_name",
							user.getUser_account_name());
					pref.save("user_id", user.getUser_id());
					// cus_user_id must be saved before handlerHxLogin, because initializeDepts
					// reads it from pref rather than from user.
					pref.save("cus_user_id",
							user.getCus_user_id());
					pref.save("open_id", user.getOpen_id());

					handlerHxLogin(user);
				} else {
					if (loadDlg != null && loadDlg.isShowing()) {
						loadDlg.dismiss();
					}
					showToast("抱歉，体验账号只能绑定一个公司");
					mActivity.finish();
				}

			}

		}

	}

	/**
	 * 登录环信SDK，登录成功保存账号信息到数据库
	 * 
	 * @param user
	 * @return void
	 */
	public void handlerHxLogin(final UserVo user) {

		// Logs in with the user's id and user_pass. The loading dialog stays up through this call
		// and is closed only by onError, by the catch block, or by LoadDeptsAsync.
		EMChatManager.getInstance().login(user.getId(), user.getUser_pass(),
				new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						// 调用环信sdk登录成功
						System.out.println("调用环信sdk登录成功");

						// The user row is written before groups and conversations load, so it
						// stays in the database even if that loading throws.
						userDao.instertUserVo(user);

						try {

							// ** 第一次登录或者之前logout后，加载所有本地群
							EMGroupManager.getInstance().loadAllGroups();
							// 处理好友和群组
							EMChatManager.getInstance().loadAllConversations();

							initializeDepts();

						} catch (Exception e) {
							e.printStackTrace();
							// 取好友或者群聊失败，不让进入主页面
							mActivity.runOnUiThread(new Runnable() {
								public void run() {
									if (loadDlg != null && loadDlg.isShowing()) {
										loadDlg.dismiss();
									}
									// On a load failure the chat session is logged out and a
									// failure toast shown; the user stays on this page.
									BuApplication.getInstance().logout(null);
									showToast(getString(R.string.login_failure_failed));
								}
							});
						}

					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, final String message) {
						System.out.println("调用环信sdk登录失败");
						if (loadDlg != null && loadDlg.isShowing()) {
							loadDlg.dismiss();
						}

						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast(getString(R.string.Login_failed)
										+ message);
							}
						});
					}
				});

	}

	/**
	 * 获取所有部门信息并保存到数据库
	 * 
	 * @return void
	 */
	protected void initializeDepts() {
		// Passes the cus_user_id stored by LoginAsync as the task's only parameter.
		new LoadDeptsAsync().execute(pref.getString("cus_user_id"));
	}

	/**
	 * 异步加载部门
	 * 
	 * @ClassName: LoadDeptsAsync
	 */
	class LoadDeptsAsync extends
			AsyncTask<String, Void, List<DepartmentVo>> {

		@Override
		protected List<DepartmentVo> doInBackground(String... params) {

			DepartmentParser parser = new DepartmentParser();
			parser.setHandler(mHandler);
			parser.setExceptionListener(CrmTyThirdFm.this);

			// The company name is saved under the cus_user_id value itself as the preference key,
			// the same scheme SelectCompFm uses.
			pref.save(params[0], new LoginParser().getCompany(params[0]));
			return parser
					.getAllDepartments(params[0]);

		}

		@Override
		protected void onPostExecute(List<DepartmentVo> result) {
			super.onPostExecute(result);

			if (loadDlg != null && loadDlg.isShowing()) {
				loadDlg.dismiss();
			}

			// A null list and an empty list both count as failure. In either case the dialog is
			// already closed and the page stays open.
			if (result != null && result.size() > 0) {
				deptDao.instertDepts(result);
				// Reads the stored user back by the saved hx_username and writes it again once the
				// departments are in place.
				userDao.instertUserVo(userDao.getUserVoByID(pref.getString("hx_username")));

				MobclickAgent.onEvent(mContext, "onRegister", "TyUser");

				Intent intent = new Intent(mActivity, MainActivity.class);
				startActivity(intent);
				// Finishes this activity after starting MainActivity, so back does not return to
				// the password page.
				mActivity.finish();

			} else {
				Log.i("LoadDeptsAsync", "更新部门列表失败");
				// 请求失败时解析器已经提示过
				if (result != null) {
					showToast("获取部门失败");
				}
			}

		}

	}
}
