/*
 * Checks admin notices and business messages, which arrive as chat messages from the senders admin
 * and 100 and surface as notifications. awaitNotification waits for exactly one posted
 * notification and returns it; its content intent is then launched to open the matching list
 * screen. Paging is checked by reloading all conversations and pulling the list down, and command
 * messages are checked through the stored user and department tables.
 */
package cn.ixnevio.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.ixnevio.android.AppTest;
import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.dao.DBdeptDao;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.ui.activity.BrowseActivity;
import cn.ixnevio.android.ui.activity.CommonsActivity;

import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class NoticeTest extends AppTest {

	/**
	 * Waits for the count to be exactly one, so a caller must expect no earlier notification.
	 */
	private static Notification awaitNotification() throws Exception {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
		return shadowOf(manager).getAllNotifications().get(0);
	}

	@Test
	public void aNoticeReachesItsReadersAsAMessageFromAdmin() throws Exception {
		loginWithColleagues();
		ActivityController<CommonsActivity> notices = Robolectric.buildActivity(CommonsActivity.class,
				new Intent().putExtra("tag", "NoticeSmsFm").putExtra("username", "admin")).setup();
		View edit = notices.get().findViewById(R.id.detail_img);
		// The edit button only becomes visible once the sending right has been checked for the
		// logged-in user.
		waitFor("the sending right", () -> edit.getVisibility() == View.VISIBLE);
		edit.performClick();
		Intent sendScreen = started(notices.get());
		// The notice list is paused and stopped so it is no longer in the foreground while the
		// notice is sent and received.
		notices.pause().stop();
		CommonsActivity send = launch(CommonsActivity.class, sendScreen);
		type(send, R.id.text_content, "周五下午停电");
		click(send, R.id.submit_btn);
		waitFor("the sending", () -> "发送成功".equals(toast()));

		// every user of the company gets it, the sender included, from admin
		Notification notification = awaitNotification();
		assertEquals("系统管理员: 周五下午停电", shadowOf(notification).getContentText().toString());
		CommonsActivity opened = launch(CommonsActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
		ListView list = (ListView) opened.findViewById(R.id.list);
		// The newest notice is the list's last row, and its sender name is the logged-in user's.
		assertEquals("周五下午停电", rowText(list, list.getAdapter().getCount() - 1, R.id.sms_content));
		assertEquals("张伟", rowText(list, list.getAdapter().getCount() - 1, R.id.sms_name));
	}

	@Test
	public void aBusinessMessageOpensItsPage() throws Exception {
		loginWithColleagues();
		// The attrs carry a percent-encoded url; the page opened from this message later gets it
		// decoded.
		relayText("100", "7_101", "您有一个待审批的请假申请", "\"from\":\"7_102\",\"b_name\":\"请假审批\",\"title\":\"待审批\",\"url\":\"http%3A%2F%2Fapi.example%2Fapps%2F27%2Findex.html%3Fid%3D9\"");
		CommonsActivity opened = launch(CommonsActivity.class, shadowOf(awaitNotification().contentIntent).getSavedIntent());
		ListView list = (ListView) opened.findViewById(R.id.list);
		assertEquals("待审批", rowText(list, 0, R.id.sms_title));
		// one that arrives while the page is open is listed once
		relayText("100", "7_101", "您有一个待审批的报销申请", "\"from\":\"7_102\",\"b_name\":\"报销审批\",\"title\":\"报销\",\"url\":\"\"");
		// Waiting for at least two and then settling gives a duplicate insertion time to show, so
		// the exact count of 2 proves the message was listed once.
		waitFor("the second message", () -> list.getAdapter().getCount() >= 2);
		settle(300);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent page = started(opened);
		assertEquals(BrowseActivity.class.getName(), page.getComponent().getClassName());
		// The decoded url gets the user's ids appended: user 7_101 splits into cuid=7 and
		// ucid=101, and open_id is built as open_7_101.
		assertEquals("http://api.example/apps/27/index.html?id=9&cuid=7&ucid=101&open_id=open_7_101", page.getStringExtra("url"));
	}

	@Test
	public void olderNoticesAndBusinessMessagesLoadOnPull() throws Exception {
		loginWithColleagues();
		for (int i = 1; i <= 22; i++) {
			relayText("admin", "7_101", "通知" + i, "\"from\":\"admin\"");
			relayText("100", "7_101", "业务" + i, "\"from\":\"7_102\",\"b_name\":\"请假审批\",\"title\":\"待审批\",\"url\":\"\"");
		}
		// Each conversation must hold all 22 messages before the screens open.
		waitFor("the messages", () -> EMChatManager.getInstance().getConversationByType("admin", null).getAllMsgCount() == 22
				&& EMChatManager.getInstance().getConversationByType("100", null).getAllMsgCount() == 22);
		// a new session reads the latest page of each conversation
		EMChatManager.getInstance().loadAllConversations();
		for (String[] screen : new String[][] { { "NoticeSmsFm", "admin", "通知1" }, { "BussSmsFm", "100", "业务1" } }) {
			CommonsActivity opened = launch(CommonsActivity.class, new Intent().putExtra("tag", screen[0]).putExtra("username", screen[1]));
			ListView list = (ListView) opened.findViewById(R.id.list);
			// A screen first shows 20 of the 22 messages; one pull loads the remaining 2, after
			// which row 0 is the oldest, number 1.
			assertEquals(20, list.getAdapter().getCount());
			pullDown(list, opened.findViewById(R.id.swipe_layout));
			assertEquals(22, list.getAdapter().getCount());
			assertEquals(screen[2], rowText(list, 0, R.id.sms_content));
		}
	}

	@Test
	public void commandsFromTheBackEndUpdateTheStoredContacts() throws Exception {
		loginWithColleagues();
		// Command type 1 names user 102 of company 7 and removes the stored user 7_102; type 2
		// names department 22 and removes department 7_22.
		relayMessage("admin", "7_101", "CMD", "", "\"type\":\"1\",\"ucid\":\"102\",\"department_id\":\"\",\"cuid\":\"7\"");
		relayMessage("admin", "7_101", "CMD", "", "\"type\":\"2\",\"ucid\":\"\",\"department_id\":\"22\",\"cuid\":\"7\"");
		DBuserDao users = new DBuserDao(RuntimeEnvironment.getApplication());
		DBdeptDao depts = new DBdeptDao(RuntimeEnvironment.getApplication());
		waitFor("the deletions", () -> users.getUserVoByID("7_102") == null && depts.getDepartmentById("7_22") == null);

		// Type 3 for department 22 brings 7_22 back with its name from the back end, while the
		// deleted user stays gone and 7_108 is untouched.
		relayMessage("admin", "7_101", "CMD", "", "\"type\":\"3\",\"ucid\":\"\",\"department_id\":\"22\",\"cuid\":\"7\"");
		waitFor("the new department", () -> depts.getDepartmentById("7_22") != null);
		assertEquals("后台组", depts.getDepartmentById("7_22").getName());
		assertNull(users.getUserVoByID("7_102"));
		assertNotNull(users.getUserVoByID("7_108"));
	}
}
