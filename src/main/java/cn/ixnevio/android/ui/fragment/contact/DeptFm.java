/*
 * Lists the departments of a user passed in through the fragment arguments. Tapping a department
 * opens CommonsActivity with the "DeptAndMemberFm" tag for that department. Normally this screen
 * then closes. In forward mode it waits for that screen's result and hands the returned extras to
 * its own caller, so a contact picked further down reaches the activity that started forwarding.
 */
package cn.ixnevio.android.ui.fragment.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.ContactAdapter;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.vo.DepartmentVo;
import cn.ixnevio.android.vo.UserVo;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

/**
 * 部门Fm
 * 
 */
public class DeptFm extends BaseAbsFragment implements AdapterView.OnItemClickListener {

	public static final String TAG = "DeptFm";
	private TitleBar mTitleBar;
	private ListView mListView;
	private ContactAdapter mAdapter;
	private UserVo user = null;
	private boolean isForward = false;

	public static final String EXTRA_USER = "user";
	public static final String EXTERA_FORWARD = "forward";
	
	/**
	 * Both arguments are read back in initData; bean must be a UserVo or the cast there fails.
	 */
	public static Fragment newInstance(Serializable bean,boolean isForward) {
		DeptFm f = new DeptFm();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_USER, bean);
		bundle.putBoolean(EXTERA_FORWARD, isForward);
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.fm_dept;
	}

	@Override
	public void initView(View v) {
		super.initView(v);
		mListView = (ListView) v.findViewById(R.id.list);
		mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);

	}

	@Override
	public void initData() {
		super.initData();
		mAdapter = new ContactAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		mTitleBar.showBack();
		mTitleBar.setBackTitle("目标部门");
		isForward = getArguments().getBoolean(EXTERA_FORWARD, false);
		user = (UserVo) getArguments().getSerializable(EXTRA_USER);
		List<DepartmentVo> depts = user.getDepartments();
		// With a null or empty department list, the adapter keeps its initial contents.
		if (null != depts && depts.size() > 0) {
			mAdapter.setList(depts);
		}
	}

	@Override
	public void initView() {
		super.initView();
		// Registers this fragment as the item click listener for the department list.
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!isForward) {
			DepartmentVo dept = (DepartmentVo) mListView
					.getItemAtPosition(position);
			Intent intent = new Intent(mActivity, CommonsActivity.class);
			Bundle bu = new Bundle();
			bu.putString("tag", "DeptAndMemberFm");
			bu.putSerializable("dept", dept);
			bu.putBoolean("flag", true);
			intent.putExtras(bu);
			startActivity(intent);
			mActivity.finish();
		} else {
			DepartmentVo dept = (DepartmentVo) mListView
					.getItemAtPosition(position);
			Intent intent = new Intent(mActivity, CommonsActivity.class);
			Bundle bu = new Bundle();
			bu.putString("tag", "DeptAndMemberFm");
			bu.putSerializable("dept", dept);
			bu.putBoolean("flag", true);
			// Passes forward mode on so the member screen returns its selection instead of opening
			// a chat.
			bu.putBoolean(EXTERA_FORWARD, true);
			intent.putExtras(bu);
			// The result arrives in onActivityResult under REQUEST_CODE_SELECT_USER.
			startActivityForResult(intent, REQUEST_CODE_SELECT_USER);
		}
	}
	
	public static final int REQUEST_CODE_SELECT_USER=121;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==REQUEST_CODE_SELECT_USER
				&&resultCode==Activity.RESULT_OK){
			// Copies the child's extras unchanged, e.g. a "userId" string, into this activity's
			// result before finishing.
			Bundle bundle = data.getExtras();
			Intent intent = new Intent();
			intent.putExtras(bundle);
			mActivity.setResult(Activity.RESULT_OK,intent);
			mActivity.finish();
		}
	}

}
