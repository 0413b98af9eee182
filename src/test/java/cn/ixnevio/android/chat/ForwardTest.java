/*
 * Drives chat forwarding end to end: a text from 7_102 is relayed to the logged-in user,
 * long-pressed in their one-to-one chat, and sent on from the forwarding screen that opens. Each
 * pick screen is launched from the intent its parent started for a result, and returnResult hands
 * the pick back, so the steps must run in this order. Success is read from the toast and from the
 * last text stored in the target conversation.
 */
package cn.ixnevio.android.chat;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import cn.ixnevio.android.AppTest;
import cn.ixnevio.android.R;
import cn.ixnevio.android.ui.activity.AlertDialog;
import cn.ixnevio.android.ui.activity.ChatSingleActivity;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.activity.ForwardMessageActivity;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class ForwardTest extends AppTest {

	/**
	 * Returns null when the conversation holds no messages; otherwise it casts the newest
	 * message's body to a text body, so the last message must be text.
	 */
	private static String lastText(String conversation) {
		List<EMMessage> messages = EMChatManager.getInstance().getConversationByType(conversation, null).getAllMessages();
		return messages.isEmpty() ? null : ((TextMessageBody) messages.get(messages.size() - 1).getBody()).getMessage();
	}

	/** 李娜's message, long-pressed in her chat: the forwarding screen it opens. */
	private static ForwardMessageActivity forwardFromChat() throws Exception {
		loginWithColleagues();
		relayText("7_102", "7_101", "周报已发", "");
		ChatSingleActivity chat = chatWith("7_102");
		ListView list = (ListView) chat.findViewById(R.id.list);
		waitFor("the message", () -> list.getAdapter().getCount() == 1);
		// Long-pressing row 0 with no view is what starts the forwarding screen, which the next
		// line launches from the started intent.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		return launch(ForwardMessageActivity.class, started(chat));
	}

	@Test
	public void aMessageIsForwardedToADepartmentMember() throws Exception {
		ForwardMessageActivity forward = forwardFromChat();
		ListView depts = (ListView) forward.findViewById(R.id.list);
		// Position 2 of the forwarding screen's list is the entry that leads to the member pick
		// used here.
		depts.performItemClick(null, 2, 2);
		ShadowActivity.IntentForResult pickRequest = startedForResult(forward);
		CommonsActivity members = launch(CommonsActivity.class, pickRequest.intent);
		ListView list = (ListView) members.findViewById(R.id.list);
		// The adapter may not exist yet, hence the null check before counting the three members.
		waitFor("the members", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		row(list, 2).findViewById(R.id.content_lay).performClick();
		returnResult(forward, pickRequest, members);

		waitFor("the forward", () -> "消息转发成功".equals(toast()));
		// The forwarded text is expected in conversation 7_106, so the member tapped at row 2 has
		// that id.
		assertEquals("周报已发", lastText("7_106"));
	}

	@Test
	public void aMessageIsForwardedToAGroupOnlyWhenConfirmed() throws Exception {
		ForwardMessageActivity forward = forwardFromChat();
		EMGroup group = EMGroupManager.getInstance().createPrivateGroup("张伟,李娜", "", new String[] { "7_101", "7_102" }, true, 200);
		click(forward, R.id.lay_group);
		ShadowActivity.IntentForResult groupsRequest = startedForResult(forward);
		CommonsActivity groups = launch(CommonsActivity.class, groupsRequest.intent);
		ListView list = (ListView) groups.findViewById(R.id.list);

		// The first tap is cancelled to show that the group screen stays open and nothing is sent;
		// only the second, confirmed tap forwards.
		list.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult confirm = startedForResult(groups);
		AlertDialog cancelled = launch(AlertDialog.class, confirm.intent);
		click(cancelled, R.id.btn_cancel);
		returnResult(groups, confirm, cancelled);
		assertEquals(false, groups.isFinishing());

		list.performItemClick(null, 0, 0);
		confirm = startedForResult(groups);
		AlertDialog dialog = launch(AlertDialog.class, confirm.intent);
		click(dialog, R.id.ok);
		returnResult(groups, confirm, dialog);
		returnResult(forward, groupsRequest, groups);
		waitFor("the forward", () -> "消息转发成功".equals(toast()));
		assertEquals("周报已发", lastText(group.getGroupId()));
	}
}
