/*
 * Shows the current customer's top-level departments, those with parent id "0", and routes taps to
 * other screens through CommonsActivity, naming the screen in a "tag" extra. initData first lists
 * cached departments from DBdeptDao, sorted by order. It then runs LoadData silently to merge
 * server changes, or with a dialog when the cache is empty. While resumed, it listens to
 * HXSDKHelper for department add and delete events. The adapter's list is shared state that
 * LoadData, onAddDept and onDelDept all edit in place.
 */
package cn.ixnevio.android.ui.fragment.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.ContactAdapter;
import cn.ixnevio.android.handler.dao.DBdeptDao;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.handler.parser.DepartmentParser;
import cn.ixnevio.android.hxlib.controller.HXSDKHelper;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.DepartmentVo;
import cn.ixnevio.android.vo.UserVo;

import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactsFm extends BaseAbsFragment implements
		AdapterView.OnItemClickListener, HXSDKHelper.DeleteDeptListener,
		HXSDKHelper.OnAddDeptListener {

	public static final String TAG = ContactsFm.class.getSimpleName();
	private ListView mListView;
	private ContactAdapter mAdapter;
	/**
	 * Source of "cus_user_id", which keys both the department cache and the server fetch, and of
	 * "hx_username", used to look up the signed-in user.
	 */
	private PreferencesUtil pref = null;
	private DBdeptDao deptDao = null;
	private DBuserDao userDao = null;
	private Button btn_group, btn_commons, btn_dept;
	private TextView search_edit;
	private Dialog loadDlg;

	@Override
	public int getLayoutId() {
		return R.layout.fm_main_contacts;
	}

	@Override
	public void initView(View view) {
		super.initView(view);
		mListView = (ListView) view.findViewById(R.id.list);
		btn_group = (Button) view.findViewById(R.id.btn_group);
		btn_commons = (Button) view.findViewById(R.id.btn_commons);
		btn_dept = (Button) view.findViewById(R.id.btn_dept);
		search_edit = (TextView) view.findViewById(R.id.search_edit);
	}

	@Override
	public void initData() {
		super.initData();
		mAdapter = new ContactAdapter(mActivity);
		pref = new PreferencesUtil(mActivity);
		mListView.setAdapter(mAdapter);
		deptDao = new DBdeptDao(mContext);
		userDao = new DBuserDao(mActivity);
		String cus_user_id = pref.getString("cus_user_id");
		List<DepartmentVo> deptList = deptDao.getDepartmentsByParentId(
				cus_user_id, "0");
		// On a cache hit the rows appear at once and LoadData(false) refreshes them quietly;
		// otherwise LoadData(true) shows a dialog and fills the list from the server.
		if (deptList != null && deptList.size() > 0) {
			handlerDelData(deptList);
			new LoadData(false).execute(cus_user_id);
		} else {
			new LoadData(true).execute(cus_user_id);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		// Listeners are registered only between onResume and onPause, so department events that
		// arrive while paused do not reach this list.
		HXSDKHelper.getInstance().addDelDeptListener(this);
		HXSDKHelper.getInstance().addNewDeptListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		HXSDKHelper.getInstance().removeDelDeptListener(this);
		HXSDKHelper.getInstance().removeAddNewDeptListener(this);
	}

	@Override
	public void initEvents() {
		super.initEvents();
		mListView.setOnItemClickListener(this);
		btn_dept.setOnClickListener(this);
		btn_commons.setOnClickListener(this);
		btn_group.setOnClickListener(this);
		search_edit.setOnClickListener(this);
	}

	@Override
	public void handlerViewOnClick(View v) {
		super.handlerViewOnClick(v);
		if (v.getId() == R.id.btn_group) {
			Intent intent = new Intent(mActivity, CommonsActivity.class);
			Bundle bu = new Bundle();
			bu.putString("tag", "GroupFm");
			intent.putExtras(bu);
			startActivity(intent);
		} else if (v.getId() == R.id.btn_commons) {
			Intent intent = new Intent(mActivity, CommonsActivity.class);
			Bundle bu = new Bundle();
			bu.putString("tag", "CommonContactFm");
			bu.putBoolean("forward", false);
			intent.putExtras(bu);
			startActivity(intent);
		} else if (v.getId() == R.id.btn_dept) {
			// The signed-in user is looked up by hx_username. One department opens DeptAndMemberFm
			// directly with flag true, several open DeptFm with the whole user, none shows a
			// toast, and a missing user does nothing.
			UserVo user = userDao.getUserVoByID(pref
					.getString("hx_username"));
			if (user != null) {
				if (user.getDepartments().size() != 0) {
					if (user.getDepartments().size() == 1) {
						DepartmentVo dept = (DepartmentVo) user.getDepartments().get(0);
						Intent intent = new Intent(mActivity,
								CommonsActivity.class);
						Bundle bu = new Bundle();
						bu.putString("tag", "DeptAndMemberFm");
						bu.putSerializable("dept", dept);
						bu.putBoolean("flag", true);
						intent.putExtras(bu);
						startActivity(intent);
					} else {
						Intent intent = new Intent(mActivity,
								CommonsActivity.class);
						Bundle bu = new Bundle();
						bu.putString("tag", "DeptFm");
						bu.putSerializable("user", user);
						intent.putExtras(bu);
						startActivity(intent);
					}
				} else {
					showToast("抱歉，没有获取到您的部门信息");
				}
			}
		} else if (v.getId() == R.id.search_edit) {
			Intent intent = new Intent(mActivity, CommonsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("tag", "SearchFm");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DepartmentVo dept = (DepartmentVo) mListView.getItemAtPosition(position);
		// Cached children of the tapped department decide the screen. A department with
		// sub-departments opens DeptAndMemberFm under key "dept". A leaf opens MemberFm under key
		// "bean".
		List<DepartmentVo> list = deptDao.getDepartmentsByParentId(
				pref.getString("cus_user_id"), dept.getDept_id());
		if (list != null && list.size() > 0) {
			Intent intent = new Intent(mActivity, CommonsActivity.class);
			Bundle bu = new Bundle();
			bu.putString("tag", "DeptAndMemberFm");
			bu.putSerializable("dept", dept);
			intent.putExtras(bu);
			startActivity(intent);
		} else {
			Intent intent = new Intent(mActivity, CommonsActivity.class);
			Bundle bu = new Bundle();
			bu.putString("tag", "MemberFm");
			bu.putSerializable("bean", dept);
			intent.putExtras(bu);
			startActivity(intent);
		}
	}

	/**
	 * Linear search of the shown list by dept_id; returns the first match, or null when nothing
	 * matches or the list is empty.
	 */
	private DepartmentVo getDeptByDeptId(String deptid) {
		DepartmentVo bean = null;
		if (mAdapter != null && mAdapter.getList() != null
				&& mAdapter.getList().size() > 0) {
			for (DepartmentVo temp : mAdapter.getList()) {
				if (temp.getDept_id().equals(deptid)) {
					bean = temp;
					break;
				}
			}
		}
		return bean;
	}

	/**
	 * Same search but matching getId(), a different field from dept_id; onDelDept resolves its pid
	 * through this one.
	 */
	private DepartmentVo getDeptById(String id) {
		DepartmentVo bean = null;
		if (mAdapter != null && mAdapter.getList() != null
				&& mAdapter.getList().size() > 0) {
			for (DepartmentVo temp : mAdapter.getList()) {
				if (temp.getId().equals(id)) {
					bean = temp;
					break;
				}
			}
		}
		return bean;
	}

	private void sort(List<DepartmentVo> departments) {
		// Ascending by order, e.g. orders 3, 1, 2 display as 1, 2, 3.
		Collections.sort(departments, new Comparator<DepartmentVo>() {
			@Override
			public int compare(DepartmentVo lhs, DepartmentVo rhs) {
				return lhs.getOrder() - rhs.getOrder();
			}
		});
	}

	/**
	 * 根据order排序后显示
	 * 
	 * @param deptList
	 */
	private void handlerDelData(List<DepartmentVo> deptList) {
		// A null or empty list is ignored, so the adapter keeps whatever it already shows.
		if (deptList != null && deptList.size() > 0) {
			// 根据order排序
			sort(deptList);
			mAdapter.setList(deptList);
		}
	}

	@Override
	public void onDelDept(final String pid) {
		// Events are ignored while the list is empty, such as before the first load fills it; the
		// change itself is posted to mHandler rather than run on the caller's thread.
		if (mAdapter != null && mAdapter.getList() != null
				&& mAdapter.getList().size() > 0) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					DepartmentVo dept = getDeptById(pid);
					if (dept != null) {
						mAdapter.getList().remove(dept);
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	@Override
	public void onAddDept(final DepartmentVo department) {
		if (mAdapter != null && mAdapter.getList() != null
				&& mAdapter.getList().size() > 0) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Duplicates, judged by DepartmentVo equality, are skipped; a new department
					// is appended at the end without re-sorting.
					if (!mAdapter.getList().contains(department)) {
						mAdapter.getList().add(department);
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	class LoadData extends AsyncTask<String, Void, List<DepartmentVo>> {

		/**
		 * Chooses both whether a loading dialog appears and whether fetch errors are reported
		 * through the handler and exception listener.
		 */
		private boolean isShow = true;

		public LoadData(boolean show) {
			isShow = show;
		}

		@Override
		protected void onPreExecute() {
			if (isShow) {
				loadDlg = BuAlertDialog.builder(mActivity, "正在加载");
				loadDlg.show();
			}
		}

		@Override
		protected List<DepartmentVo> doInBackground(String... params) {
			DepartmentParser parser = new DepartmentParser();
			// Only the visible load wires up error reporting, so a failed silent refresh leaves
			// the cached rows with no message.
			if (isShow) {
				parser.setHandler(mHandler);
				parser.setExceptionListener(ContactsFm.this);
			}
			return parser.getAllDepartments(params[0]);
		}

		@Override
		protected void onPostExecute(List<DepartmentVo> result) {
			super.onPostExecute(result);
			if (loadDlg != null && loadDlg.isShowing()) {
				loadDlg.dismiss();
			}
			if (isShow) {
				if (result != null && result.size() > 0) {
					if (deptDao != null) {
						// The initial load stores the whole result and then lists its top-level
						// departments, as a cached start does. Only this path replaces the list.
						deptDao.instertDepts(result);
					}
					handlerDelData(deptDao.getDepartmentsByParentId(pref.getString("cus_user_id"), "0"));
				} else {
					// The failure toast appears only on the visible load; a silent refresh that
					// returns nothing just keeps the cached rows.
					showToast("获取数据失败");
				}
			} else {
				// Silent merge: a row already shown (same dept_id) gets the new name in place, and
				// an unseen top-level row is appended. Other new departments are only cached. For
				// example, cached A "Sales" plus result A "Sales East" and B with parent "0"
				// renames A and adds B. A rename alone does not call notifyDataSetChanged.
				if (result != null && result.size() > 0) {
					for (DepartmentVo dept : result) {
						DepartmentVo tempDept = getDeptByDeptId(dept
								.getDept_id());
						if (tempDept != null) {
							tempDept.setName(dept.getName());
						} else {
							if (dept.getParent_id().equals("0")) {
								mAdapter.getList().add(dept);
								mAdapter.notifyDataSetChanged();
							}
						}
					}
					if (deptDao != null) {
						// The cache is written after the merge, so the next start lists the
						// refreshed departments.
						deptDao.instertDepts(result);
					}
				}

			}
		}
	}

}
