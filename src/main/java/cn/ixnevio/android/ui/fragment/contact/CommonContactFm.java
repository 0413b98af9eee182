/*
 * Shows the signed-in user's frequent contacts in a list grouped by first letter, with an A-Z side
 * bar that jumps to a letter's section. initData loads the contacts from local storage, sorts them
 * and builds the section indexer, and fetches permission rules from the server when none are
 * stored. Taps on a row's SMS, call or body views go through handlerViewOnClick, which checks the
 * blacklist, the permission rules and the phone number before acting. In forward mode, tapping a
 * contact returns its id to the calling activity instead of opening a chat.
 */
package cn.ixnevio.android.ui.fragment.contact;

import android.app.Activity;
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
import cn.ixnevio.android.handler.parser.LoginParser;
import cn.ixnevio.android.ui.activity.ChatSingleActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.ui.widgets.pinned.BladeView;
import cn.ixnevio.android.ui.widgets.pinned.MySectionIndexer;
import cn.ixnevio.android.ui.widgets.pinned.PinnedHeaderListView;
import cn.ixnevio.android.utils.CommonUtils;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.BlacklistVo;
import cn.ixnevio.android.vo.RulesVo;
import cn.ixnevio.android.vo.UserVo;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 常用联系人列表
 * 
 */
public class CommonContactFm extends BaseAbsFragment {


	private PinnedHeaderListView mListView;
	private TitleBar mTitleBar;
	private MySectionIndexer mIndexer;

	/**
	 * Side letter bar; its taps are turned into list positions through mIndexer in initEvents.
	 */
	private BladeView mLetterListView; // A-Z listview
	private SearchMemberAdapter mAdapter = null; // 适配器
	/**
	 * Holds the same letters in the same order as ALL_CHARACTER, so an index found in one names
	 * the same section in the other.
	 */
	private String[] sections = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	public static String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Number of contacts per section, indexed like sections; rebuilt on each call to
	 * hanlderDatList.
	 */
	private int[] counts;

	private PreferencesUtil pref = null;
	private DBuserDao useDao = null;
	private DBBlackListDao blackListDao = null;
	private DBRulesDao ruleDao = null;
	public static final String TAG = "CommonContactFm";
	
	
	/**
	 * 是否转发
	 */
	private boolean isForward = false;

	@Override
	public int getLayoutId() {
		return R.layout.fm_common_contact;
	}

	public static final String EXTERA_FORWARD = "forward";
	public static Fragment newInstance(boolean forward){
		CommonContactFm f = new CommonContactFm();
		Bundle bundle = new Bundle();
		bundle.putBoolean(EXTERA_FORWARD, forward);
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
		mTitleBar.setBackTitle("常用联系人");
		// Forward mode changes what a row tap does and is also handed to the adapter.
		isForward = getArguments().getBoolean(EXTERA_FORWARD, false);
		pref = new PreferencesUtil(mActivity);
		mAdapter = new SearchMemberAdapter(mActivity,isForward);
		useDao = new DBuserDao(mContext);
		List<UserVo> users = useDao.getCommonUsers(pref
				.getString("cus_user_id"));
		// With no contacts, the adapter is never attached and mIndexer stays null. The letter bar
		// handler checks the list is non-empty first, so it never reaches the null indexer.
		if (users != null && users.size() > 0) {
			// Must run before the indexer is passed to the adapter, because it sorts the list and
			// creates mIndexer.
			hanlderDatList(users);
			mAdapter.getList().addAll(users);
			mAdapter.setmIndexer(mIndexer);
			mListView.setAdapter(mAdapter);
		}
		blackListDao = new DBBlackListDao(mActivity);
		ruleDao = new DBRulesDao(mContext);
		rules = ruleDao.getRules();
		// Rules are fetched from the server only when online and when none are stored locally;
		// stored rules are used as they are.
		if (CommonUtils.isNetWorkConnected(mActivity)) {
			if (rules == null || rules.size() == 0) {
				new LoadRuleAsync().execute();
			}
		}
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
								// Maps the tapped letter to its section index, e.g. "B" gives 2. A
								// -1 position from the indexer is skipped, leaving the list where
								// it is.
								int section = ALL_CHARACTER.indexOf(s);
								int position = mIndexer.getPositionForSection(section);
								if (position != -1) {
									mListView.setSelection(position);
								}
							}
						}
					}
				});
	}

	/**
	 * Sorting by first letter keeps each section's users together, so the per-section counts map
	 * straight onto list positions. Example: first letters C, A, A sort to A, A, C, giving
	 * counts[1]=2 and counts[3]=1.
	 */
	private void hanlderDatList(List<UserVo> list) {
		if (list == null || list.size() <= 0)
			return;
		// 首字母不在字母表中的（数字、符号等）归入 "#" 一组，排在最前
		for (UserVo user : list) {
			// Lowercase letters are not in ALL_CHARACTER either, so they also go to "#".
			if (ALL_CHARACTER.indexOf(user.getFirstChar()) < 0) {
				user.setFirstChar("#");
			}
		}
		// The comparator orders by the first-char string, and "#" sorts before "A", so the "#"
		// group comes first, matching sections[0].
		Collections.sort(list, new MyComparator());
		counts = new int[sections.length];
		for (UserVo user : list) {
			// Every first char is now found in ALL_CHARACTER.
			String firstChar = user.getFirstChar();
			int index = ALL_CHARACTER.indexOf(firstChar);
			// The index is never negative here, because the loop above moved every unknown first
			// char to "#".
			counts[index]++;
		}

		// counts has one entry per letter in sections (27), as the indexer expects.
		mIndexer = new MySectionIndexer(sections, counts);
	}

	public class MyComparator implements Comparator<UserVo> {
		@Override
		public int compare(UserVo c1, UserVo c2) {
			return c1.getFirstChar().compareTo(c2.getFirstChar());
		}
	}
	
	
	
	/**
	 * Field names from the permission rules, read by isOpen; it is replaced from local storage in
	 * initData and refilled by LoadRuleAsync.
	 */
	private List<RulesVo> rules = new ArrayList<RulesVo>();
	
	/***
	 * 判断判断是否是黑名单
	 * 
	 * @param user
	 * @return
	 */
	private boolean isInBlackList(UserVo user) {
		boolean flag = false;
		// The answer comes from the locally stored blacklist; the background fetch started next
		// only refreshes that storage for later checks.
		List<BlacklistVo> blackList = blackListDao.getBlackListByUesrId(user
				.getUser_id());
		new LoadBlackAsync(user).execute();
		if (blackList != null && blackList.size() > 0) {
			for (BlacklistVo bean : blackList) {
				// The contact has blocked the current user when any entry's tid matches the stored
				// "user_id", ignoring case.
				if (bean.getTid().equalsIgnoreCase(
						pref.getString("user_id"))) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * Returns true when any rule's fields value equals field, ignoring case; a null or empty rule
	 * list gives false.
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
		// Each clickable view carries its UserVo as its tag, set by the adapter this fragment
		// listens to.
		if (v.getId() == R.id.img_sms) {
			UserVo user = (UserVo) v.getTag();
			if (isInBlackList(user)) {
				showToast("抱歉，对方已将您加入黑名单，您无法发送消息");
			} else {
				// Contacts with permission "2" can be reached only when the "mobile" rule is
				// present.
				if (user.getUser_permission().equals("2") && !isOpen("mobile")) {
					showToast("您无权向" + user.getName() + "发送消息");
				} else {
					if (TextUtils.isEmpty(user.getMobile())) {
						showToast("电话号码不能为空");
					} else {
						// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the
						// number, without sending anything.
						Uri smsToUri = Uri.parse("smsto:"
								+ user.getMobile() + "");
						Intent mIntent = new Intent(Intent.ACTION_SENDTO,
								smsToUri);
						mContext.startActivity(mIntent);
					}
				}
			}
		} else if (v.getId() == R.id.img_tel) {
			UserVo user = (UserVo) v.getTag();
			if (isInBlackList(user)) {
				showToast("抱歉，对方已将您加入黑名单，您无法拨打电话");
			} else {
				if (user.getUser_permission().equals("2") && !isOpen("mobile")) {
					showToast("您无权拨打" + user.getName() + "的电话");
				} else {
					if (TextUtils.isEmpty(user.getMobile())) {
						showToast("电话号码不能为空");
					} else {
						// ACTION_DIAL only fills in the dialer; the user still places the call.
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:"
								+ user.getMobile()));
						mContext.startActivity(intent);
					}
				}
			}
		}else if (v.getId() ==R.id.content_lay) {
			UserVo user = (UserVo) v.getTag();
			if (user != null) {
				// Compares the contact's id with the stored "hx_username", so a user cannot open a
				// chat with themselves.
				if (user.getId().equals(
				 pref.getString("hx_username"))) {
				 showToast("抱歉，您不能给自己发消息");
				 }else if (isInBlackList(user)) {
					 showToast("抱歉，对方已将您加入黑名单，您无法发送消息");
				 } else {
					 if (!isForward) {
							Intent intent = new Intent(getActivity(),
									ChatSingleActivity.class);
							intent.putExtra("chatType", 1);
							intent.putExtra("userid", user.getId());
							startActivity(intent);
						}else{
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("userId",user.getId());
							intent.putExtras(bundle);
							// The caller receives the chosen contact under "userId".
							mActivity.setResult(Activity.RESULT_OK,intent);
							mActivity.finish();
						}
				 }
			}
		}
	}

	/**
	 * Downloads the blacklist for one contact on a background thread and stores it locally when
	 * the list is not empty.
	 */
	class LoadBlackAsync extends AsyncTask<Void, Void, List<BlacklistVo>> {
		private UserVo user;

		public LoadBlackAsync(UserVo user) {
			this.user = user;
		}

		@Override
		protected List<BlacklistVo> doInBackground(Void... arg0) {
			LoginParser parser = new LoginParser();
			return parser.getBlackList(
					pref.getString("cus_user_id"),
					user.getUser_id());
		}

		@Override
		protected void onPostExecute(List<BlacklistVo> result) {
			if (result != null && result.size() > 0) {
				blackListDao.insertBlackLists(result);
			}
		}
	}

	/**
	 * Downloads the permission rules on a background thread, then replaces the in-memory list with
	 * them.
	 */
	class LoadRuleAsync extends AsyncTask<Void, Void, List<RulesVo>> {

		@Override
		protected List<RulesVo> doInBackground(Void... arg0) {
			LoginParser parser = new LoginParser();
			return parser.getRules(pref.getString("cus_user_id"));
		}

		@Override
		protected void onPostExecute(List<RulesVo> result) {
			super.onPostExecute(result);
			// 本地规则为空时也会启动此任务
			if (rules == null) {
				rules = new ArrayList<RulesVo>();
			}
			// Clearing before adding keeps the list from collecting duplicates; a null result
			// leaves it empty.
			rules.clear();
			if (result != null) {
				rules.addAll(result);
			}
			if (result != null && result.size() > 0) {
				// Only a non-empty result is written to local storage, so an empty reply leaves
				// the stored rules as they were.
				ruleDao.insertRules(rules);
			}
		}
	}
	

	
	
	
}
