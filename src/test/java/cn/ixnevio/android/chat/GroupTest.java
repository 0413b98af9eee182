/*
 * Exercises the group chat screens against the chat relay: listing and chatting in groups, the
 * owner's settings (rename, invite, remove, dissolve), the top and silent switches, and leaving
 * versus dissolving. Groups are either created through the chat manager or posted to the relay and
 * then fetched by the app. Settings screens are opened by settings(), which waits until the member
 * grid has content, so later grid counts are stable. Most steps chain through startedForResult,
 * launch and returnResult, so a screen sees a child's result only after that child has finished.
 */
package cn.ixnevio.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixnevio.android.AppTest;
import cn.ixnevio.android.R;
import cn.ixnevio.android.hxlib.controller.HXSDKHelper;
import cn.ixnevio.android.ui.activity.ChatGroupActivity;
import cn.ixnevio.android.ui.activity.ChatMemberActivity;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.vo.UserVo;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

public class GroupTest extends AppTest {

	/**
	 * Reads a relay path as a UTF-8 string and closes the stream; used to check state on the relay
	 * that the app's screens do not show.
	 */
	private static String relay(String path) throws Exception {
		try (InputStream in = new URL("http://im.example/chat" + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/**
	 * The settings screen is the GroupSettingFm tag of CommonsActivity; waiting for a non-empty
	 * grid means the group's members have loaded before any assertion.
	 */
	private static CommonsActivity settings(String groupId) throws Exception {
		CommonsActivity settings = launch(CommonsActivity.class, new Intent().putExtra("tag", "GroupSettingFm").putExtra("group_id", groupId));
		GridView grid = (GridView) settings.findViewById(R.id.grid);
		waitFor("the members", () -> grid.getAdapter().getCount() > 0);
		return settings;
	}

	@Test
	public void myGroupsAreListedAndChattedIn() throws Exception {
		loginWithColleagues();
		// The group is created on the relay with 7_102 as owner, so the app only learns of it by
		// fetching.
		post("http://im.example/chat/groups", "{\"groupName\":\"项目组\",\"owner\":\"7_102\",\"members\":[\"7_101\",\"7_108\"]}");
		ActivityController<CommonsActivity> screen = Robolectric.buildActivity(CommonsActivity.class, new Intent().putExtra("tag", "GroupFm")).setup();
		CommonsActivity groups = screen.get();
		ListView list = (ListView) groups.findViewById(R.id.list);
		// A fetched group is not yet a listed row; the main looper is then idled for a second so
		// delayed posts refresh the adapter.
		waitFor("the fetch", () -> EMGroupManager.getInstance().getAllGroups().size() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("项目组", rowText(list, 0, R.id.name));
		list.performItemClick(null, 0, 0);
		Intent open = started(groups);

		ActivityController<ChatGroupActivity> chatScreen = Robolectric.buildActivity(ChatGroupActivity.class, open).setup();
		ChatGroupActivity chat = chatScreen.get();
		type(chat, R.id.et_sendmessage, "大家好");
		click(chat, R.id.btn_send);
		// A second relay session for 7_108 lets its poll show that the message reached another
		// member.
		post("http://im.example/chat/login", "{\"user\":\"7_108\",\"session\":\"s8\"}");
		waitFor("the message in the relay", () -> relay("/poll?user=7_108&session=s8").contains("大家好"));

		// closed screens leave no listener behind
		chatScreen.pause().stop().destroy();
		// Both screens are destroyed so the reflective checks below can see whether they
		// unregistered their listeners from the group manager and the SDK helper.
		screen.pause().stop().destroy();
		assertTrue(((java.util.List<?>) ReflectionHelpers.getField(EMGroupManager.getInstance(), "listeners")).isEmpty());
		assertTrue(((java.util.List<?>) ReflectionHelpers.getField(HXSDKHelper.getInstance(), "syncGroupListeners")).isEmpty());
	}

	@Test
	public void theOwnerRenamesAddsAndRemovesMembers() throws Exception {
		loginWithColleagues();
		EMGroup group = EMGroupManager.getInstance().createPrivateGroup("张伟,李娜", "", new String[] { "7_101", "7_102" }, true, 200);
		CommonsActivity settings = settings(group.getGroupId());
		GridView grid = (GridView) settings.findViewById(R.id.grid);
		assertEquals("(2人)", ((TextView) settings.findViewById(R.id.group_count)).getText().toString());
		// The grid holds two cells beyond the members: two members give 4 cells, and after one
		// invitation 5.
		assertEquals(4, grid.getAdapter().getCount());

		click(settings, R.id.group_name_lay);
		ShadowActivity.IntentForResult rename = startedForResult(settings);
		CommonsActivity update = launch(CommonsActivity.class, rename.intent);
		type(update, R.id.text_group_name, "周会");
		click(update, R.id.opt_tv);
		waitFor("the rename", () -> update.isFinishing());
		returnResult(settings, rename, update);
		assertEquals("周会", ((TextView) settings.findViewById(R.id.group_name)).getText().toString());

		// Cell 2, the first after the two members, opens the member picker for a result.
		grid.performItemClick(null, 2, 2);
		ShadowActivity.IntentForResult add = startedForResult(settings);
		ChatMemberActivity pick = launch(ChatMemberActivity.class, add.intent);
		ListView users = (ListView) pick.findViewById(R.id.list);
		for (int i = 0; i < users.getAdapter().getCount(); i++) {
			// Only 7_108 is tapped; the loop scans every row because that user's position in the
			// picker is not fixed.
			if (((UserVo) users.getAdapter().getItem(i)).getId().equals("7_108")) {
				users.performItemClick(null, i, i);
			}
		}
		click(pick, R.id.opt_tv);
		waitFor("the invitation", () -> pick.isFinishing());
		returnResult(settings, add, pick);
		waitFor("the new member", () -> grid.getAdapter().getCount() == 5);

		// Tapping the last cell and then cell 1 removes 7_102, as the assertions check; the grid
		// then reports 2 cells.
		grid.performItemClick(null, 4, 4);
		grid.performItemClick(null, 1, 1);
		waitFor("the removal", () -> grid.getAdapter().getCount() == 2);
		assertFalse(EMGroupManager.getInstance().getGroup(group.getGroupId()).getMembers().contains("7_102"));
		// Reading the group back from the server confirms that the rename was sent, not only
		// shown.
		assertEquals("周会", EMGroupManager.getInstance().getGroupFromServer(group.getGroupId()).getGroupName());

		// removing the last other member dissolves the group
		grid.performItemClick(null, 1, 1);
		waitFor("the dissolution", () -> settings.isFinishing());
		assertNull(EMGroupManager.getInstance().getGroup(group.getGroupId()));
	}

	@Test
	public void theSwitchesKeepTheirState() throws Exception {
		loginWithColleagues();
		EMGroup group = EMGroupManager.getInstance().createPrivateGroup("张伟,李娜", "", new String[] { "7_101", "7_102" }, true, 200);
		EMGroup other = EMGroupManager.getInstance().createPrivateGroup("张伟,周杰", "", new String[] { "7_101", "7_102" }, true, 200);
		// The same group's settings are opened twice so the second screen shows whether the
		// checked state was stored rather than kept in the first screen's views.
		CommonsActivity first = settings(group.getGroupId());
		((CheckBox) first.findViewById(R.id.check_sms_top)).setChecked(true);
		((CheckBox) first.findViewById(R.id.check_sms_slient)).setChecked(true);
		CommonsActivity again = settings(group.getGroupId());
		assertTrue(((CheckBox) again.findViewById(R.id.check_sms_top)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.check_sms_slient)).isChecked());

		// a member's message to the silenced group posts no notification; one to the other group does
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		groupMessage(group.getGroupId(), "开会了");
		// The message is awaited in the conversation before notifications are counted, so a count
		// of zero means it was suppressed, not merely still pending.
		waitFor("the message", () -> EMChatManager.getInstance().getConversationByType(group.getGroupId(), com.easemob.chat.EMConversation.EMConversationType.GroupChat).getAllMessages().size() == 1);
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
		groupMessage(other.getGroupId(), "收到");
		waitFor("the notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
		// The notification's pending intent carries the other group's id under groupid, tying it
		// to the group that was not silenced.
		assertEquals(other.getGroupId(), shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent().getStringExtra("groupid"));
	}

	private static void groupMessage(String groupId, String text) throws Exception {
		// Posts a text as 7_102 with a random id and the current time, so repeated calls make
		// distinct messages.
		post("http://im.example/chat/messages", "{\"id\":\"" + java.util.UUID.randomUUID() + "\",\"from\":\"7_102\",\"to\":\"" + groupId
				+ "\",\"time\":" + System.currentTimeMillis() + ",\"type\":\"TXT\",\"chatType\":\"GroupChat\",\"text\":\"" + text + "\",\"attrs\":{}}");
	}

	@Test
	public void aMemberLeavesAndTheOwnerDissolves() throws Exception {
		loginWithColleagues();
		EMGroup theirs = EMGroupManager.getInstance().createPrivateGroup("张伟的群", "", new String[] { "7_101", "7_102" }, true, 200);
		post("http://im.example/chat/groups", "{\"groupName\":\"李娜的群\",\"owner\":\"7_102\",\"members\":[\"7_101\"]}");
		EMGroupManager.getInstance().loadAllGroups();
		EMGroup others = null;
		// The group owned by 7_102 is the one just posted to the relay; the loop keeps the last
		// match.
		for (EMGroup g : EMGroupManager.getInstance().getAllGroups()) {
			if (g.getOwner().equals("7_102")) {
				others = g;
			}
		}
		CommonsActivity member = settings(others.getGroupId());
		click(member, R.id.del_exit);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor("leaving", () -> member.isFinishing());
		// After leaving, the relay's record of the group no longer lists 7_101.
		assertFalse(relay("/groups/" + others.getGroupId()).contains("7_101"));

		CommonsActivity owner = settings(theirs.getGroupId());
		// For the owner the same button dissolves the group instead of leaving it, so it
		// disappears locally.
		click(owner, R.id.del_exit);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor("dissolving", () -> owner.isFinishing());
		assertNull(EMGroupManager.getInstance().getGroup(theirs.getGroupId()));
	}
}
