/*
 * Shows one contact's details, looked up by the pid argument, and remembers two per-contact
 * checkbox flags in preferences under pid-based keys. When the contact's permission is "2", each
 * field is shown only if a rule names it, and is masked with "*****" otherwise. Rules come first
 * from the local rules DAO. If none are stored, LoadAsync fetches them in the background for the
 * logged-in id, caches them and redraws the same fields. initView must run before initData,
 * because initData writes into the views it looks up.
 */
package cn.ixnevio.android.ui.fragment.contact;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.dao.DBRulesDao;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.handler.parser.LoginParser;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.DepartmentVo;
import cn.ixnevio.android.vo.RulesVo;
import cn.ixnevio.android.vo.UserVo;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心，显示通讯录中联系人基本信息
 */
public class UserInfoFm extends BaseAbsFragment implements CompoundButton.OnCheckedChangeListener{
	/**
	 * Page name reported to the analytics agent in onResume and onPause.
	 */
	public static final String TAG = "UserInfoFm";
	
	/**
	 * Argument key holding the contact id; newInstance writes it and initData reads it back.
	 */
	public static final String EXTRA_PID = "pid";

	private TitleBar mTitleBar;
	
	private TextView tv_username_val , tv_dept_val , tv_position_val , tv_mobile_val ,
	tv_telphone_val , tv_email_val ;
	
	private CheckBox check_sms_slient , check_sms_top ;
	
	private DBuserDao userDao = null;
	
	private DBRulesDao ruleDao = null;
	
	/**
	 * Contact being shown; stays null when the DAO has no match, and then the field labels are
	 * left untouched.
	 */
	private UserVo curUser = null;
	
	private PreferencesUtil pref = null ;
	
	private String pid ;
	
	/**
	 * Each rule's getFields names one field that may be shown unmasked. initData replaces this
	 * list with the DAO result, while LoadAsync refills it in place.
	 */
	private List<RulesVo> rules = new ArrayList<RulesVo>();
	
	/**
	 * The fragment must be built here, since initData reads pid from getArguments.
	 */
	public static Fragment newInstance(String pid) {
		UserInfoFm fm = new UserInfoFm();
		Bundle bu = new Bundle();
		bu.putString(EXTRA_PID, pid);
		fm.setArguments(bu);
		return fm;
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
	public int getLayoutId() {
		return R.layout.fm_userinfo;
	}

	public void initView(View v) {
		super.initView(v);
		mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
		tv_username_val = (TextView) v.findViewById(R.id.tv_username_val);
		tv_dept_val = (TextView) v.findViewById(R.id.tv_dept_val);
		tv_position_val = (TextView) v.findViewById(R.id.tv_position_val);
		tv_mobile_val = (TextView) v.findViewById(R.id.tv_mobile_val);
		tv_telphone_val = (TextView) v.findViewById(R.id.tv_telphone_val);
		tv_email_val = (TextView) v.findViewById(R.id.tv_email_val);
		check_sms_slient = (CheckBox) v.findViewById(R.id.check_sms_slient);
		check_sms_top = (CheckBox) v.findViewById(R.id.check_sms_top);
	}

	public void initData() {
		super.initData();
		mTitleBar.showBack();
		mTitleBar.setBackTitle("个人中心");
		userDao = new DBuserDao(mActivity);
		ruleDao = new DBRulesDao(mContext);
		pref = new PreferencesUtil(mActivity);
		pid = getArguments().getString(EXTRA_PID);
		
		// Same keys that onCheckedChanged writes; the silent flag defaults to false when nothing
		// is stored yet.
		check_sms_slient.setChecked(pref.getBoolean(pid + "_3" , false));
		check_sms_top.setChecked(pref.getBoolean(pid + "_1"));
		curUser = userDao.getUserVoByID(pid);
		rules = ruleDao.getRules();
		if(curUser != null ){
			
			// Department names are joined with commas, e.g. ["Sales","HR"] gives "Sales,HR"; no
			// departments gives an empty string.
			String tmpStr = "";
			List<DepartmentVo> list = curUser.getDepartments();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					tmpStr += list.get(i).getName();

					if (i != list.size() - 1) {
						tmpStr += ",";
					}
				}
			}
			tv_username_val.setText(curUser.getName());
			// Permission "2" turns on masking: with rules present each field depends on isOpen,
			// and with no rules every field is masked.
			if(curUser.getUser_permission().equals("2")){
				if(rules != null && rules.size() > 0){
					tv_position_val.setText(isOpen("position")? curUser.getPosition() : "*****" );
					tv_mobile_val.setText(isOpen("mobile")? curUser.getMobile() : "*****" );
					tv_telphone_val.setText(isOpen("telphone")? curUser.getTelphone() : "*****" );
					tv_email_val.setText(isOpen("email") ? curUser.getEmail() : "*****");
					tv_dept_val.setText(isOpen("department") ? tmpStr  : "*****");
				}else{
					tv_position_val.setText("*****");
					tv_mobile_val.setText("*****");
					tv_telphone_val.setText("*****");
					tv_email_val.setText("*****");
					tv_dept_val.setText("*****");
				}
			}else{
				tv_position_val.setText( curUser.getPosition() );
				tv_mobile_val.setText( curUser.getMobile() );
				tv_telphone_val.setText(curUser.getTelphone());
				tv_email_val.setText(curUser.getEmail());
				tv_dept_val.setText(tmpStr);
			}
			
			
			// The server is only asked when the local cache is empty, so stored rules are never
			// refreshed from here.
			if (rules == null || rules.size() == 0) {
				new LoadAsync().execute();
			}
		}
		
	}
	
	/**
	 * Case-insensitive match against every rule, so a rule field "Mobile" opens "mobile"; an empty
	 * list opens nothing.
	 */
	private boolean isOpen(String field){
		for (RulesVo v : rules) {
			if(v.getFields().equalsIgnoreCase(field)){
				return true;
			}
		}
		return false ;
	}
	
	public void initEvents() {
		super.initEvents();
		check_sms_slient.setOnCheckedChangeListener(this);
		check_sms_top.setOnCheckedChangeListener(this);
	}

	/**
	 * Saves each box under the pid-based key read in initData; any other view id is ignored.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.getId() == R.id.check_sms_slient){
			pref.save(pid + "_3" , isChecked );
		}else if(buttonView.getId() == R.id.check_sms_top){
			pref.save(pid + "_1" , isChecked);
		}
	}

	/**
	 * Fetches rules for the id stored under "cus_user_id" off the main thread, then reapplies the
	 * masking on the UI thread.
	 */
	class LoadAsync extends AsyncTask<Void, Void, List<RulesVo>> {

		@Override
		protected List<RulesVo> doInBackground(Void... params) {
			LoginParser parser = new LoginParser();
			return parser.getRules(pref.getString("cus_user_id"));
		}

		@Override
		protected void onPostExecute(List<RulesVo> result) {
			super.onPostExecute(result);
			// A failed request gives null, which leaves no rules.
			if (rules == null) {
				rules = new ArrayList<RulesVo>();
			}
			// Clearing and refilling keeps the same list object. Because the clear happens even
			// when result is null, a failed fetch leaves no rules and everything masked.
			rules.clear();
			if (result != null) {
				rules.addAll(result);
			}
			// Only non-empty results are cached, so after a failure the next visit fetches again.
			if (result != null && result.size() > 0) {
				ruleDao.insertRules(rules);
			}
			if(curUser.getUser_permission().equals("2")){
				if(rules != null && rules.size() > 0 ){
					tv_position_val.setText(isOpen("position")? curUser.getPosition() : "*****" );
					tv_mobile_val.setText(isOpen("mobile")? curUser.getMobile() : "*****" );
					tv_telphone_val.setText(isOpen("telphone")? curUser.getTelphone() : "*****" );
					tv_email_val.setText(isOpen("email") ? curUser.getEmail() : "*****");
					// Department text here comes from getDepartmentNames, not from the
					// comma-joined string built in initData.
					tv_dept_val.setText( isOpen("department")? curUser.getDepartmentNames() : "*****");
				}else{
					tv_position_val.setText("*****");
					tv_mobile_val.setText("*****");
					tv_telphone_val.setText("*****");
					tv_email_val.setText("*****");
					tv_dept_val.setText("*****");
				}
			}else{
				tv_position_val.setText( curUser.getPosition() );
				tv_mobile_val.setText( curUser.getMobile() );
				tv_telphone_val.setText(curUser.getTelphone());
				tv_email_val.setText(curUser.getEmail());
				tv_dept_val.setText(curUser.getDepartmentNames());
			}
			
		}
	}
	

}
