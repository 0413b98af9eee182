/*
 * Personal info screen that loads the logged-in user's record from the local database and lets
 * three fields (address, email, landline) be edited in another screen. initData looks the user up
 * by a composite id built from two preference values and fills the text views. handlerViewOnClick
 * starts CommonsActivity for a result, naming the field to edit, and onActivityResult reloads the
 * record and refreshes only those three fields. userDao and pref are created in initData and
 * reused in onActivityResult.
 */
package cn.ixnevio.android.ui.fragment.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.DepartmentVo;
import cn.ixnevio.android.vo.UserVo;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * <p>
 * Description:我的--个人信息
 * </p>
 */
public class MyPersonalFm extends BaseAbsFragment{
	public static final String TAG = "MyPersonalFm";
	/**
	 * Request code matched in onActivityResult for the edit screen.
	 */
	public static final int REQUEST_CODE_UPDATE_INFO = 1121;
	private TitleBar mTitleBar;
	private TextView tv_name_val, tv_dept_val,
		   tv_tel_val, tv_email_val, tv_comp_val,tv_addr_val, tv_mobile_val;
	private View lay_tel, lay_addr, lay_email;
	private DBuserDao userDao = null;
	private PreferencesUtil pref = null;
	private UserVo user = null;
	
	public static Fragment newInstance() {
		return new MyPersonalFm();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fm_personal;
	}
	
	@Override
	public void initView(View v) {
		super.initView(v);
		mTitleBar = (TitleBar)v.findViewById(R.id.title_bar);
		
		tv_name_val = (TextView)v.findViewById(R.id.tv_name_val);
		tv_dept_val = (TextView)v.findViewById(R.id.tv_dept_val);
		tv_tel_val = (TextView)v.findViewById(R.id.tv_tel_val);
		tv_email_val = (TextView)v.findViewById(R.id.tv_email_val);
		tv_comp_val = (TextView)v.findViewById(R.id.tv_comp_val);
		tv_addr_val = (TextView)v.findViewById(R.id.tv_addr_val);
		tv_mobile_val = (TextView)v.findViewById(R.id.tv_mobile_val);
		
		lay_addr = v.findViewById(R.id.lay_addr);
		lay_tel =  v.findViewById(R.id.lay_tel);
		lay_email = v.findViewById(R.id.lay_email);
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
	public void initData() {
		super.initData();

		mTitleBar.showBack();
		mTitleBar.setBackTitle("个人信息");
		
		pref = new PreferencesUtil(mContext);
		userDao = new DBuserDao(mActivity);
		// The key is the two ids joined by an underscore: "12" and "345" give "12_345". If no
		// record matches, every value view keeps its layout text.
		user = userDao.getUserVoByID(pref.getString("cus_user_id")+"_"+pref.getString("user_id"));
		if(user != null) {
			String text = "";
			List<DepartmentVo> list = user.getDepartments();
			// Department names are joined with commas and no trailing comma, so [Sales, HR, IT]
			// gives "Sales,HR,IT". An empty or null list gives an empty string.
			if(list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					text += list.get(i).getName();
					if(i != list.size()-1) {
						text += ",";
					}
				}
			}
			
			tv_name_val.setText(user.getName());
			tv_dept_val.setText(text);
			tv_tel_val.setText(user.getTelphone());
			tv_mobile_val.setText(user.getMobile());
			tv_email_val.setText(user.getEmail());
			
			// The company name is stored under a preference key equal to the cus_user_id value. An
			// empty result falls back to a fixed default label.
			String comp = pref.getString(pref.getString("cus_user_id"));
			comp = StringUtils.isEmpety(comp) ? "数据侠" : comp;
			tv_comp_val.setText(comp);
			
			tv_addr_val.setText(user.getAddress());
		}

	}

	@Override
	public void initEvents() {
		super.initEvents();
		lay_addr.setOnClickListener(this);
		lay_tel.setOnClickListener(this);
		lay_email.setOnClickListener(this);
	}

	@Override
	public void handlerViewOnClick(View v) {
		super.handlerViewOnClick(v);
		
		// Every row opens the same UpdateInfoFm tag. Only the field, label and hint extras differ
		// between rows.
		Intent intent = new Intent(mActivity, CommonsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("tag", "UpdateInfoFm");
		
		if(v.getId() == R.id.lay_addr) {
			bundle.putString("field", "address");
			bundle.putString("label", "地址：");
			bundle.putString("hint", getString(R.string.tips_address));;
		} else if(v.getId() == R.id.lay_email) {
			bundle.putString("field", "email");
			bundle.putString("label", "邮箱：");
			bundle.putString("hint", getString(R.string.tips_email));;
		} else if(v.getId() == R.id.lay_tel) {
			bundle.putString("field", "telphone");
			bundle.putString("label", "座机：");
			bundle.putString("hint", getString(R.string.tips_telphone));;
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_UPDATE_INFO);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the editable fields are refreshed; name, department, mobile and company keep the
		// values loaded in initData.
		if(requestCode == REQUEST_CODE_UPDATE_INFO && resultCode == Activity.RESULT_OK) {
			user = userDao.getUserVoByID(pref.getString("cus_user_id")+"_"+pref.getString("user_id"));
			tv_email_val.setText(user.getEmail());
			tv_addr_val.setText(user.getAddress());
			tv_tel_val.setText(user.getTelphone());
		}
	}
}
