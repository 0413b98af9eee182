/*
 * Shows one department's sub-departments and members as a drill-down list, with a horizontal row
 * of department titles above it that acts as a breadcrumb. LoadData reads a department's children
 * and members from the local database into allDeparts, allUsers and both caches. handlerUserData
 * rebuilds the adapter rows from those two lists, and SyncData then fetches members from the
 * server while contacts are not yet marked synced. Tapping a department appends a title and loads
 * or reuses its cached lists, while tapping an earlier title removes the titles after it and
 * restores that level. Tapping a member opens a chat, or in forward mode returns the member id to
 * the calling activity, after self and blacklist checks.
 */
package cn.ixnevio.android.ui.fragment.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.DeptMemberAdapter;
import cn.ixnevio.android.handler.dao.DBBlackListDao;
import cn.ixnevio.android.handler.dao.DBRulesDao;
import cn.ixnevio.android.handler.dao.DBdeptDao;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.handler.parser.DepartmentParser;
import cn.ixnevio.android.handler.parser.LoginParser;
import cn.ixnevio.android.hxlib.controller.HXSDKHelper;
import cn.ixnevio.android.ui.activity.ChatSingleActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.NavigateTextView;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.CommonUtils;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.BlacklistVo;
import cn.ixnevio.android.vo.DepartmentVo;
import cn.ixnevio.android.vo.RulesVo;
import cn.ixnevio.android.vo.UserVo;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeptAndMemberFm extends BaseAbsFragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Argument keys written by newInstance and read back in initData.
	 */
	public static final String EXTRA_DEPT = "dept";
	public static final String EXTERA_FORWARD = "forward";
	public static final String EXTRA_FLAG = "flag";
	public static final String TAG = "DeptAndMemberFm";

	/**
	 * dept is the starting department, isMyDept makes the title row also show all of its
	 * ancestors, and isForward makes picking a member return a result instead of opening a chat.
	 */
	private DepartmentVo dept = null;
	private boolean isMyDept = false;
	private boolean isForward = false;

	private ListView mListView;
	private DeptMemberAdapter mAdapter = null;

	private DBdeptDao deptDao = null;
	private DBuserDao userDao = null;
	private DBBlackListDao blackListDao = null;
	private PreferencesUtil pref = null;
	private DBRulesDao ruleDao = null;

	/**
	 * Permission rules checked by isOpen; read from the database in initData and fetched from the
	 * server by LoadRuleAsync when none are stored.
	 */
	private List<RulesVo> rules = new ArrayList<RulesVo>();

	private TitleBar mTitleBar;
	/**
	 * Filled child first, holding the starting department and then each ancestor up the chain;
	 * initMydepts reverses it so the root comes first.
	 */
	private List<DepartmentVo> myAllParents = new ArrayList<DepartmentVo>();
	/**
	 * Contents of the level now shown and the only input of handlerUserData; cleared and refilled
	 * on every navigation.
	 */
	private List<DepartmentVo> allDeparts = new ArrayList<DepartmentVo>();
	private List<UserVo> allUsers = new ArrayList<UserVo>();
	/**
	 * Both caches are keyed by DepartmentVo.getId(). A level is reused only when both of its lists
	 * are non-empty, so a department with no members or no sub-departments is read again on every
	 * visit.
	 */
	private Map<String, List<UserVo>> userCache = new HashMap<String, List<UserVo>>();
	private Map<String, List<DepartmentVo>> deptsCache = new HashMap<String, List<DepartmentVo>>();

	private LinearLayout title_lay = null;
	private HorizontalScrollView h_scroll = null;

	//loading dialog
	private Dialog loadDlg;

	/**
	 * Page start and end are reported under the same name so the analytics can pair them.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DeptAndMemberFm");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DeptAndMemberFm");
	}

	@Override
	public int getLayoutId() {
		return R.layout.fm_dept_member;
	}

	public static Fragment newInstance(Serializable bean, boolean isMyDept,
			boolean isForward) {
		DeptAndMemberFm f = new DeptAndMemberFm();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_DEPT, bean);
		bundle.putBoolean(EXTRA_FLAG, isMyDept);
		bundle.putBoolean(EXTERA_FORWARD, isForward);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void initView(View v) {
		super.initView(v);
		mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
		mListView = (ListView) v.findViewById(R.id.list);
		title_lay = (LinearLayout) v.findViewById(R.id.title_lay);
		h_scroll = (HorizontalScrollView) v.findViewById(R.id.h_scroll);
	}

	/**
	 * Order matters here: the adapter must exist before any rows are built, and at least one title
	 * must be in title_lay before LoadData starts, because updateHeader and SyncData read the last
	 * title.
	 */
	@Override
	public void initData() {
		super.initData();

		mTitleBar.showBack();
		mTitleBar.setBackTitle("联系人");

		dept = (DepartmentVo) getArguments().getSerializable(EXTRA_DEPT);
		isMyDept = getArguments().getBoolean(EXTRA_FLAG);
		isForward = getArguments().getBoolean(EXTERA_FORWARD, false);

		deptDao = new DBdeptDao(mContext);
		userDao = new DBuserDao(mActivity);
		mAdapter = new DeptMemberAdapter(mActivity, isForward);
		mListView.setAdapter(mAdapter);

		pref = new PreferencesUtil(mActivity);
		if (isMyDept) {
			myAllParents.add(dept);
			addAllParentsByDept(dept);
			initMydepts();
		} else {
			addNewHeader(dept);
		}
		blackListDao = new DBBlackListDao(mActivity);
		ruleDao = new DBRulesDao(mContext);
		rules = ruleDao.getRules();
		// Rules are fetched from the server only when the network is up and nothing is stored
		// locally.
		if (CommonUtils.isNetWorkConnected(mActivity)
				&& (null == rules || rules.size() == 0))
			new LoadRuleAsync().execute();

		// Loads the starting department and allows a follow-up server sync.
		new LoadData(dept, true).execute();
	}

	/**
	 * 为我的部门及其所有父级部门添加导航标题
	 */
	private void initMydepts() {
		if (null == myAllParents || myAllParents.size() <= 0) {
			return;
		}

		// After reversal the root ancestor is first and the starting department is last; only that
		// last title is left non-clickable because it is the level already shown.
		Collections.reverse(myAllParents);

		for (int i = 0; i < myAllParents.size(); i++) {
			DepartmentVo tempDept = myAllParents.get(i);
			NavigateTextView text = new NavigateTextView(mActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			text.setTitleTxt(tempDept.getName());
			text.setTitleTag(tempDept);
			if (i == myAllParents.size() - 1) {
				text.setClick(false);
			} else {
				text.setClick(true);
			}
			text.setLayoutParams(params);
			text.setOnViewClickListener(onHeaderClickListener);
			title_lay.addView(text);
			scrollToEnd();

		}
	}

	/**
	 * 递归添加父级部门
	 * 
	 * @param myDept
	 */
	private void addAllParentsByDept(DepartmentVo myDept) {
		// The lookup key is the preference "cus_user_id", an underscore and the parent id; for
		// example "7" and "12" give "7_12". Recursion stops when the lookup returns null or the
		// parent's own parent id is "0", so that root is the last entry added.
		DepartmentVo tempt = deptDao.getDepartmentById(pref.getString("cus_user_id") + "_"
				+ myDept.getParent_id());
		if (null != tempt) {
			myAllParents.add(tempt);
			if (!tempt.getParent_id().equals("0")) {
				addAllParentsByDept(tempt);
			}
		}
	}

	/**
	 * 添加新的部门的title
	 * 
	 * @param temp
	 *            新的部门
	 */
	private void addNewHeader(DepartmentVo temp) {
		// A new title is always appended last and made non-clickable because it becomes the
		// current level; updateHeader re-enables the title before it.
		NavigateTextView text = new NavigateTextView(mActivity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		text.setTitleTxt(temp.getName());
		text.setTitleTag(temp);
		text.setClick(false);

		text.setLayoutParams(params);
		text.setOnViewClickListener(onHeaderClickListener);
		title_lay.addView(text);
		scrollToEnd();
	}

	@Override
	public void initEvents() {
		super.initEvents();
		mAdapter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dial button: a blacklisted user is refused first, then a user whose permission
				// is "2" needs a rule whose field is "mobile", and an empty number is refused
				// last.
				if (v.getId() == R.id.img_tel) {
					UserVo user = (UserVo) v.getTag();
					if (isInBlackList(user)) {
						showToast("抱歉，对方已将您加入黑名单，您无法发送消息");
					} else {
						if (user.getUser_permission().equals("2") && !isOpen("mobile")) {
							showToast("您无权拨打" + user.getName() + "的电话");
						} else {
							if (TextUtils.isEmpty(user.getMobile())) {
								showToast("电话号码不能为空");
							} else {
								// The dial action only opens the dialer with the number filled in;
								// it does not place the call.
								Intent intent = new Intent("android.intent.action.DIAL");
								intent.setData(Uri.parse("tel:" + user.getMobile()));
								mContext.startActivity(intent);
							}
						}
					}
				} else if (v.getId() == R.id.img_sms) {
					UserVo user = (UserVo) v.getTag();
					if (isInBlackList(user)) {
						showToast("抱歉，对方已将您加入黑名单，您无法发送消息");
					} else {
						if (user.getUser_permission().equals("2") && !isOpen("mobile")) {
							showToast("您无权向" + user.getName() + "发送消息");
						} else {
							if (TextUtils.isEmpty(user.getMobile())) {
								showToast("电话号码不能为空");
							} else {
								// The smsto URI opens a messaging app addressed to the member's
								// mobile number.
								Uri smsToUri = Uri.parse("smsto:" + user.getMobile());
								Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
								mContext.startActivity(mIntent);
							}
						}
					}
				} else if (v.getId() == R.id.content_lay) {
					// Tapping the row body repeats the onItemClick logic; the view tag holds
					// either a DepartmentVo or a UserVo.
					Object obj = v.getTag();
					if (obj instanceof DepartmentVo) {
						DepartmentVo temp_dept = (DepartmentVo) obj;
						// The title is updated before loading so the last title names the
						// department being loaded, which SyncData later compares against.
						updateHeader(temp_dept);
						List<DepartmentVo> depts = deptsCache
								.get(temp_dept.getId());
						List<UserVo> users = userCache.get(temp_dept
								.getId());
						if (null == depts || depts.size() <= 0 || null == users
								|| users.size() <= 0) {
							new LoadData(temp_dept, true).execute();
						} else {
							allDeparts.clear();
							allUsers.clear();
							allDeparts.addAll(depts);
							allUsers.addAll(users);
							handlerUserData();
						}
					} else {
						UserVo user = (UserVo) v.getTag();
						if (null != user) {
							// The self check compares the member's getId() with the stored
							// "hx_username" preference.
							if (user.getId().equals(pref.getString("hx_username"))) {
								showToast("抱歉，您不能给自己发消息");
							} else if (isInBlackList(user)) {
								showToast("抱歉，对方已将您加入黑名单，您无法发送消息");
							} else {
								// In forward mode the chosen id goes back under "userId" with
								// RESULT_OK and the host activity finishes.
								if (!isForward) {
									Intent intent = new Intent(getActivity(),
											ChatSingleActivity.class);
									intent.putExtra("chatType", 1);
									intent.putExtra("userid", user.getId());
									startActivity(intent);
								} else {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("userId", user.getId());
									intent.putExtras(bundle);
									mActivity.setResult(Activity.RESULT_OK, intent);
									mActivity.finish();
								}
							}

						}
					}
				}

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Section label strings in the list are neither DepartmentVo nor UserVo, so taps on them
		// fall through both branches and do nothing.
		Object obj = mListView.getItemAtPosition(position);
		if (obj instanceof DepartmentVo) {
			DepartmentVo temp_dept = (DepartmentVo) obj;
			updateHeader(temp_dept);

			List<DepartmentVo> depts = deptsCache
					.get(temp_dept.getId());
			List<UserVo> users = userCache.get(temp_dept.getId());

			if (null == depts || depts.size() <= 0 || null == users
					|| users.size() <= 0) {
				new LoadData(temp_dept, true).execute();
			} else {
				allDeparts.clear();
				allUsers.clear();
				allDeparts.addAll(depts);
				allUsers.addAll(users);
				handlerUserData();
			}

		} else if (obj instanceof UserVo) {
			UserVo user = (UserVo) obj;
			if (null != user) {
				if (user.getId().equals(pref.getString("hx_username"))) {
					showToast("抱歉，您不能给自己发消息");
				} else if (isInBlackList(user)) {
					showToast("抱歉，对方已将您加入黑名单，您无法发送消息");
				} else {
					if (!isForward) {
						Intent intent = new Intent(getActivity(),
								ChatSingleActivity.class);
						intent.putExtra("chatType", 1);
						intent.putExtra("userid", user.getId());
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("userId", user.getId());
						intent.putExtras(bundle);
						mActivity.setResult(Activity.RESULT_OK, intent);
						mActivity.finish();
					}
				}
			}

		}
	}

	/**
	 * 更新title
	 * 
	 * @param temp_dept
	 */
	private void updateHeader(DepartmentVo temp_dept) {
		// Makes the current last title clickable again so the user can return to it, then appends
		// the new level; initData always adds at least one title before any tap can reach this.
		int count = title_lay.getChildCount();
		NavigateTextView text = (NavigateTextView) title_lay.getChildAt(count - 1);
		text.setClick(true);
		addNewHeader(temp_dept);
	}

	private NavigateTextView.OnViewClickListener onHeaderClickListener = new NavigateTextView.OnViewClickListener() {

		@Override
		public void onClick(View v) {
			// Going back never starts LoadData or SyncData: a level missing from the cache is read
			// from the database on the calling thread and cached on the spot.
			NavigateTextView textView = (NavigateTextView) v;
			DepartmentVo tagDept = (DepartmentVo) textView.getTitleTag();
			removeDeptTitle(tagDept);
			List<DepartmentVo> depts = deptsCache
					.get(tagDept.getId());
			List<UserVo> users = userCache.get(tagDept.getId());
			allDeparts.clear();
			allUsers.clear();
			if (null == depts || depts.size() <= 0 || null == users
					|| users.size() <= 0) {
				List<DepartmentVo> tempDepts = deptDao
						.getDepartmentsByParentId(pref.getString("cus_user_id"), tagDept.getDept_id());
				List<UserVo> tempUsers = userDao.getAllUserByDept(tagDept);
				deptsCache.put(tagDept.getId(), tempDepts);
				userCache.put(tagDept.getId(), tempUsers);
				allDeparts.addAll(tempDepts);
				allUsers.addAll(tempUsers);
			} else {
				allDeparts.addAll(depts);
				allUsers.addAll(users);
			}

			handlerUserData();
		}

	};

	/**
	 * 更新部门header
	 * 
	 * @param tag
	 */
	private void removeDeptTitle(DepartmentVo tag) {
		// Removes every title after the tapped one, working from the end backwards so the
		// remaining child indices stay valid while views are removed.
		int index = getDeptIndex(tag);
		NavigateTextView title = null;
		int count = title_lay.getChildCount();
		for (int i = count - 1; i > index; i--) {
			title = (NavigateTextView) title_lay.getChildAt(i);
			title_lay.removeView(title);
		}
		scrollToEnd();
	}

	/**
	 * 获取当前dept所在的下标
	 * 
	 * @param temp_dept
	 * @return 下标
	 */
	private int getDeptIndex(DepartmentVo temp_dept) {
		// Matches titles by getId() and, as a side effect, marks the matched title non-clickable
		// since it becomes the current level; returns -1 if no title matches.
		int index = -1;
		int count = title_lay.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				NavigateTextView text = (NavigateTextView) title_lay.getChildAt(i);
				DepartmentVo tagDept = (DepartmentVo) text.getTitleTag();
				if (tagDept.getId().equals(temp_dept.getId())) {
					index = i;
					text.setClick(false);
					break;
				}
			}
		}
		return index;
	}

	/**
	 * 滚动至结尾
	 */
	private void scrollToEnd() {
		// Posted so the scroll runs after the new title is added. The offset is the content width
		// minus the viewport width, for example 900 - 720 = 180; a narrower row gives a negative
		// value, which is clamped to 0.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(10);
					int left = title_lay.getMeasuredWidth()
							- h_scroll.getWidth();
					if (left < 0) {
						left = 0;
					}
					h_scroll.scrollTo(left, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * onPreExecute clears the shown lists and shows the loading dialog, doInBackground fills the
	 * caches and lists from the database, and onPostExecute dismisses the dialog, renders the rows
	 * and may start SyncData.
	 */
	class LoadData extends AsyncTask<String, Void, Void> {

		private DepartmentVo deptTemp;
		private boolean isSync = false;

		/**
		 * 
		 * @param dept
		 * @param isSync
		 *            是否加载完数据后进行同步
		 */
		public LoadData(DepartmentVo dept, boolean isSync) {
			deptTemp = dept;
			this.isSync = isSync;
		}

		@Override
		protected void onPreExecute() {
			loadDlg = BuAlertDialog.builder(mActivity,"正在努力的获取数据");
			loadDlg.show();
			allDeparts.clear();
			allUsers.clear();
		}

		@Override
		protected Void doInBackground(String... params) {

			// Children are found by the parent's dept_id scoped to the "cus_user_id" preference,
			// while the caches are keyed by getId().
			List<DepartmentVo> tempDepts = deptDao
					.getDepartmentsByParentId(pref.getString("cus_user_id"), deptTemp.getDept_id());
			List<UserVo> tempUsers = userDao.getAllUserByDept(deptTemp);
			deptsCache.put(deptTemp.getId(), tempDepts);
			userCache.put(deptTemp.getId(), tempUsers);
			allDeparts.addAll(tempDepts);
			allUsers.addAll(tempUsers);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (null != loadDlg && loadDlg.isShowing()) {
				loadDlg.dismiss();
			}

			handlerUserData();
			boolean isSyncContacts = HXSDKHelper.getInstance().getModel()
					.isContactSynced();
			// A server sync runs only when isSync is set, the network is up and the HXSDKHelper
			// model does not report contacts as synced yet.
			if (null != deptTemp && CommonUtils.isNetWorkConnected(mActivity)
					&& !isSyncContacts && isSync) {
				new SyncData(deptTemp).execute();
			}
		}

	}

	/**
	 * Fetches a department's members through DepartmentParser in the background and merges them in
	 * on the UI thread.
	 */
	class SyncData extends AsyncTask<String, Void, List<UserVo>> {
		private DepartmentVo deptTemp;

		SyncData(DepartmentVo dept) {
			deptTemp = dept;
		}

		@Override
		protected List<UserVo> doInBackground(String... params) {
			DepartmentParser parser = new DepartmentParser();
			parser.setHandler(mHandler);
			return parser.getAllUserByDept(deptTemp);
		}

		@Override
		protected void onPostExecute(List<UserVo> users) {
			super.onPostExecute(users);
			// The shown lists and rows change only here, on the UI thread. The last title is the
			// department shown now; if the user has moved on, the synced members are only stored,
			// and this department's cache is dropped so that its next visit reads them back.
			DepartmentVo shown = (DepartmentVo) ((NavigateTextView) title_lay.getChildAt(title_lay.getChildCount() - 1)).getTitleTag();
			boolean isShown = shown.getId().equals(deptTemp.getId());
			if (!isShown) {
				userCache.remove(deptTemp.getId());
			}

			if (null != users && users.size() > 0) {
				for (UserVo user : users) {
					// A synced member whose user_id already appears among the adapter rows is
					// updated in place and skipped. Any other member is appended to the shown list
					// and cache only while its department is shown, and it is always inserted into
					// the database.
					UserVo cacheUser = isShown ? getUserByUserId(user.getUser_id()) : null;
					if (null != cacheUser) {
						copyAndUpdateUser(user, cacheUser);
						continue;
					}
					if (isShown && null != allUsers) {
						allUsers.add(user);
						List<UserVo> list = userCache.get(deptTemp.getId());
						if (null != list) {
							list.add(user);
						}
					}

					userDao.instertUserVo(user);
				}
			}

			// Rebuilds the rows so appended members appear sorted and updated fields are redrawn.
			if(null != mAdapter){
				handlerUserData();
			}
		}
	}

	/**
	 * 检测当前登录用户 是否已被当前聊天用户拉入黑名單
	 * @param user
	 * @return
	 */
	private boolean isInBlackList(UserVo user) {
		// Answers from the local blacklist table at once. LoadBlackAsync refreshes that table from
		// the server only for later checks, so the current answer can lag one call behind. A match
		// is a tid equal to the "user_id" preference, ignoring case.
		boolean isBlack = false;
		List<BlacklistVo> blackList = blackListDao.getBlackListByUesrId(user.getUser_id());
		new LoadBlackAsync(user).execute();
		if (null != blackList && blackList.size() > 0) {
			for (BlacklistVo bean : blackList) {
				if (bean.getTid().equalsIgnoreCase(pref.getString("user_id"))) {
					isBlack = true;
					break;
				}
			}
		}
		return isBlack;
	}

	/**
	 * 权限的检测
	 * @param field
	 * @return
	 */
	private boolean isOpen(String field) {
		// A field is open only if some rule's field equals it, ignoring case; with null or empty
		// rules every field is closed, so users with permission "2" cannot be dialed or texted
		// until rules load.
		if (null != rules && rules.size() > 0) {

			for (RulesVo rule : rules) {
				if (rule.getFields().equalsIgnoreCase(field)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * The "部门" and "成员" label rows are added only when both kinds are present; for example 2
	 * departments and 3 members give 7 rows, while 3 members alone give 3 rows with no label.
	 * Members are sorted by first character before being added.
	 */
	private void handlerUserData() {
		mAdapter.getList().clear();
		if (null != allDeparts && allDeparts.size() > 0) {
			if (null != allUsers && allUsers.size() > 0) {
				mAdapter.getList().add("部门");
				mAdapter.getList().addAll(allDeparts);
				if (null != allUsers && allUsers.size() > 0) {
					mAdapter.getList().add("成员");
					Collections.sort(allUsers, new MyComparator());
					mAdapter.getList().addAll(allUsers);
				}
			} else {
				mAdapter.getList().addAll(allDeparts);
			}
		} else {
			if (null != allUsers && allUsers.size() > 0) {
				Collections.sort(allUsers, new MyComparator());
				mAdapter.getList().addAll(allUsers);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * On completion the in-memory rules are emptied and replaced by the server result, which is
	 * also stored when non-empty.
	 */
	class LoadRuleAsync extends AsyncTask<Void, Void, List<RulesVo>> {

    	@Override
    	protected List<RulesVo> doInBackground(Void... params) {
    		LoginParser parser = new LoginParser();
    		return parser.getRules(pref.getString("cus_user_id"));
    	}
    	
    	@Override
    	protected void onPostExecute(List<RulesVo> result) {
    		super.onPostExecute(result);
    		if (null == rules) {
    			rules = new ArrayList<RulesVo>();
    		}
    		rules.clear();
    		if(null != result && result.size()>0){
    			rules.addAll(result);
				ruleDao.insertRules(rules);
    		}
    	}
    	
    }
	
	/**
	 * Copies the synced fields onto the existing object so every list that holds that same
	 * reference, including the adapter and cache, shows the new values. Department ids come from
	 * getTempDeptIds, and the merged user is then saved.
	 */
	private void copyAndUpdateUser(UserVo newUser, UserVo cacheUser) {
		cacheUser.setAddress(newUser.getAddress());
		cacheUser.setAvatar(newUser.getAvatar());
		cacheUser.setDepartment_ids(newUser.getTempDeptIds());
		cacheUser.setEmail(newUser.getEmail());
		cacheUser.setFirstChar(newUser.getFirstChar());
		cacheUser.setFrom(newUser.getFrom());
		cacheUser.setGender(newUser.getGender());
		cacheUser.setIs_admin(newUser.getIs_admin());
		cacheUser.setMobile(newUser.getMobile());
		cacheUser.setName(newUser.getName());
		cacheUser.setOpen_id(newUser.getOpen_id());
		cacheUser.setPosition(newUser.getPosition());
		cacheUser.setTelphone(newUser.getTelphone());
		cacheUser.setStatus(newUser.getStatus());
		cacheUser.setUser_type(newUser.getUser_type());
		cacheUser.setUser_permission(newUser.getUser_permission());
		cacheUser.setUser_account_name(newUser.getUser_account_name());
		if(null != userDao){
			userDao.instertUserVo(cacheUser);
		}
	}
	
	/**
	 * Linear search over the adapter rows, skipping label strings; returns the first UserVo with a
	 * matching user_id, or null.
	 */
	private UserVo getUserByUserId(String userid) {
		if (null != mAdapter.getList() && mAdapter.getList().size() > 0) {
			for (Object obj : mAdapter.getList()) {
				if (obj instanceof UserVo) {
					UserVo bean = (UserVo) obj;
					if (bean.getUser_id().equals(userid)) {
						return bean;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 将用户按abcd排序
	 * 
	 */
	public class MyComparator implements Comparator<UserVo> {

		/**
		 * Orders members by first character; any exception, such as a null first character, makes
		 * c1 sort first.
		 */
		@Override
		public int compare(UserVo c1, UserVo c2) {
			int i = -1;
			try {
				i = c1.getFirstChar().compareTo(c2.getFirstChar());
			} catch (Exception e) {
			}
			return i;
		}
	}

	/**
	 * Fetches the blacklist entries between the current customer and this user, and stores them
	 * only when the server returns at least one.
	 */
	class LoadBlackAsync extends AsyncTask<Void, Void, List<BlacklistVo>> {
		private UserVo user;

		public LoadBlackAsync(UserVo u) {
			this.user = u;
		}

		@Override
		protected List<BlacklistVo> doInBackground(Void... params) {
			LoginParser parser = new LoginParser();
			return parser.getBlackList(pref.getString("cus_user_id"), user.getUser_id());
		}

		@Override
		protected void onPostExecute(List<BlacklistVo> result) {
			if (null != result && result.size() > 0) {

				if (null != result && result.size() > 0) {
					// 更新 blacklist datas
					blackListDao.insertBlackLists(result);
				}
			}
		}
	}
	
}
