/*
 * Shows the members of one department as a letter-indexed list, first from the local user table
 * and then merged with a network fetch. initData reads the department and forward flag from the
 * arguments and loads the rules cache, fetching rules from the server when the cache is empty and
 * the device is online. It then runs LoadData, which reads and indexes members off the UI thread
 * and may start SyncData to merge server results into the same adapter list. The letter bar jumps
 * through mIndexer. Taps on SMS, call or a row check the blacklist and rules first, then open the
 * SMS app, the dialer, a single chat, or in forward mode return the chosen user id to the calling
 * activity.
 */
package cn.ixnevio.android.ui.fragment.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.SearchMemberAdapter;
import cn.ixnevio.android.handler.dao.DBBlackListDao;
import cn.ixnevio.android.handler.dao.DBRulesDao;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.handler.parser.DepartmentParser;
import cn.ixnevio.android.handler.parser.LoginParser;
import cn.ixnevio.android.hxlib.controller.HXSDKHelper;
import cn.ixnevio.android.ui.activity.ChatSingleActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.ui.widgets.pinned.BladeView;
import cn.ixnevio.android.ui.widgets.pinned.MySectionIndexer;
import cn.ixnevio.android.ui.widgets.pinned.PinnedHeaderListView;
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
import java.util.List;

/**
 * 部门成员
 */
public class MemberFm extends BaseAbsFragment {
	public static final String TAG = "MemberFm";

	public static final String EXTRA_DATA_BEAN = "bean";
	public static final String EXTERA_FORWARD = "forward";
	/**
	 * Holds the same letters as sections, in the same order, so an index found here is also a
	 * section index. A user's first char that is not among them counts as "#".
	 */
	public static String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private boolean isForward = false;
	private DepartmentVo department = null;
	private BladeView mLetterListView;
	private PinnedHeaderListView mListView;
	private MySectionIndexer mIndexer;
	private SearchMemberAdapter mAdapter = null;
	/**
	 * Must keep the order of ALL_CHARACTER, because the index from ALL_CHARACTER.indexOf is used
	 * directly as the position in counts and as the section number for the indexer.
	 */
	private String[] sections = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * Holds one member count per section. It is rebuilt on every non-empty hanlderDatList call and
	 * stays null until the first one.
	 */
	private int[] counts;
	private TitleBar mTitleBar;

	private PreferencesUtil pref = null;
	/**
	 * Rules cached from the database or the server; isOpen only checks whether a given field name
	 * appears among them.
	 */
	private List<RulesVo> rules = new ArrayList<RulesVo>();
	private DBuserDao useDao = null;
	private DBBlackListDao blackListDao = null;
	private DBRulesDao ruleDao = null;

	/**
	 * Created in LoadData.onPreExecute and dismissed in its onPostExecute.
	 */
	private Dialog loadDlg;

	/**
	 * The bean must be a DepartmentVo, because initData casts it and reads its name for the title.
	 */
	public static Fragment newInstance(Serializable bean, boolean forward) {
		MemberFm f = new MemberFm();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_DATA_BEAN, bean);
		bundle.putBoolean(EXTERA_FORWARD, forward);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fm_member;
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
		mListView = (PinnedHeaderListView) v.findViewById(R.id.list);
		mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
		mLetterListView = (BladeView) v.findViewById(R.id.mLetterListView);
	}

	@Override
	public void initData() {
		super.initData();
		mTitleBar.showBack();
		// The flag is read before the adapter is built, since the adapter takes it in its
		// constructor.
		isForward = getArguments().getBoolean(EXTERA_FORWARD, false);
		pref = new PreferencesUtil(mActivity);
		department = (DepartmentVo) getArguments().getSerializable(EXTRA_DATA_BEAN);
		mTitleBar.setBackTitle(department.getName());
		mAdapter = new SearchMemberAdapter(mActivity, isForward);

		useDao = new DBuserDao(mContext);
		blackListDao = new DBBlackListDao(mActivity);
		ruleDao = new DBRulesDao(mContext);
		rules = ruleDao.getRules();

		// Rules come from the server only when online and nothing is cached. This task runs
		// alongside LoadData and does not block it.
		if (CommonUtils.isNetWorkConnected(mActivity)
				&& (rules == null || rules.size() == 0)) {
			new LoadRuleAsync().execute();
		}
		new LoadData().execute();
	}

	@Override
	public void initEvents() {
		super.initEvents();
		mAdapter.setClickListener(this);
		mListView.setOnScrollListener(mAdapter);
		mLetterListView
				.setOnItemClickListener(new BladeView.OnItemClickListener() {
					@Override
					public void onItemClick(String s) {
						if (s != null) {
							if (mAdapter.getList() != null
									&& mAdapter.getList().size() > 0) {
								// Maps the tapped letter to its section number, so "C" gives 3. A
								// -1 position from the indexer is skipped.
								int section = ALL_CHARACTER.indexOf(s);
								int position = mIndexer
										.getPositionForSection(section);
								if (position != -1) {
									mListView.setSelection(position);
								}
							}
						}
					}
				});
	}

	class LoadData extends AsyncTask<String, Void, List<UserVo>> {

		@Override
		protected void onPreExecute() {
			loadDlg = BuAlertDialog.builder(mActivity, "正在努力的获取数据");
			loadDlg.show();
		}

		@Override
		protected List<UserVo> doInBackground(String... params) {
			// Reading, sorting and indexing happen on the worker thread, so mIndexer and counts
			// are already set when onPostExecute hands them to the adapter.
			List<UserVo> users = useDao.getAllUserByDept(department);
			hanlderDatList(users);
			return users;
		}

		@Override
		protected void onPostExecute(List<UserVo> result) {
			super.onPostExecute(result);
			if(loadDlg!=null && loadDlg.isShowing())loadDlg.dismiss();
			if (result != null) {
				if (result.size() > 0) {
					// Rows are appended to the adapter's own list, and the indexer is set before
					// the list view gets the adapter.
					mAdapter.getList().addAll(result);
					mAdapter.setmIndexer(mIndexer);
					mListView.setAdapter(mAdapter);
				} else {
					showToast("暂无数据");
				}
			} else {
				showToast("获取数据失败");
			}
			// The server sync is skipped when the department is missing, the device is offline, or
			// contacts are already marked synced.
			boolean isSyncContacts = HXSDKHelper.getInstance().getModel()
					.isContactSynced();
			if (department == null
					|| !CommonUtils.isNetWorkConnected(mActivity) || isSyncContacts)
				return;
			new SyncData(department).execute();
		}
	}

	/**
	 * Fetches the server blacklist for one user and stores it locally. It only affects later
	 * checks, not the one that started it.
	 */
	class LoadBlackAsync extends AsyncTask<Void, Void, List<BlacklistVo>> {

		private UserVo user;

		public LoadBlackAsync(UserVo user) {
			this.user = user;
		}

		@Override
		protected List<BlacklistVo> doInBackground(Void... params) {
			LoginParser parser = new LoginParser();
			return parser.getBlackList(pref.getString("cus_user_id"),
					user.getUser_id());
		}

		@Override
		protected void onPostExecute(List<BlacklistVo> result) {
			if (result == null || result.size() <= 0)
				return;
			blackListDao.insertBlackLists(result);
		}
	}

	class LoadRuleAsync extends AsyncTask<Void, Void, List<RulesVo>> {

		@Override
		protected List<RulesVo> doInBackground(Void... params) {
			LoginParser parser = new LoginParser();
			return parser.getRules(pref.getString("cus_user_id"));
		}

		@Override
		protected void onPostExecute(List<RulesVo> result) {
			super.onPostExecute(result);
			// This task starts only when the cache was empty, so clearing the in-memory list drops
			// nothing loaded from the database. An empty server result leaves the rules empty and
			// writes nothing.
			if (rules == null)
				rules = new ArrayList<RulesVo>();
			rules.clear();
			if (result == null || result.size() <= 0)
				return;
			rules.addAll(result);
			ruleDao.insertRules(rules);
		}

	}

	/**
	 * Answers from the local blacklist table at once and starts a background refresh for the next
	 * tap. It returns true when any entry's tid matches the signed-in user_id, ignoring case.
	 */
	private boolean isInBlackList(UserVo user) {
		List<BlacklistVo> blackList = blackListDao
				.getBlackListByUesrId(user.getUser_id());
		new LoadBlackAsync(user).execute();
		boolean isInBlackList = false;
		if (blackList != null && blackList.size() > 0) {
			for (BlacklistVo bean : blackList) {
				if (bean.getTid().equalsIgnoreCase(pref.getString("user_id"))) {
					isInBlackList = true;
					break;
				}
			}
		}

		return isInBlackList;
	}

	/**
	 * Returns true when any rule's fields value equals the given name, ignoring case. A null or
	 * empty rules list gives false.
	 */
	private boolean isOpen(String field) {
		if (rules != null && rules.size() > 0) {
			for (RulesVo rule : rules) {
				if (rule.getFields().equalsIgnoreCase(field)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void handlerViewOnClick(View v) {
		super.handlerViewOnClick(v);
		// In each branch, the tapped view's tag holds the UserVo for that row.
		if (v.getId() == R.id.img_sms) {
			UserVo user = (UserVo) v.getTag();
			if (isInBlackList(user)) {
				showToast("抱歉，对方已将您加入黑名单，您无法发送消息");
				return;
			}
			// A user with permission "2" can be messaged only when a "mobile" rule is present.
			if (user.getUser_permission().equals("2") && !isOpen("mobile")) {
				showToast("您无权向" + user.getName() + "发送消息");
				return;
			}
			if (TextUtils.isEmpty(user.getMobile())) {
				showToast("电话号码不能为空");
				return;
			}
			// The smsto URI with ACTION_SENDTO opens an SMS composer addressed to the number.
			Uri smsToUri = Uri.parse("smsto:" + user.getMobile());
			Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
					smsToUri);
			mContext.startActivity(mIntent);
		} else if (v.getId() == R.id.img_tel) {
			UserVo user = (UserVo) v.getTag();
			if (isInBlackList(user)) {
				showToast("抱歉，对方已将您加入黑名单，您无法拨打电话");
				return;
			} else if (user.getUser_permission().equals("2")
					&& !isOpen("mobile")) {
				showToast("您无权拨打" + user.getName() + "的电话");
				return;
			}

			if (TextUtils.isEmpty(user.getMobile())) {
				showToast("电话号码不能为空");
				return;
			}
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + user.getMobile()));
			mContext.startActivity(intent);
		} else if (v.getId() == R.id.content_lay) {

			UserVo user = (UserVo) v.getTag();

			if (user != null) {
				// 表示不能给自己发消息
				if (user.getId().equals(pref.getString("hx_username"))) {

					showToast("抱歉，您不能给自己发消息");

				} else if (isInBlackList(user)) {
					showToast("抱歉，对方已将您加入黑名单，您无法发送消息");
				} else if (!isForward) {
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

	public class MyComparator implements Comparator<UserVo> {
		@Override
		public int compare(UserVo c1, UserVo c2) {
			// Plain string order by first char. '#' sorts before 'A', so the "#" group comes
			// first, matching section 0.
			return c1.getFirstChar().compareTo(c2.getFirstChar());
		}
	}

	/**
	 * The indexer is built from per-letter counts in section order, so the list must be sorted
	 * first to keep each letter's members together. For first chars A, A, C this gives counts[1]=2
	 * and counts[3]=1. An empty or null list leaves counts and mIndexer unchanged.
	 */
	private void hanlderDatList(List<UserVo> list) {
		if (list == null || list.size() <= 0)
			return;
		// 首字母不在字母表中的（数字、符号等）归入 "#" 一组，排在最前
		for (UserVo user : list) {
			if (ALL_CHARACTER.indexOf(user.getFirstChar()) < 0) {
				user.setFirstChar("#");
			}
		}
		Collections.sort(list, new MyComparator());
		counts = new int[sections.length];
		for (UserVo user : list) {
			String firstChar = user.getFirstChar();
			// Never -1 here, because the loop above turned every unknown first char into "#".
			int index = ALL_CHARACTER.indexOf(firstChar);
			counts[index]++;
		}
		mIndexer = new MySectionIndexer(sections, counts);
	}

	/**
	 * Overwrites the cached object in place, so the row already shown picks up server values
	 * without being replaced, and then saves it. Department ids are taken from getTempDeptIds.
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
		cacheUser.setUser_account_name(newUser.getUser_account_name());
		cacheUser.setUser_permission(newUser.getUser_permission());

		if (useDao != null) {
			useDao.instertUserVo(cacheUser);
		}
	}

	/**
	 * Linear search of the adapter list by user_id. It returns null when the user is absent or the
	 * list is null or empty.
	 */
	private UserVo getUserByUserId(String userid) {
		if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
			for (UserVo bean : mAdapter.getList()) {
				if (bean.getUser_id().equals(userid)) {
					return bean;
				}
			}
		}
		return null;
	}

	class SyncData extends AsyncTask<String, Void, List<UserVo>> {
		private DepartmentVo dept;

		SyncData(DepartmentVo dept) {
			this.dept = dept;
		}

		@Override
		protected List<UserVo> doInBackground(String... params) {
			DepartmentParser parser = new DepartmentParser();
			// The parser is given the fragment's handler.
			parser.setHandler(mHandler);
			return parser.getAllUserByDept(dept);
		}

		@Override
		protected void onPostExecute(List<UserVo> result) {
			super.onPostExecute(result);
			// The shown list changes only here, on the UI thread.
			if (result != null && result.size() > 0) {
				for (UserVo user : result) {
					UserVo cacheUser = getUserByUserId(user.getUser_id());
					if (cacheUser != null) {
						copyAndUpdateUser(user, cacheUser);
					} else {
						if (mAdapter != null) {
							mAdapter.getList().add(user);
							// Each new user triggers a full re-sort and re-index. With three new
							// users, the list is sorted three times.
							hanlderDatList(mAdapter.getList());
						}
						useDao.instertUserVo(user);
					}
				}
			}
			if (result != null && result.size() > 0) {
				if (mAdapter != null) {
					// 本地没有成员时列表还未设置适配器
					mAdapter.setmIndexer(mIndexer);
					// Needed when LoadData found no local members and so never set the adapter.
					if (mListView.getAdapter() == null) {
						mListView.setAdapter(mAdapter);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
