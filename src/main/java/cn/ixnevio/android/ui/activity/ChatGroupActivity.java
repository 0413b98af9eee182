/*
 * Group chat screen built on ChatAbsActivity. initData takes the group id from the intent and
 * titles the bar from the locally known group. It also registers a listener that closes the screen
 * when the user is removed or the group is dissolved, and reloads the group from the server when a
 * network is present. onResume closes the screen if the group is no longer known locally. Avatar
 * taps open a one-to-one chat, and pull-to-refresh pages older messages from the local database
 * twenty at a time.
 */
package cn.ixnevio.android.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Toast;

import cn.ixnevio.android.R;
import cn.ixnevio.android.hxlib.controller.GroupRemoveListener;
import cn.ixnevio.android.utils.CommonUtils;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组聊天
 */
public class ChatGroupActivity extends ChatAbsActivity {

	// tag
	public static final String TAG = "ChatGroupActivity";

	public static final int REQUEST_CODE_GROUP_SETTING = 12123;

	private EMGroup group;
	private GroupListener groupListener;

	@Override
	public void initData() {
		super.initData();
		// The group id also serves as the chat target; onGroupViewCreation reads toChatUsername,
		// so it is set first.
		group_id = getIntent().getStringExtra("groupid");
		// 聊天对象
		toChatUsername = group_id;
		//设置设置按钮
		mTitleBar.setDetailImgRes(R.drawable.ic_title_group);
		
		// 初始化群组视图
		onGroupViewCreation();
		// conversation
		onConversationInit();
		// listView
		onListViewCreation();
		// 如果跳转过来之后需要转发这个
		String forward_msg_id = getIntent().getStringExtra("forward_msg_id");
		// Forwarding runs only after the conversation and list are set up.
		if (forward_msg_id != null) {
			// 直接发送转移的消息
			forwardMessage(forward_msg_id);
		}
		// 有网络连接才加载群资料
		if(CommonUtils.isNetWorkConnected(this)){
			// Without a network the locally stored group data is kept.
			new LoadGroupAsync().execute();
		}
	}

	/**
	 * 初始化群视图
	 */
	protected void onGroupViewCreation() {
		// Falls back to the raw id as title when the group is not in the local store.
		group = EMGroupManager.getInstance().getGroup(toChatUsername);
		if (group != null)
			mTitleBar.setBackTitle(group.getGroupName());
		else
			mTitleBar.setBackTitle(toChatUsername);

		groupListener = new GroupListener();
		EMGroupManager.getInstance().addGroupChangeListener(groupListener);

	}
	
	/**
	 * 打开群设置
	 */
	@Override
	protected void handlerDetailClick(View view) {
		Intent intent = new Intent(this, CommonsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("tag", "GroupSettingFm");
		bundle.putString("group_id", group_id);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_GROUP_SETTING);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		// 若已不在群组中了,关闭界面
		group = EMGroupManager.getInstance().getGroup(group_id);
		if (group != null)
			mTitleBar.setBackTitle(group.getGroupName());
		else{
			mTitleBar.setBackTitle(toChatUsername);
			finish();
			return;
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//统计
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 与 onGroupViewCreation 中的注册成对
		EMGroupManager.getInstance().removeGroupChangeListener(groupListener);
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		// 点击的是该会话则直接refresh
		String username = intent.getStringExtra("groupid");
		// The same group only refreshes through super; another group finishes this screen and
		// starts a new one with the new intent.
		if (toChatUsername.equals(username))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}
	}
	

	@Override
	public void initEvent() {
		super.initEvent();
		adapter.setOnAvatorClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each avatar view carries its message as a tag, and the sender becomes the
				// one-to-one chat target.
				EMMessage message = (EMMessage) v.getTag();
				Intent intent = new Intent(ChatGroupActivity.this, ChatSingleActivity.class);
				intent.putExtra("chatType", 1);
				// 传入聊天的用户名
				intent.putExtra("userid", message.getFrom());
				startActivity(intent);
			}
		});
		
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// 延迟操作
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Loads only when the list is at its top, no load is running and the
						// previous page was full.
						if (listView.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) {
							List<EMMessage> messages = new ArrayList<EMMessage>();
							try {
								// 从数据库加载更多消息
								messages = conversation.loadMoreGroupMsgFromDB(adapter
										.getItem(0).getMsgId(), 20);
							} catch (Exception e) {
								swipeRefreshLayout.setRefreshing(false);
								return;
							}
							if (messages.size() > 0) {
								adapter.notifyDataSetChanged();
								adapter.refreshSeekTo(messages.size() - 1);
								// A short page marks the start of history, e.g. 13 loaded clears
								// haveMoreData; exactly 20 leaves it set, and a later empty page
								// clears it.
								if (messages.size() != 20){
									haveMoreData = false;
								}
							} else {
								haveMoreData = false;
							}
							isloading = false;

						} else {
							Toast.makeText(
									ChatGroupActivity.this,
									getResources().getString(R.string.no_more_messages),
									Toast.LENGTH_SHORT).show();
						}
						// Stops the spinner on every path except the catch branch, which stops it
						// itself before returning.
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 1000);
				
			}
		});
	}
	/**
	 *群组监听器
	 *
	 */
	class GroupListener extends GroupRemoveListener {

		@Override
		public void onUserRemoved(final String groupId, String groupName) {
			runOnUiThread(new Runnable() {
				// The text is read when the Runnable is created, on the listener's thread.
				String removedMessage = getResources().getString(R.string.you_are_group);
				@Override
				public void run() {
					// The listener gets events for every group; only one for this chat closes the
					// screen.
					if (toChatUsername.equals(groupId)) {
						Toast.makeText(ChatGroupActivity.this, removedMessage, Toast.LENGTH_LONG).show();
						finish();
					}
				}
			});
		}

		@Override
		public void onGroupDestroy(final String groupId, String groupName) {
			// 群被解散
			runOnUiThread(new Runnable() {
				String destroyedMessage = getResources().getString(R.string.the_current_group);
				@Override
				public void run() {
					if (toChatUsername.equals(groupId)) {
						Toast.makeText(ChatGroupActivity.this, destroyedMessage, Toast.LENGTH_LONG).show();
						finish();
					}
				}
			});
		}

	}
	
	/**
	 * Fetches fresh group details off the main thread; an EaseMobException gives null and the
	 * cached data stays.
	 */
	class LoadGroupAsync extends AsyncTask<Void, Void, EMGroup> {

		@Override
		protected EMGroup doInBackground(Void... params) {
			EMGroup _group = null;
			try {
				_group = EMGroupManager.getInstance().getGroupFromServer(group_id);
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			return _group;
		}

		@Override
		protected void onPostExecute(EMGroup result) {
			super.onPostExecute(result);
			if(result != null){
				group = result;
				mTitleBar.setBackTitle(group.getGroupName());
				// Saves the server copy locally so later getGroup calls, as in onResume, see it
				// before the UI is redrawn.
				EMGroupManager.getInstance().createOrUpdateLocalGroup(result);
				refreshUI();
			}
		}
		
	}
}
