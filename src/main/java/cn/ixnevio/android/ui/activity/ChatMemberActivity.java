/*
 * Lets the user pick contacts from a list grouped by first letter, either to start a chat or to
 * add people to an existing group, depending on the type extra. initData reads the extras and
 * starts LoadData, which fetches users from the local DAO, sorts them by first character and
 * builds mIndexer from per-section counts; onPostExecute copies them into mList and the adapter.
 * Each tap toggles a user's checked flag and keeps checkedList in step with a row of avatar
 * buttons inside h_scroll. The title bar's confirm button then opens a one-to-one chat for one
 * pick, creates a private group for several, or invites the picks into group_id in add-member
 * mode. The search box filters mList by mobile digits or by name and sends the result through the
 * same sort-and-index path.
 */
package cn.ixnevio.android.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.ChatMemberAdapter;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.CustomImageButton;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.ui.widgets.pinned.BladeView;
import cn.ixnevio.android.ui.widgets.pinned.MySectionIndexer;
import cn.ixnevio.android.ui.widgets.pinned.PinnedHeaderListView;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.UserVo;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 选择联系人
 */
public class ChatMemberActivity extends BaseAbsActivity implements AdapterView.OnItemClickListener {
	
	public static final String TAG = "ChatMemberActivity";
	
	/**
	 * Must stay in step with sections: a letter's index here is used as its section index and as
	 * its slot in counts. Both hold "#" and the 26 letters in the same order.
	 */
	public static String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Number of users per section, in the order of sections; hanlderDatList replaces it for every
	 * non-empty list it processes.
	 */
	private int[] counts;
	private TitleBar mTitleBar;
	private PinnedHeaderListView mListView;
	private BladeView mLetterListView;
	private ChatMemberAdapter mAdapter = null;
	/**
	 * Maps sections to list positions. It stays null until hanlderDatList gets a non-empty list,
	 * and an empty search result leaves the previous indexer in place.
	 */
	private MySectionIndexer mIndexer;
	private String[] sections = new String[] {"#","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	private PreferencesUtil pref = null;
	public static final int REQUEST_CODE_MY_GROUP = 1121;
	private LayoutInflater mInflater = null;
	private LinearLayout checked_lay = null;
	/**
	 * Users picked so far, in tap order. The children of checked_lay follow the same order, and
	 * its size drives the confirm label and the avatar row width.
	 */
	private List<UserVo> checkedList = new ArrayList<UserVo>();
	/**
	 * Full user list loaded once by LoadData; searches build filtered copies from it rather than
	 * removing entries.
	 */
	private List<UserVo> mList = new ArrayList<UserVo>();
	/**
	 * Ids of existing group members, read from EXTRA_MEMBERS and checked by existMember before a
	 * pick is accepted in add-member mode.
	 */
	private List<String> members = new ArrayList<String>();
	private String type = "create";
	private HorizontalScrollView h_scroll;
	private View my_group;
	public static final String EXTRA_TYPE = "teyp";
	public static final String EXTRA_MEMBERS = "extra_members";
	public static final String TYPE_CREATE = "create";
	public static final String TYPE_ADD_MEMBER = "add_member";
	public static final String EXTRA_GROUP_ID = "group_id";
	private ImageView img_search;
	private EditText search_edit;
	private ImageView img_close;
	private DBuserDao useDao = null;
	/**
	 * The logged-in user, looked up by the stored hx_username. It cannot be picked, and it is put
	 * first when a group is created.
	 */
	private UserVo curUser = null;
	private EMGroup group = null;
	private String group_id = "";
	/**
	 * Shared progress dialog: LoadData, group creation and member invitation each replace it with
	 * a new one and dismiss it when they finish.
	 */
	private Dialog loadDlg;
	@Override
	public int getLayoutResID() {
		return R.layout.activity_chat_member;
	}

	@Override
	public void initView() {
		super.initView();
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mListView = (PinnedHeaderListView) findViewById(R.id.list);
		mLetterListView = (BladeView) findViewById(R.id.mLetterListView);
		checked_lay = (LinearLayout) findViewById(R.id.checked_lay);
		img_search = (ImageView) findViewById(R.id.img_search);
		h_scroll = (HorizontalScrollView) findViewById(R.id.h_scroll);
		my_group = findViewById(R.id.my_group);
		img_close = (ImageView) findViewById(R.id.img_close);
		search_edit = (EditText) findViewById(R.id.search_edit);
	}
	
	@Override
	public void initData() {
		super.initData();
		pref = new PreferencesUtil(this);
		useDao = new DBuserDao(this);
		mAdapter = new ChatMemberAdapter(this);
		mInflater = LayoutInflater.from(this);
		curUser = useDao.getUserVoByID(pref.getString("hx_username"));
		mTitleBar.showBack();
		mTitleBar.showOpt();
		mTitleBar.setOptBg(R.drawable.btn_bg);
		mTitleBar.setOptText("确定");
		mTitleBar.setOptTextSize(13);
		mTitleBar.setOptTextColor(R.color.gray_999999);
		// Without extras the defaults stay: create mode and an empty group id.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			 type = bundle.getString(EXTRA_TYPE,TYPE_CREATE);
			 members = bundle.getStringArrayList(EXTRA_MEMBERS);
			 group_id = bundle.getString(EXTRA_GROUP_ID);
		}
		if(type.equals("add_member")) {
			group = EMGroupManager.getInstance().getGroup(group_id);
		}
		if(type.equals("create")) {
			my_group.setVisibility(View.VISIBLE);
			mTitleBar.setBackTitle("发起聊天");
		} else {
			my_group.setVisibility(View.GONE);
			mTitleBar.setBackTitle("添加成员");
		}
		// The list and letter bar stay empty until onPostExecute fills the adapter.
		new LoadData().execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void initEvent() {
		super.initEvent();
		mListView.setOnScrollListener(mAdapter);
		img_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged, which restores the full list.
				search_edit.setText("");
			}
		});
		/*
		 * 选择群组
		 */
		my_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatMemberActivity.this,CommonsActivity.class);
				Bundle bu = new Bundle();
				bu.putString("tag", "GroupFm");
				intent.putExtras(bu);
				// A RESULT_OK back from the group picker also closes this screen; see
				// onActivityResult.
				startActivityForResult(intent, REQUEST_CODE_MY_GROUP);
			}
		});

		mLetterListView.setOnItemClickListener(new BladeView.OnItemClickListener() {
			@Override
			public void onItemClick(String s) {
				if (s != null && mAdapter != null && mAdapter.getList().size() > 0) {
					// The letter's index in ALL_CHARACTER doubles as its section index, so "B"
					// gives 2, which mIndexer turns into the first row of that section. A position
					// of -1 leaves the list where it is.
					int section = ALL_CHARACTER.indexOf(s);
					int position = mIndexer.getPositionForSection(section);
					if (position != -1) {
						mListView.setSelection(position);
					}
				}
			}
		});
		mListView.setOnItemClickListener(this);
		mTitleBar.setOnOptClickListener(new TitleBar.OnOptClickListener() {
			@Override
			public void onClick(View view) {
				// Confirm does nothing when nothing is picked. In create mode one pick opens a
				// one-to-one chat and two or more create a group; in add-member mode all picks are
				// invited.
				if(checkedList.size() > 0) {
					if(type.equals("create")) {
						if(checkedList.size() == 1) {
							Intent intent = new Intent(ChatMemberActivity.this,ChatSingleActivity.class);
							intent.putExtra("chatType", 1);
							intent.putExtra("userid", checkedList.get(0).getId());
							startActivity(intent);
							finish();
						} else {
							handlerCreateGroup();
						}
					} else {
						handlerAddMember();
					}
				}
			}
		});
		search_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An emptied box passes an empty string, which handlerSearch treats as show
				// everyone.
				if(s.length() > 0) {
					img_close.setVisibility(View.VISIBLE);
					handlerSearch(s.toString());
				} else {
					img_close.setVisibility(View.INVISIBLE);
					handlerSearch("");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	
	
	/**
	 * Sends the invite off the UI thread and reports back through runOnUiThread. On success it
	 * returns RESULT_OK to the caller and finishes.
	 */
	private void handlerAddMember() {
		loadDlg = BuAlertDialog.builder(this,"正在添加成员");
		loadDlg.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String[] members = new String[checkedList.size()];
					if(checkedList.size() > 0) {
						for(int i = 0;i< checkedList.size();i++) {
							UserVo user =  checkedList.get(i);
							members[i] = user.getId();
						}
					}
					EMGroupManager.getInstance().inviteUser(group_id,members,"");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadDlg.dismiss();
							setResult(RESULT_OK);
							finish();
						}
					});
					
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadDlg.dismiss();
							// Shows the group-creation failure text followed by the SDK message;
							// the screen stays open with the picks intact.
							showToast(getString(R.string.Failed_to_create_groups)+ e.getLocalizedMessage());
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_MY_GROUP && resultCode == RESULT_OK) {
			finish();
		}
	}

	/*
	 * 发起讨论组
	 */
	protected void handlerCreateGroup() {
		// Creates the group on a worker thread. curUser is inserted first in checkedList, so both
		// the member ids and the group name include them. The name is every member's name joined
		// with commas, for example Me,Ann,Bob.
		loadDlg = BuAlertDialog.builder(this,"正在发起群聊");
		loadDlg.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					checkedList.add(0,curUser);
					String[] allMemeners = new String[checkedList.size()];
					StringBuilder sb = new StringBuilder();
					for(int i = 0;i<checkedList.size();i++) {
						UserVo user = checkedList.get(i);
						allMemeners[i] = user.getId();
						sb.append(user.getName());
						if(i != checkedList.size() - 1){
						   sb.append(",");
						}
					}
					// Arguments are the joined names as the group name, an empty description, all
					// ids as members, true to let members invite others, and 200 as the member
					// limit.
					final EMGroup group = EMGroupManager.getInstance().createPrivateGroup(sb.toString(),"",allMemeners,true,200); 
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadDlg.dismiss();
							Intent intent = new Intent(ChatMemberActivity.this,ChatGroupActivity.class);
							intent.putExtra("chatType", 2);
							intent.putExtra("groupid", group.getGroupId());
							startActivity(intent);
							finish();
						}
					});
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Takes back the curUser inserted at index 0, so a retry does not add
							// it twice.
							checkedList.remove(0);
							loadDlg.dismiss();
							showToast(getString(R.string.Failed_to_create_groups)+ e.getLocalizedMessage());
						}
					});
				}
			}
		}).start();
	}
	
	/*
	 * 搜索
	 */
	private void handlerSearch(String name) {
		// Empty text re-sorts and re-indexes mList and shows every user. Text made only of digits
		// is matched against mobile numbers, so 138 keeps users whose mobile contains 138. Any
		// other text is matched against names. Both checks are plain case-sensitive substring
		// tests.
		if(StringUtils.isEmpety(name)) {
			hanlderDatList(mList);
			handlerRefresh(mList);
		} else {
			if(isNumeric(name)) {
				List<UserVo> tempList = new ArrayList<UserVo>();
				if(mList != null && mList.size() > 0) {
					for(UserVo user : mList) {
						if(user.getMobile().contains(name)) {
							tempList.add(user);
						}
					}
				}
				// Each filtered list gets its own sort and indexer so section jumps match the
				// visible rows; an empty result skips that step and keeps the old indexer.
				hanlderDatList(tempList);
				handlerRefresh(tempList);
			} else {
				List<UserVo> tempList = new ArrayList<UserVo>();
				if(mList != null && mList.size() > 0) {
					for(UserVo user : mList) {
						if(user.getName().contains(name)) {
							tempList.add(user);
						}
					}
				}
				hanlderDatList(tempList);
				handlerRefresh(tempList);
			}
		}
	}
	
	/**
	 * True when every character is an ASCII digit. The empty string also matches, but
	 * handlerSearch handles empty text before it calls this.
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*"); 
		return pattern.matcher(str).matches();
	}
	
	/**
	 * Replaces the adapter's rows with the given list, hands it the current mIndexer and
	 * reattaches it to the list view.
	 */
	private void handlerRefresh(List<UserVo> list) {
		mAdapter.getList().clear();
		mAdapter.getList().addAll(list);
		mAdapter.setmIndexer(mIndexer);
		mListView.setAdapter(mAdapter);
		
	}

	/**
	 * Loads users for the stored cus_user_id. The query, sort and indexing run in doInBackground;
	 * the list, adapter and DAO write run in onPostExecute on the UI thread.
	 */
	class LoadData extends AsyncTask<String, Void, List<UserVo>> {
		@Override
		protected void onPreExecute() {
			loadDlg = BuAlertDialog.builder(ChatMemberActivity.this,"正在加载");
			loadDlg.show();
		}
		@Override
		protected List<UserVo> doInBackground(String... params) {
			List<UserVo> users = useDao.getAllUsers(pref.getString("cus_user_id"));
			hanlderDatList(users);
			return users;
		}
		@Override
		protected void onPostExecute(List<UserVo> result) {
			super.onPostExecute(result);
			if(loadDlg != null && loadDlg.isShowing()) {
				loadDlg.dismiss();
			}
			if(result != null && result.size() > 0) {
				mList.addAll(result);
				mAdapter.getList().addAll(result);
				mAdapter.setmIndexer(mIndexer);
				mListView.setAdapter(mAdapter);
				// The loaded users are written back through the DAO only after they have been
				// shown.
				useDao.instertUserVos(result);
			} else {
				// A null result and an empty result both show the failure toast.
				showToast("获取数据失败");
			}
		}
	}
	
	/**
	 * Sorts the list in place and rebuilds counts and mIndexer; a null or empty list leaves both
	 * untouched.
	 */
	private void hanlderDatList(List<UserVo> list) {
		if(list != null && list.size() > 0){
			// Sorting by first letter keeps each section's users next to each other.
			// MySectionIndexer relies on that, because it only receives per-section counts. For
			// example, counts A=2, B=1 put section B at position 2.
			// 首字母不在字母表中的（数字、符号等）归入 "#" 一组，排在最前
			for (UserVo user : list) {
				if (ALL_CHARACTER.indexOf(user.getFirstChar()) < 0) {
					user.setFirstChar("#");
				}
			}
			// The sort compares whole firstChar strings, and "#" sorts before "A", which matches
			// its slot 0 in sections.
			Collections.sort(list,new MyComparator());
			counts = new int[sections.length];
			for (UserVo user : list) {
				String firstChar = user.getFirstChar();
				// After the loop above, indexOf finds each firstChar, so index is at least 0.
				int index = ALL_CHARACTER.indexOf(firstChar);
				counts[index]++;
			}
			mIndexer = new MySectionIndexer(sections, counts);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserVo user = (UserVo) mListView.getItemAtPosition(position);
		if(user.isChecked()) {//已选
			user.setChecked(false);
			if(checkedList.contains(user)) {
				checkedList.remove(user);
				removeAvatar(user);
			}
		} else {
			if(user.getId().equals(curUser.getId())) {//不能选自己
				showToast("您不能选择给自己发消息");
				return;
			}
			if(!checkedList.contains(user)) {
				if(type.equals("create")) {//未选
					 checkedList.add(user);
					 addAvatar(user);
					 user.setChecked(true);
				} else {
					if(existMember(user)) {//已经存在成员
						showToast("抱歉，您选择的人已存在");
					} else {
						checkedList.add(user);
						addAvatar(user);
						user.setChecked(true);
					}
				}
				
			}
		}
		if(checkedList.size() == 0) {
			mTitleBar.setOptTextColor(R.color.gray_999999);
			mTitleBar.setOptText("确定");
			img_search.setVisibility(View.VISIBLE);
		} else {
			mTitleBar.setOptTextColor(R.color.white);
			mTitleBar.setOptText("确定("+checkedList.size()+")");
			img_search.setVisibility(View.GONE);
		}
		// Redraws the rows so their checked state matches the toggled flags.
		mAdapter.notifyDataSetChanged();	
	}

	/**
	 * Linear scan of the passed-in member ids for the user's id.
	 */
	private boolean existMember(UserVo user) {
		for(String username : members) {
			if(username.equals(user.getId())) {
				return true;
			}
		}
		return false;
	}

	/*
	 * 选中新增
	 */
	private void addAvatar(UserVo user) {
		// Appends a 40dp button showing the user's name, tagged with the UserVo so getAvatarIndex
		// can find it later. While checked_lay measures 350 px or less, h_scroll is set to 40dp
		// per pick, so three picks give three times dip2px(40). Past that its width is pinned to
		// its current measured width, and the row scrolls instead.
		CustomImageButton img = new CustomImageButton(this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(StringUtils.dip2px(this, 40),StringUtils.dip2px(this, 40));
		img.setTag(user);
		img.setImageResource(R.drawable.chat_user_bg);
		img.setLayoutParams(params);
		img.setText(user.getName());
		img.setBackgroundResource(getResources().getColor(R.color.transparent));
		img.setTextSize(20);
		img.setColor(getResources().getColor(R.color.white));
		checked_lay.addView(img);
		// The measured width comes from the last layout pass, so it does not yet count the button
		// just added.
		if(checked_lay.getMeasuredWidth() <= 350) {
			LinearLayout.LayoutParams lp  = (LinearLayout.LayoutParams) h_scroll.getLayoutParams();
			lp.width=StringUtils.dip2px(this, 40) * checkedList.size();
			h_scroll.setLayoutParams(lp);
		} else {
			int width_scroll = h_scroll.getMeasuredWidth();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) h_scroll.getLayoutParams();
			lp.width = width_scroll;
			h_scroll.setLayoutParams(lp);
		}
		scrollToEnd();
	}

	/*
	 * 取消选中，删除头像
	 */
	private void removeAvatar(UserVo user) {
		// Finds the button by user id and removes it. checkedList has already dropped the user, so
		// its size is the new count used for the widths.
		int index = getAvatarIndex(user);
		checked_lay.removeViewAt(index);
		int width = checked_lay.getMeasuredWidth();
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(StringUtils.dip2px(this, 40)*checkedList.size(),FrameLayout.LayoutParams.WRAP_CONTENT);
		checked_lay.setLayoutParams(fl);
		int width_scroll = h_scroll.getMeasuredWidth();
		// While the row fits inside the scroll view, the scroll view shrinks to 40dp per remaining
		// pick; otherwise it keeps its measured width.
		if(width <= width_scroll) {
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(StringUtils.dip2px(this, 40) * checkedList.size(),FrameLayout.LayoutParams.WRAP_CONTENT);
			h_scroll.setLayoutParams(ll);
		} else {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) h_scroll.getLayoutParams();
			lp.width = width_scroll;
			h_scroll.setLayoutParams(lp);
		}
		scrollToEnd();
	}
	
	/**
	 * Returns the child index of the first button whose tagged user has the same id, or -1 when
	 * none does.
	 */
	private int getAvatarIndex(UserVo user) {
		int count = checked_lay.getChildCount();
		int index = -1;
		if(count > 0) {
			for(int i = 0;i<count;i++) {
				CustomImageButton img = (CustomImageButton) checked_lay.getChildAt(i);
				UserVo temp = (UserVo) img.getTag();
				if(temp.getId().equals(user.getId())) {
					index = i;
					return index;
				}
			}
		}
		return index;
	}
	
	/**
	 * Posts to the current thread's queue, so the scroll runs after the message that changed the
	 * row. It sleeps 10 ms, then scrolls to the content width minus the visible width, clamped at
	 * 0; for example, 400 minus 300 scrolls to 100.
	 */
	private void scrollToEnd() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(10);
					int left = checked_lay.getMeasuredWidth() - h_scroll.getWidth();
					left = left >= 0 ? left : 0;
					h_scroll.scrollTo(left, 0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Orders users by firstChar with String.compareTo. Users who share a first character keep
	 * their earlier relative order, because Collections.sort is stable.
	 */
	public class MyComparator implements Comparator<UserVo> {
		@Override
		public int compare(UserVo c1, UserVo c2) {
			return c1.getFirstChar().compareTo(c2.getFirstChar());
		}
	}
}
