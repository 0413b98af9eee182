/*
 * Lets the user pick a department for a company code and hands the choice back to the hosting
 * activity. initData reads the code from the fragment arguments and starts UpdateAsync, which
 * shows a loading dialog and asks LoginParser for a value for that code. If that value is not
 * empty, LoadDeptsAsync is chained with it to fetch every department into the list. Both tasks
 * share the loadDlg field, which stays open until the chain ends. Tapping a row returns RESULT_OK
 * with the department's name and id and finishes the activity.
 */
package cn.ixnevio.android.ui.fragment.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.ContactAdapter;
import cn.ixnevio.android.handler.parser.DepartmentParser;
import cn.ixnevio.android.handler.parser.LoginParser;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.DepartmentVo;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 选择部门
 */
public class SelectDeptFm extends BaseAbsFragment {
	/**
	 * Used as the Umeng page name, so onPageStart and onPageEnd pair up for this screen.
	 */
	public static final String TAG = SelectDeptFm.class.getSimpleName();
	public static final String EXTRA_CODE = "comp_code";
	private TitleBar mTitleBar;
	private ListView mListView;
	private ContactAdapter mAdapter;
	private String comp_code;
	private Dialog loadDlg;

	/**
	 * The code must travel in the arguments bundle, because initData reads it back with
	 * getArguments(); an instance made with the plain constructor has no arguments there.
	 */
	public static Fragment newInstance(String comp_code) {
		SelectDeptFm f = new SelectDeptFm();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CODE, comp_code);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fm_dept;
	}

	@Override
	public void initView(View v) {
		super.initView(v);
		mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
		mListView = (ListView) v.findViewById(R.id.list);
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
		mTitleBar.setBackTitle("选择部门");
		mAdapter = new ContactAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		// Stored in the field before the task starts, since doInBackground reads comp_code rather
		// than a task parameter.
		comp_code = getArguments().getString(EXTRA_CODE);
		new UpdateAsync().execute();
	}

	@Override
	public void initEvents() {
		super.initEvents();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DepartmentVo dept = (DepartmentVo) mListView
						.getItemAtPosition(position);
				if (dept != null) {
					Bundle bundle = new Bundle();
					bundle.putString("dept_name", dept.getName());
					bundle.putString("dept_id", dept.getDept_id());
					Intent intent = new Intent();
					intent.putExtras(bundle);
					// Only a non-null row produces a result; the extras are keyed "dept_name" and
					// "dept_id".
					mActivity.setResult(mActivity.RESULT_OK, intent);
					mActivity.finish();
				}
			}
		});
	}

	/**
	 * 更新数据
	 * 
	 */
	class UpdateAsync extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// This dialog is not dismissed here; it stays up through LoadDeptsAsync and is closed
			// by whichever task ends the chain.
			loadDlg = BuAlertDialog.builder(mContext, "正在获取部门");
			loadDlg.show();
		}

		@Override
		protected String doInBackground(String... params) {
			LoginParser parser = new LoginParser();
			parser.setHandler(mHandler);
			parser.setExceptionListener(SelectDeptFm.this);
			return parser.getCus(comp_code);
		}

		@Override
		protected void onPostExecute(String cuid) {
			// An empty value ends the chain: the dialog closes, no department request is made, and
			// the list stays empty.
			if (StringUtils.isEmpety(cuid)) {
				if (loadDlg != null && loadDlg.isShowing()) {
					loadDlg.dismiss();
				}
			} else {
				new LoadDeptsAsync().execute(cuid);
			}
		}
	}

	/**
	 * 加载部门
	 */
	class LoadDeptsAsync extends AsyncTask<String, Void, List<DepartmentVo>> {

		@Override
		protected List<DepartmentVo> doInBackground(String... params) {
			DepartmentParser parser = new DepartmentParser();
			parser.setHandler(mHandler);
			parser.setExceptionListener(SelectDeptFm.this);
			return parser.getAllDepartments(params[0]);
		}

		@Override
		protected void onPostExecute(List<DepartmentVo> result) {
			super.onPostExecute(result);
			// Dismissed before the result is checked, so the dialog also closes when the fetch
			// fails.
			if (loadDlg != null && loadDlg.isShowing()) {
				loadDlg.dismiss();
			}
			// A null or empty result leaves the adapter's current rows untouched.
			if (result != null && result.size() > 0) {
				mAdapter.setList(result);
			}
		}
	}

}
