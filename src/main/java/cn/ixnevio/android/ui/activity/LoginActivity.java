/*
 * Signs the user in by validating account and password, then calling LoginParser on a background
 * task. If the server returns exactly one account, the profile is saved to preferences and the
 * chat server login starts at once. Otherwise a company picker opens, and its choice continues
 * through onActivityResult on the same path. After chat login, groups and conversations are
 * loaded, then LoadDeptsAsync fetches and stores the departments and company name before
 * MainActivity opens. One progress dialog, loadDlg, spans all these steps and is dismissed on each
 * failure or at the end.
 */
package cn.ixnevio.android.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.handler.dao.DBdeptDao;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.handler.parser.DepartmentParser;
import cn.ixnevio.android.handler.parser.LoginParser;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.DepartmentVo;
import cn.ixnevio.android.vo.ResultVo;
import cn.ixnevio.android.vo.UserVo;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

public class LoginActivity extends BaseAbsActivity implements View.OnClickListener{
	/**
	 * REQUEST_CODE_SELECT is the company picker. REQUEST_CODE_TY and REQUEST_CODE_FIND open other
	 * screens whose OK result closes this activity.
	 */
	private static final int REQUEST_CODE_SELECT = 1222;
	private static final int REQUEST_CODE_TY = 1211;
	private static final int REQUEST_CODE_ZC = 1212;
	private static final int REQUEST_CODE_FIND = 1210;
	private final String mPageName="LoginActivity";
	private EditText text_acc,text_password;
	private Button login_btn;
	private TextView txt_ty;
	private TextView tv_find_psd;
	private DBuserDao userDao=null;
	private DBdeptDao deptDao=null;
	private PreferencesUtil pref;
	/**
	 * Shared by the login task, the company-picker result and the chat callbacks; a new dialog is
	 * built each time a login attempt starts.
	 */
	private Dialog loadDlg;
	
	@Override
	public int getLayoutResID() {
		return R.layout.activity_login;
	}

	@Override
	public void initView() {
		tv_find_psd=(TextView)findViewById(R.id.find_psd);
		login_btn=(Button)findViewById(R.id.login_btn);
		text_acc=(EditText)findViewById(R.id.text_acc);
		text_password=(EditText)findViewById(R.id.text_password);
		txt_ty = (TextView)findViewById(R.id.txt_ty);
		
		// Created here, before initData reads the saved account name from it.
		pref=new PreferencesUtil(this);
	}

	@Override
	public void initData() {
		super.initData();
		userDao=new DBuserDao(this);
		deptDao=new DBdeptDao(this);
		// Pre-fills the account name stored by the last successful profile save.
		if (StringUtils.isEmpety(pref.getString("acc_name"))) {
			text_acc.setText("");
		}else{
			text_acc.setText(pref.getString("acc_name"));
		}
		
		text_acc.clearFocus();
		text_password.clearFocus();
	}

	@Override
	public void initEvent() {
		super.initEvent();
		tv_find_psd.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		txt_ty.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	/** 
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.login_btn:
			handlerLogin();/**登录**/
			break;
		case R.id.txt_ty:
			Intent intent=new Intent(this,CommonsActivity.class);
			Bundle bu=new Bundle();
			bu.putString("tag","CrmTyFirstFm");
			intent.putExtras(bu);
			startActivityForResult(intent,REQUEST_CODE_TY);
			break;
		case R.id.find_psd:
			Intent intent2=new Intent(this,CommonsActivity.class);
			Bundle bu2=new Bundle();
			bu2.putString("tag","FirstFm");
			intent2.putExtras(bu2);
			startActivityForResult(intent2,REQUEST_CODE_FIND);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == REQUEST_CODE_FIND || requestCode == REQUEST_CODE_TY) && resultCode == RESULT_OK) {
			finish();
		} else if (requestCode == REQUEST_CODE_SELECT && resultCode == RESULT_OK) {
			// The chosen company's user record arrives under "bean" and is saved under the same
			// keys as the single-account path. "password" was already saved before the picker
			// opened.
			UserVo user=(UserVo)data.getExtras().getSerializable("bean");
			// A fresh dialog is shown because the earlier one was dismissed before the picker
			// opened.
			loadDlg=BuAlertDialog.builder(this, "正在登录");
			loadDlg.show();
			
			pref.save("hx_username",user.getId());
			pref.save("hx_password",user.getUser_pass());
			pref.save("mobile", user.getMobile());
			pref.save("acc_name",user.getUser_account_name());
			pref.save("user_id", user.getUser_id());
			pref.save("cus_user_id", user.getCus_user_id());
			pref.save("open_id", user.getOpen_id());
			
			handlerHxLogin(user);
		}
	}

	/**
	 * 登录
	 */
	private void handlerLogin(){
		// Both inputs are trimmed before the emptiness checks.
		String account=text_acc.getText().toString().trim();
		String psd=text_password.getText().toString().trim();
		if (StringUtils.isEmpety(account)) {
			showToast("账号不能为空");
			return;
		}
		if (StringUtils.isEmpety(psd)) {
			showToast("密码不能为空");
			return;
		}
		// Each press starts a new task; its fields carry the credentials instead of the execute
		// arguments.
		new LoginAsync(account,psd).execute();
	}
	
	
	/**
	 * 登录接口
	 */
	class LoginAsync extends AsyncTask<String, Void, ResultVo<UserVo>>{
		private String acc,psd;
		LoginAsync(String acc,String psd){
			this.acc=acc;
			this.psd=psd;
		}
		
		@Override
		protected void onPreExecute() {
			loadDlg=BuAlertDialog.builder(LoginActivity.this, "正在登录");
			loadDlg.show();
		}
		@Override
		protected ResultVo<UserVo> doInBackground(String... param) {
			LoginParser bll=new LoginParser();
			bll.setHandler(mHandler);
			bll.setExceptionListener(LoginActivity.this);
			
			// Parser errors are routed through the activity's handler and this activity as
			// exception listener.
			return bll.login(acc, psd);
		}
		@Override
		protected void onPostExecute(ResultVo<UserVo> result) {
			super.onPostExecute(result);
			// Any non-zero code counts as failure. The dialog is closed and a generic toast shown.
			if (result.getCode()!=0) {
				if (loadDlg!=null && loadDlg.isShowing()) {
					loadDlg.dismiss();
				}
				showToast("登录失败");
				return;
			}else{
				// Exactly one account logs in directly; any other count, zero included, opens the
				// company picker with the whole list.
				if (result.getResults().size()==1) {
					UserVo user=result.getResults().get(0);
					
					// The stored "password" is a hash of the typed password. The chat login uses
					// the user_pass from the server record instead.
					pref.save("password", StringUtils.hashPassword(psd));
					pref.save("hx_username",user.getId());
					pref.save("hx_password",user.getUser_pass());
					pref.save("mobile", user.getMobile());
					pref.save("acc_name",user.getUser_account_name());
					pref.save("user_id", user.getUser_id());
					pref.save("cus_user_id", user.getCus_user_id());
					pref.save("open_id", user.getOpen_id());

					/**登录环信服务器**/
					handlerHxLogin(user);
					
				}else{
					if (loadDlg!=null && loadDlg.isShowing()) {
						loadDlg.dismiss();
					}
					pref.save("password", StringUtils.hashPassword(psd));
					/**选择公司**/
					Intent intent=new Intent(LoginActivity.this,CommonsActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("tag","SelectCompFm");
					bundle.putSerializable("bean", (Serializable) result.getResults());
					intent.putExtras(bundle);
					startActivityForResult(intent,REQUEST_CODE_SELECT);
				}
			}
		}
	}

	
	/**
	 * 登录环信服务器
	 */
	public void handlerHxLogin(final UserVo user) {
		// Runs with the record's id and user_pass. The user row is saved before groups and
		// conversations load.
		EMChatManager.getInstance().login(user.getId(), user.getUser_pass(), new EMCallBack() {
			@Override
			public void onSuccess() {
				System.out.println("调用环信sdk登录成功");
				//保存用户
				userDao.instertUserVo(user);
				//加载所有组
				try {
					// Any exception while loading groups, conversations or starting the department
					// task logs the application out and reports failure on the UI thread.
					EMGroupManager.getInstance().loadAllGroups();
					//加载所有会话
					EMChatManager.getInstance().loadAllConversations();
					//更新部门列表
					initializeDepts();
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (loadDlg!=null && loadDlg.isShowing()) {
								loadDlg.dismiss();
							}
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
				// The dialog is dismissed directly in the callback, and only the toast is posted
				// through runOnUiThread.
				if (loadDlg!=null && loadDlg.isShowing()) {
					loadDlg.dismiss();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast(getString(R.string.Login_failed) + message);
					}
				});
			}
		});
	}

	protected void initializeDepts() {
		//更新部门列表
		new LoadDeptsAsync().execute(pref.getString("cus_user_id"));
	}
	/**
	 * 加载通讯录
	 */
	class LoadDeptsAsync extends AsyncTask<String, Void, List<DepartmentVo>> {
		@Override
		protected List<DepartmentVo> doInBackground(String... params) {
			DepartmentParser bll=new DepartmentParser();
			bll.setHandler(mHandler);
			bll.setExceptionListener(LoginActivity.this);
			
			List<DepartmentVo> list=bll.getAllDepartments(params[0]);
			// 公司名称按 cus_user_id 保存，供“我”和个人信息显示
			pref.save(params[0], new LoginParser().getCompany(params[0]));
			return list;
		}
		@Override
		protected void onPostExecute(List<DepartmentVo> result) {
			super.onPostExecute(result);
			// The dialog is dismissed only while the activity is not finishing.
			if (!isFinishing()) {
				if (loadDlg!=null && loadDlg.isShowing()) {
					loadDlg.dismiss();
				}
			}
			// On an empty or null list the user stays on the login screen and MainActivity is not
			// opened.
			if (result==null || result.size()<=0) {
				Log.i("LoadDeptsAsync", "更新部门列表失败");
				// 请求失败时解析器已经提示过
				if (result != null) {
					showToast("获取部门失败");
				}
			} else {
				deptDao.instertDepts(result);
				// 部门入库后重新保存用户，使用户关联到自己的部门
				userDao.instertUserVo(userDao.getUserVoByID(pref.getString("hx_username")));
				
				// Registers the sign-in with analytics under the saved account name.
				MobclickAgent.onProfileSignIn( pref.getString("acc_name"));
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				// Finishing removes the login screen, so Back from MainActivity does not return to
				// it.
				finish();
			}
		}

	}
	
	
}
