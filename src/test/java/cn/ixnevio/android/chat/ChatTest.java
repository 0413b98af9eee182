/*
 * Tests chat through the chat client: sending and receiving text, a system conversation, paging in
 * older messages, the notification for a message that arrives while the chat is closed, and
 * starting chats from the add menu. Incoming messages are sent through relayText as if from
 * another user. Each test therefore waits for the adapter or the client's conversation to catch up
 * before it asserts. Tests that expect colleague names instead of user ids log in with
 * loginWithColleagues.
 */
package cn.ixnevio.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cn.ixnevio.android.AppTest;
import cn.ixnevio.android.R;
import cn.ixnevio.android.hxlib.controller.HXSDKHelper;
import cn.ixnevio.android.ui.activity.ChatGroupActivity;
import cn.ixnevio.android.ui.activity.ChatMemberActivity;
import cn.ixnevio.android.ui.activity.ChatSingleActivity;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.activity.MainActivity;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ChatTest extends AppTest {

	@Test
	public void aChatSendsTextAndShowsTheReply() throws Exception {
		loginWithColleagues();
		ChatSingleActivity chat = chatWith("7_102");
		ListView list = (ListView) chat.findViewById(R.id.list);
		type(chat, R.id.et_sendmessage, "下午开会吗？");
		click(chat, R.id.btn_send);
		// The sent message appears at once as row 0, before any reply.
		assertEquals("下午开会吗？", rowText(list, 0, R.id.tv_chatcontent));

		relayText("7_102", "7_101", "三点，三楼会议室", "");
		// The reply becomes the second row and shows the sender's contact name, not the user id.
		waitFor("the reply", () -> list.getAdapter().getCount() == 2);
		assertEquals("三点，三楼会议室", rowText(list, 1, R.id.tv_chatcontent));
		assertEquals("李娜", rowText(list, 1, R.id.tv_userid));

		// the chat made 李娜 a common contact
		CommonsActivity common = launch(CommonsActivity.class, new Intent().putExtra("tag", "CommonContactFm"));
		ListView commons = (ListView) common.findViewById(R.id.list);
		assertEquals("李娜", rowText(commons, 0, R.id.tv_name));
	}

	@Test
	public void aSystemConversationOpensWithoutAContact() throws Exception {
		loginWithColleagues();
		// admin has no contact, so after a settle the title shows the system messages label.
		ChatSingleActivity chat = chatWith("admin");
		settle(200);
		assertEquals("系统消息", ((android.widget.TextView) chat.findViewById(R.id.back_title_tv)).getText().toString());
	}

	@Test
	public void olderMessagesLoadOnPull() throws Exception {
		loginWithColleagues();
		for (int i = 1; i <= 25; i++) {
			relayText("7_102", "7_101", "消息" + i, "");
		}
		waitFor("the messages", () -> EMChatManager.getInstance().getConversationByType("7_102", null).getAllMsgCount() == 25);
		// a new session reads the latest page of each conversation
		EMChatManager.getInstance().loadAllConversations();
		ChatSingleActivity chat = chatWith("7_102");
		ListView list = (ListView) chat.findViewById(R.id.list);
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("消息6", rowText(list, 0, R.id.tv_chatcontent));

		// Pulling down loads the remaining 5, so message 1 becomes row 0.
		pullDown(list, chat.findViewById(R.id.chat_swipe_layout));
		assertEquals(25, list.getAdapter().getCount());
		assertEquals("消息1", rowText(list, 0, R.id.tv_chatcontent));
	}

	@Test
	public void aMessageOutsideTheChatPostsANotificationThatOpensIt() throws Exception {
		loginWithColleagues();
		relayText("7_102", "7_101", "在吗", "");
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// With the chat closed, the message posts exactly one notification whose text is the
		// sender name, a colon and the message.
		waitFor("the notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("李娜: 在吗", shadowOf(notification).getContentText().toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ChatSingleActivity.class.getName(), open.getComponent().getClassName());
		ChatSingleActivity chat = launch(ChatSingleActivity.class, open);
		assertEquals("在吗", rowText((ListView) chat.findViewById(R.id.list), 0, R.id.tv_chatcontent));
	}

	@Test
	public void theMenuStartsAChatOrAGroup() throws Exception {
		MainActivity main = login("zhangwei");
		waitFor("the contacts sync", () -> HXSDKHelper.getInstance().getModel().isContactSynced());
		click(main, R.id.add_img);
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.drop_listview)).performItemClick(null, 0, 0);
		ChatMemberActivity pick = launch(ChatMemberActivity.class, started(main));
		ListView users = (ListView) pick.findViewById(R.id.list);
		// every colleague, though no department was opened
		waitFor("the colleagues", () -> users.getAdapter() != null && users.getAdapter().getCount() == 8);
		// One pick plus confirm starts a single chat; row 0 is user 7_105.
		users.performItemClick(null, 0, 0);
		click(pick, R.id.opt_tv);
		Intent single = started(pick);
		assertEquals(ChatSingleActivity.class.getName(), single.getComponent().getClassName());
		assertEquals("7_105", single.getStringExtra("userid"));

		ChatMemberActivity several = launch(ChatMemberActivity.class, new Intent());
		ListView all = (ListView) several.findViewById(R.id.list);
		waitFor("the colleagues", () -> all.getAdapter() != null && all.getAdapter().getCount() == 8);
		// Picking rows 0 and 3 makes a group instead. Its name joins three member names with
		// commas, and 7_107 is among its members.
		all.performItemClick(null, 0, 0);
		all.performItemClick(null, 3, 3);
		click(several, R.id.opt_tv);
		Intent group = started(several);
		assertEquals(ChatGroupActivity.class.getName(), group.getComponent().getClassName());
		assertEquals("张伟,陈静,孙丽", EMGroupManager.getInstance().getGroup(group.getStringExtra("groupid")).getGroupName());
		assertTrue(EMGroupManager.getInstance().getGroup(group.getStringExtra("groupid")).getMembers().contains("7_107"));
	}
}
