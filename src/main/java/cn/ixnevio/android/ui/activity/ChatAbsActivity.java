/*
 * Shared chat screen for one-to-one and group chats. A subclass sets toChatUsername, then calls
 * onConversationInit before onListViewCreation, because the adapter is built on the conversation.
 * Sending adds the message to the conversation and refreshes the list at once, then again when the
 * SDK reports success. While registered, the activity receives new-message events and either
 * refreshes the list or hands messages from other chats to the notifier. The chatType extra, where
 * 2 means group, decides both the conversation type and the chat type of sent messages.
 */
package cn.ixnevio.android.ui.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.MessageAdapter;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.hxlib.controller.HXSDKHelper;
import cn.ixnevio.android.hxlib.impl.BuHXSDKHelper;
import cn.ixnevio.android.ui.widgets.TitleBar;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;

import java.io.File;
import java.util.List;

/**
 * 聊天界面：消息列表、输入框和发送按钮。单聊和群聊的子类设置 toChatUsername 后调用
 * onConversationInit 和 onListViewCreation
 */
public abstract class ChatAbsActivity extends BaseAbsActivity implements EMEventListener {

	/**
	 * The number of older messages loaded from storage when a conversation opens with less than a
	 * page in memory.
	 */
	protected static final int PAGE_SIZE = 20;

	protected String userId;
	protected String toChatUsername;
	protected String group_id;
	protected TitleBar mTitleBar;
	protected DBuserDao userDao;
	protected SwipeRefreshLayout swipeRefreshLayout;
	protected ListView listView;
	protected boolean isloading = false;
	protected boolean haveMoreData = true;
	protected EMConversation conversation;
	protected MessageAdapter adapter;

	private EditText et_sendmessage;
	private Button btn_send;

	@Override
	public int getLayoutResID() {
		return R.layout.activity_chat;
	}

	@Override
	public void initView() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
		listView = (ListView) findViewById(R.id.list);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send = (Button) findViewById(R.id.btn_send);
	}

	@Override
	public void initData() {
		userDao = new DBuserDao(this);
		mTitleBar.showBack();
		mTitleBar.showDetailImg();
	}

	@Override
	public void initEvent() {
		mTitleBar.setOnDetailClickListener(new TitleBar.OnDetailClickListener() {
			@Override
			public void onClick(View view) {
				handlerDetailClick(view);
			}
		});
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_sendmessage.getText().toString().trim();
				// The text is trimmed first, so input of only spaces sends nothing and leaves the
				// field as it is.
				if (content.length() > 0) {
					sendText(content);
					et_sendmessage.setText("");
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ChatAbsActivity.this, ForwardMessageActivity.class);
				// A long press opens the forward picker with the message id, not the message
				// object.
				intent.putExtra(ForwardMessageActivity.EXTRA_FORWARD_MSG_ID, adapter.getItem(position).getMsgId());
				startActivity(intent);
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMMessage message = adapter.getItem(position);
				// Only bodies that are FileMessageBody instances open a viewer; taps on text
				// messages do nothing.
				if (message.getBody() instanceof FileMessageBody) {
					Intent intent = new Intent(ChatAbsActivity.this, ShowNormalFileActivity.class);
					intent.putExtra("msgbody", (FileMessageBody) message.getBody());
					startActivity(intent);
				}
			}
		});
	}

	private boolean isGroup() {
		// A missing extra defaults to 1, so a chat opens as one-to-one unless the intent says 2.
		return getIntent().getIntExtra("chatType", 1) == 2;
	}

	/**
	 * 取得与 toChatUsername 的会话，已加载的消息不足一页时从存储中补一页
	 */
	protected void onConversationInit() {
		conversation = EMChatManager.getInstance().getConversationByType(toChatUsername,
				isGroup() ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat);
		conversation.markAllMessagesAsRead();
		List<EMMessage> msgs = conversation.getAllMessages();
		// Storage is read only when it holds more than memory and less than a page is loaded. For
		// example, 5 in memory of 50 stored loads 20 more, anchored on the id of the first loaded
		// message; with none in memory the anchor is null.
		if (msgs.size() < conversation.getAllMsgCount() && msgs.size() < PAGE_SIZE) {
			conversation.loadMoreMsgFromDB(msgs.isEmpty() ? null : msgs.get(0).getMsgId(), PAGE_SIZE);
		}
	}

	protected void onListViewCreation() {
		adapter = new MessageAdapter(this, conversation, listView);
		listView.setAdapter(adapter);
		// Jumps to the newest message at the bottom of the list.
		adapter.refreshSeekTo(adapter.getCount() - 1);
	}

	protected abstract void handlerDetailClick(View view);

	protected void refreshUI() {
		// Posted to the UI thread because this is also called from SDK callbacks and from onEvent;
		// the null check covers calls made before onListViewCreation has run.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					adapter.refreshSeekTo(adapter.getCount() - 1);
				}
			}
		});
	}

	/**
	 * 把一条消息转发给当前聊天对象
	 */
	protected void forwardMessage(String forward_msg_id) {
		EMMessage forward_msg = EMChatManager.getInstance().getMessage(forward_msg_id);
		if (forward_msg == null) {
			return;
		}
		// Only text and image messages are forwarded; an image is resent only if its local file
		// still exists, and other types are dropped without notice.
		if (forward_msg.getType() == EMMessage.Type.TXT) {
			sendText(((TextMessageBody) forward_msg.getBody()).getMessage());
		} else if (forward_msg.getType() == EMMessage.Type.IMAGE) {
			String filePath = ((ImageMessageBody) forward_msg.getBody()).getLocalUrl();
			if (filePath != null && new File(filePath).exists()) {
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
				message.addBody(new ImageMessageBody(new File(filePath)));
				send(message);
			}
		}
	}

	private void sendText(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		send(message);
	}

	private void send(EMMessage message) {
		if (isGroup()) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.setReceipt(toChatUsername);
		// The message is added to the conversation before sending so it shows at once; success
		// triggers a second refresh.
		conversation.addMessage(message);
		refreshUI();
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				refreshUI();
			}

			@Override
			public void onError(int code, final String error) {
				// The error callback posts the toast to the UI thread, with the SDK's error text
				// appended.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast(getString(R.string.send_fail) + error);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUI();
		// The listener is added in onResume and removed in onStop, so new-message events that
		// arrive between pause and stop still reach this screen.
		EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
		((BuHXSDKHelper) HXSDKHelper.getInstance()).pushActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EMChatManager.getInstance().unregisterEventListener(this);
		((BuHXSDKHelper) HXSDKHelper.getInstance()).popActivity(this);
	}

	/**
	 * 本会话的新消息刷新列表，其他会话的消息发通知
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		EMMessage message = (EMMessage) event.getData();
		// For group messages the conversation key is the group in getTo; for one-to-one chats it
		// is the sender.
		String from = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
		if (toChatUsername != null && toChatUsername.equals(from)) {
			refreshUI();
		} else {
			// Messages from any other chat become a system notification instead of updating this
			// list.
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
		}
	}
}
