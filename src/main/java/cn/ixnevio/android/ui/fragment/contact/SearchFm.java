/*
 * Searches the local user store as the user types and shows the matches in a list grouped under
 * letter headers, with a letter bar for jumping between groups. Each text change goes through
 * handlerSearch to a LoadData task. That task queries DBuserDao, sorts the rows and builds a
 * MySectionIndexer on a background thread, then hands the rows and the indexer to the adapter on
 * the main thread. Row taps come back through handlerViewOnClick, which checks a locally stored
 * blacklist and the permission rules held in rules before texting, dialing or opening a chat.
 * LoadRuleAsync and LoadBlackAsync fetch rules and blacklist entries from the server and write
 * them to their DAOs for later checks.
 */
package cn.ixnevio.android.ui.fragment.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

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
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.BlacklistVo;
import cn.ixnevio.android.vo.RulesVo;
import cn.ixnevio.android.vo.UserVo;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 搜索用户
 */
public class SearchFm extends BaseAbsFragment {
	public static final String TAG = "SearchFm";
	/**
	 * ALL_CHARACTER and sections must list the same letters in the same order. The index found
	 * here is used both as an index into counts (sized from sections) and as the section number
	 * passed to mIndexer. For example, "F" is at 6 in both.
	 */
	public static String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private TitleBar mTitleBar;
	private SearchMemberAdapter mAdapter = null;
	private PinnedHeaderListView mListView;
	private EditText search_edit;
	private ImageView img_close;
	private PreferencesUtil pref = null;
	private DBuserDao useDao = null;

	private String[] sections = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	// 字符索引
	private BladeView mLetterListView;
	// 索引
	private MySectionIndexer mIndexer;
	/**
	 * Row count per section, in the same length and order as sections; it is rebuilt by each
	 * search that returns rows and passed to the new indexer.
	 */
	private int[] counts;
	/**
	 * Read and written only on the main thread, in handlerSearch, onPreExecute and onPostExecute,
	 * so it needs no locking.
	 */
	private boolean isSearch = false;
	/**
	 * Filled from DBRulesDao in initData and refilled by LoadRuleAsync; isOpen reads it, and a
	 * null or empty list makes isOpen return false.
	 */
	private List<RulesVo> rules = new ArrayList<RulesVo>();
	private DBBlackListDao blackListDao= null;
	private DBRulesDao ruleDao = null;
	/**
	 * 实例搜索的Fragment
	 */
	public static Fragment newInstance() {
		return new SearchFm();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fm_contacts_search;
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void initView(View v) {
		super.initView(v);
		mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
		img_close = (ImageView) v.findViewById(R.id.img_close);
		search_edit = (EditText) v.findViewById(R.id.search_edit);
		mListView = (PinnedHeaderListView) v.findViewById(R.id.list);
		mLetterListView = (BladeView) v.findViewById(R.id.mLetterListView);
	}

	@Override
	public void initData() {
		super.initData();
		mTitleBar.showBack();
		mTitleBar.setBackTitle("搜索");
		pref = new PreferencesUtil(mActivity);
		mAdapter = new SearchMemberAdapter(mActivity, false);
		useDao = new DBuserDao(mContext);
		// Keeps the soft keyboard shown when the screen opens and pans the window instead of
		// resizing it, so the search field stays in view.
		mActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		blackListDao = new DBBlackListDao(mActivity);
		ruleDao = new DBRulesDao(mContext);
		// Locally stored rules are used as they are; the server is asked only when the device is
		// online and nothing is stored yet.
		rules = ruleDao.getRules();
		//加载权限
		if(CommonUtils.isNetWorkConnected(mActivity)&&(rules==null||rules.size()==0)){
			new LoadRuleAsync().execute();	
		}
	}

	@Override
	public void initEvents() {
		super.initEvents();
		img_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search_edit.setText("");
			}
		});

		// The fragment is registered as the adapter's click listener, and handlerViewOnClick below
		// tells the row buttons apart by view id.
		mAdapter.setClickListener(this);
		mListView.setOnScrollListener(mAdapter);

		mLetterListView
				.setOnItemClickListener(new BladeView.OnItemClickListener() {
					@Override
					public void onItemClick(String s) {
						// Jumping needs both rows and an indexer, and mIndexer is only built by a
						// search that returned rows, so an empty list skips the lookup; if the
						// indexer answers -1 for the letter, the list is not moved.
						if (s != null) {
							if (mAdapter.getList() != null)
								if (mAdapter.getList().size() > 0) {
									int section = ALL_CHARACTER
											.indexOf(s);
									int position = mIndexer
											.getPositionForSection(section);
									if (position != -1) {
										mListView.setSelection(position);
									}
								}
						}
					}
				});

		search_edit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button is shown only while there is text; clearing the text still runs
				// a search, with an empty query.
				if (s.length() > 0) {
					img_close.setVisibility(View.VISIBLE);
					handlerSearch(s.toString());
				} else {
					img_close.setVisibility(View.INVISIBLE);
					handlerSearch("");
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

	}
	
	/**
	 * 判断对方是否将你加入到了黑名单
	 */
	private boolean isInBlackList(UserVo user){
		// The answer comes only from the local blacklist table: it is true when any stored entry
		// for this user has a tid equal, ignoring case, to the signed-in user_id preference.
		// LoadBlackAsync is started at the same moment to refresh that table from the server, so
		// its result can only affect later checks, not this one.
		boolean isInblackList = false;
		List<BlacklistVo> listBlack =  blackListDao.getBlackListByUesrId(user.getUser_id());
		new LoadBlackAsync(user).execute();
		if(listBlack!=null&&listBlack.size()>0){
			for(BlacklistVo vo:listBlack){
				if(vo.getTid().equalsIgnoreCase(pref.getString("user_id"))){
					isInblackList=true;
					break;
				}
			}
		}
		return isInblackList;
	}
	
	/**
	 * True when any loaded rule's fields value equals field, ignoring case; with no rules loaded
	 * it is false, so a user whose permission is "2" is then refused texting and calling.
	 */
	private boolean isOpen(String field){
		if(rules!=null&&rules.size()>0){
		for(RulesVo vo:rules){
			if(vo.getFields().equalsIgnoreCase(field)){
				return true;
			}
		  }
		}
		return false;
	}

	@Override
	public void handlerViewOnClick(View v) {
		super.handlerViewOnClick(v);
		// Each branch reads its UserVo from the tapped view's tag. The checks run in a fixed
		// order: the blacklist first, then the permission rule, then an empty mobile number, and
		// only then is an intent built.
		if (v.getId() == R.id.img_sms) {
			UserVo user = (UserVo) v.getTag();
			if(isInBlackList(user)){
				showToast("抱歉，对方已将您加入黑名单，您无法发送消息");
			}else{
				if(user.getUser_permission().equals("2")&&isOpen("mobile")==false){
					//如果不是好友并且无发送短信权限则返回
					showToast("您无权向"+user.getName()+"发送消息");
				}else{
					if(TextUtils.isEmpty(user.getMobile())){
						showToast("电话号码不能为空");
					}else{
						// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the
						// number; nothing is sent until the user sends it there.
						Uri smsToUri = Uri.parse("smsto:"+user.getMobile());  
		                Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
		                mContext.startActivity(mIntent);
					}
				}
			}
			
		}else if(v.getId()==R.id.img_tel){
			UserVo user = (UserVo) v.getTag();
			if(isInBlackList(user)){
				showToast("抱歉，对方已将您加入黑名单，您无法拨打电话");
			}else{
				if(user.getUser_permission().equals("2")&&isOpen("mobile")==false){
					//如果不是好友并且无拨打电话权限则返回
					showToast("您无权拨打"+user.getName()+"的电话");
				}else{
					if(TextUtils.isEmpty(user.getMobile())){
						showToast("电话号码不能为空");
					}else{
						 // ACTION_DIAL only fills the dialer with the number; the user still
						 // places the call.
						 Intent intent = new Intent(Intent.ACTION_DIAL);      
					     intent.setData(Uri.parse("tel:"+user.getMobile()));
					     mContext.startActivity(intent);
					}
				}
			}	
		}else if(v.getId()==R.id.content_lay){
			UserVo user = (UserVo) v.getTag();
			if (user != null) {
				// Compares the row's id with the hx_username preference; this same id is passed
				// below as userid when the chat screen is opened.
				if (user.getId().equals(pref.getString("hx_username"))) {
					showToast("抱歉，您不能给自己发消息");
				} else {
					if(isInBlackList(user)){
						showToast("抱歉，对方已将您加入黑名单，您无法发送消息");
					}else{
						Intent intent = new Intent(getActivity(),
								ChatSingleActivity.class);
						intent.putExtra("chatType", 1);
						intent.putExtra("userid", user.getId());
						startActivity(intent);
					}
				}
			}
		}
	};

	/**
	 * 搜索用户
	 */
	protected void handlerSearch(String toString) {
		// isSearch is set in onPreExecute and cleared in onPostExecute. Text changes made while a
		// search runs start no second search; onPostExecute searches again for the latest text.
		if (!isSearch) {
			new LoadData().execute(toString);
		}

	}

	/**
	 * Uses matches, so the whole string must be digits: "138" gives true and "13a" gives false.
	 * The empty string also gives true, since [0-9]* allows zero digits.
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * Sorting must come before building the indexer so each letter's rows are contiguous for its
	 * offsets. A getFirstChar that is not in ALL_CHARACTER becomes "#". For example, first chars
	 * A,A,C give counts[1]=2 and counts[3]=1. This runs inside doInBackground, so mIndexer is
	 * replaced off the main thread.
	 */
	private void hanlderDatList(List<UserVo> list) {
		if (list != null && list.size() > 0) {
			// 首字母不在字母表中的（数字、符号等）归入 "#" 一组，排在最前
			for (UserVo user : list) {
				if (ALL_CHARACTER.indexOf(user.getFirstChar()) < 0) {
					user.setFirstChar("#");
				}
			}
			Collections.sort(list, new MyComparator());// 按首字母排序
			counts = new int[sections.length];
			// 统计每个分类的条目数
			for (UserVo mo : list) {
				String sortStr = mo.getFirstChar();
				int index = ALL_CHARACTER.indexOf(sortStr);
				counts[index]++;
			}
			mIndexer = new MySectionIndexer(sections, counts);
		}
	}
	/**
	 * One search run; query keeps the text it was started with so onPostExecute can tell whether
	 * the field changed in the meantime.
	 */
	class LoadData extends AsyncTask<String, Void, List<UserVo>> {
		private String query;

		@Override
		protected void onPreExecute() {
			isSearch = true;
		}

		@Override
		protected List<UserVo> doInBackground(String... params) {
			query = params[0];
			List<UserVo> listVo = null;
				// When StringUtils.isEmpety is true the query goes to searchUsers. Otherwise text
				// that is all digits goes to searchUsersByPhone and any other text goes to
				// searchUsers, each scoped by the cus_user_id preference.
				if (StringUtils.isEmpety(params[0])) {
					listVo = useDao.searchUsers(pref.getString("cus_user_id"),
							params[0]);
				} else {
					if (isNumeric(params[0])) {
						listVo = useDao.searchUsersByPhone(pref.getString("cus_user_id"),
								params[0]);
					} else {
						listVo = useDao.searchUsers(pref.getString("cus_user_id"),
								params[0]);
					}
				}
				// hanlderDatList sorts listVo in place and builds mIndexer from it, so the
				// returned list is already in section order.
				hanlderDatList(listVo);
				
			
			return listVo;
		}

		@Override
		protected void onPostExecute(List<UserVo> result) {
			super.onPostExecute(result);
			isSearch = false;
			// A null or empty result leaves the adapter's previous rows and indexer in place.
			// Otherwise the adapter receives the indexer built for these same rows before it is
			// set on the list.
			if (result != null && result.size() > 0) {
				mAdapter.getList().clear();
				mAdapter.getList().addAll(result);
				mAdapter.setmIndexer(mIndexer);
				mListView.setAdapter(mAdapter);
			}
			// the text changed while this search ran
			String text = search_edit.getText().toString();
			// For example, if "ab" is typed while a search for "a" runs, query is "a" and the text
			// is "ab", so a new search for "ab" starts here.
			if (!text.equals(query)) {
				handlerSearch(text);
			}
		}
	}

	/**
	 * Fetches the rules for the cus_user_id preference on a background thread. onPostExecute then
	 * replaces the contents of rules on the main thread and stores them through ruleDao only when
	 * the server returned at least one rule; a null result leaves rules empty.
	 */
	class LoadRuleAsync extends AsyncTask<Void, Void, List<RulesVo>> {
		@Override
		protected List<RulesVo> doInBackground(Void... params) {
			LoginParser parser = new LoginParser();
			return parser.getRules(pref.getString("cus_user_id"));
		}
		protected void onPostExecute(List<RulesVo> result) {
			super.onPostExecute(result);
			if (rules == null) {
				rules = new ArrayList<RulesVo>();
			}
			rules.clear();
			if(result!=null&&result.size()>0){
				rules.addAll(result);
				ruleDao.insertRules(rules);
			}
		}
		
	}
	
	/**
	 * Fetches from the server the blacklist entries for the pair made of the cus_user_id
	 * preference and this user. Any entries it gets are stored in the local table that
	 * isInBlackList reads; a null or empty result writes nothing.
	 */
	class LoadBlackAsync extends AsyncTask<Void, Void, List<BlacklistVo>> {
		private UserVo user;
		public LoadBlackAsync(UserVo user){
			this.user = user;
		}
		protected List<BlacklistVo> doInBackground(Void... params) {
			LoginParser parser = new LoginParser();
			return parser.getBlackList(pref.getString("cus_user_id"),user.getUser_id());
		}
		protected void onPostExecute(List<BlacklistVo> result) {
			super.onPostExecute(result);
			if(result!=null&&result.size()>0){
			if (result != null && result.size() > 0) {
				//写入数据库
				blackListDao.insertBlackLists(result);
			  }
			}
			
		}
		
	}
	/**
	 * 排序
	 */
	public class MyComparator implements Comparator<UserVo> {
		/**
		 * Orders by firstChar in String's natural order, so "#", which has a lower code than the
		 * capital letters, comes before A to Z. Collections.sort is stable, so rows that share a
		 * letter keep the order the DAO returned.
		 */
		public int compare(UserVo c1, UserVo c2) {
			return c1.getFirstChar().compareTo(c2.getFirstChar());
		}
	}

}
