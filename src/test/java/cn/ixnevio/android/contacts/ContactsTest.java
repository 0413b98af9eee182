/*
 * Drives the contacts screens end to end under Robolectric: a user logs in, departments on the
 * main screen are opened into CommonsActivity pages, and the assertions read the texts the list
 * rows render. Each test starts by logging in as a named account, and the expected counts and
 * texts rest on that company's fixed data: three top-level departments, a development department
 * with six rows and a market department with three members. openDept links the main list to the
 * page its click starts, so the tests that need a department page call it once the department list
 * is filled. Search, common contacts and user info pages are launched directly by putting a
 * fragment tag in the intent's "tag" extra. Lists fill in the background, so several tests wait
 * for the contacts sync or the rule loading before they assert.
 */
package cn.ixnevio.android.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixnevio.android.AppTest;
import cn.ixnevio.android.R;
import cn.ixnevio.android.hxlib.controller.HXSDKHelper;
import cn.ixnevio.android.ui.activity.ChatSingleActivity;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.activity.MainActivity;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.vo.DepartmentVo;
import cn.ixnevio.android.vo.UserVo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ContactsTest extends AppTest {

	/** Opens a department of the company from the contacts tab of a logged-in user. */
	private static CommonsActivity openDept(MainActivity main, int position) throws Exception {
		ListView depts = (ListView) main.findViewById(R.id.list);
		// The click must wait until all three departments are in the adapter, or position 1 or 2
		// may not exist yet; in these tests 1 is 研发部 and 2 is the market department, which is a
		// leaf.
		waitFor("the departments", () -> depts.getAdapter().getCount() == 3);
		depts.performItemClick(null, position, position);
		// Robolectric records started activities rather than running them, so the intent the click
		// started is taken from the main activity and launched explicitly; the caller gets that
		// page.
		return launch(CommonsActivity.class, started(main));
	}

	@Test
	public void theCompanyIsBrowsedByDepartment() throws Exception {
		MainActivity main = login("zhangwei");
		ListView top = (ListView) main.findViewById(R.id.list);
		waitFor("the departments", () -> top.getAdapter().getCount() == 3);
		assertEquals("研发部", rowText(top, 1, R.id.tv_name));

		CommonsActivity dev = openDept(main, 1);
		ListView mixed = (ListView) dev.findViewById(R.id.list);
		waitFor("the members", () -> mixed.getAdapter().getCount() == 6);
		// The six rows mix a section tag, sub-departments and members: row 0 carries the 部门 tag,
		// row 2 is the sub-department 后台组 and row 4 is a member.
		assertEquals("部门", ((TextView) row(mixed, 0).findViewById(R.id.tag)).getText().toString());
		assertEquals("后台组", rowText(mixed, 2, R.id.tv_name));
		assertEquals("李娜", rowText(mixed, 4, R.id.tv_name));
		// Opening the sub-department at row 1 reuses this list, so the same adapter is awaited to
		// shrink to two rows, with that department's member in row 1.
		row(mixed, 1).findViewById(R.id.content_lay).performClick();
		waitFor("the sub-department", () -> mixed.getAdapter().getCount() == 2 && "王强".equals(rowText(mixed, 1, R.id.tv_name)));

		// a leaf department: its members in the letter list
		CommonsActivity market = openDept(main, 2);
		ListView members = (ListView) market.findViewById(R.id.list);
		// The adapter is null-checked because the wait may start before the page has set one.
		waitFor("the members", () -> members.getAdapter() != null && members.getAdapter().getCount() == 3);
		// A leaf department shows its members grouped by first letter, and row 0 opens the C
		// group.
		assertEquals("C", rowText(members, 0, R.id.group_title));
		assertEquals("陈静", rowText(members, 0, R.id.tv_name));
		assertEquals("孙丽", rowText(members, 1, R.id.tv_name));
	}

	@Test
	public void myDepartmentsOpenOneOrAreListed() throws Exception {
		MainActivity main = login("chenjing");
		openDept(main, 2);
		click(main, R.id.btn_dept);
		Intent mine = started(main);
		// The button's intent opens the DeptFm fragment; this user belongs to two departments, so
		// they are listed rather than one being opened.
		assertEquals("DeptFm", mine.getStringExtra("tag"));
		CommonsActivity list = launch(CommonsActivity.class, mine);
		ListView depts = (ListView) list.findViewById(R.id.list);
		assertEquals(2, depts.getAdapter().getCount());
		// The rows are DepartmentVo items, with the market department second.
		assertEquals("市场部", ((DepartmentVo) depts.getAdapter().getItem(1)).getName());
	}

	@Test
	public void colleaguesAreFoundByNameAndPhone() throws Exception {
		// no department opened: the colleagues come from the full sync that the main screen starts
		login("zhangwei");
		waitFor("the contacts sync", () -> HXSDKHelper.getInstance().getModel().isContactSynced());
		// The search page is opened directly by its fragment tag, once the company's users have
		// been synced locally.
		CommonsActivity search = launch(CommonsActivity.class, new Intent().putExtra("tag", "SearchFm"));
		ListView found = (ListView) search.findViewById(R.id.list);
		// 0006 occurs in only one colleague's mobile, 13800000006 as the SMS test below shows, so
		// the phone search settles on one row.
		type(search, R.id.search_edit, "0006");
		waitFor("the phone search", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		assertEquals("赵磊", rowText(found, 0, R.id.tv_name));
		type(search, R.id.search_edit, "孙");
		waitFor("the name search", () -> "孙丽".equals(rowText(found, 0, R.id.tv_name)));
		// text typed while a search runs is searched when it ends
		type(search, R.id.search_edit, "0006");
		type(search, R.id.search_edit, "孙");
		// If the second text were dropped while the 0006 search ran, row 0 would stay the phone
		// match and this wait would not succeed.
		waitFor("the latest text's search", () -> "孙丽".equals(rowText(found, 0, R.id.tv_name)));

		row(found, 0).findViewById(R.id.content_lay).performClick();
		Intent chat = started(search);
		// Tapping a result starts a single chat whose userid extra, 7_107, joins company id 7 and
		// user id 107.
		assertEquals(ChatSingleActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("7_107", chat.getStringExtra("userid"));
	}

	@Test
	public void callsAndTextsAreRefusedByTheBlacklistAndTheRules() throws Exception {
		MainActivity main = login("zhangwei");
		CommonsActivity market = openDept(main, 2);
		ListView members = (ListView) market.findViewById(R.id.list);
		waitFor("the members", () -> members.getAdapter() != null && members.getAdapter().getCount() == 3);

		// 孙丽 is restricted and the company has no rule for mobile numbers
		row(members, 1).findViewById(R.id.img_tel).performClick();
		assertEquals("您无权拨打孙丽的电话", toast());
		// 赵磊's blacklist holds 张伟: the first tap fetches it, the next one is refused
		row(members, 2).findViewById(R.id.img_sms).performClick();
		Intent sms = started(market);
		// The first SMS tap still goes through, to that member's number, because the blacklist is
		// not known until this tap fetches it.
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000006", sms.getDataString());
		// The pause lets the blacklist fetched by that tap arrive before the call is tried.
		settle(500);
		row(members, 2).findViewById(R.id.img_tel).performClick();
		assertEquals("抱歉，对方已将您加入黑名单，您无法拨打电话", toast());
		// The row 0 member is neither restricted nor blocking this user, so the dial intent opens
		// with that number.
		row(members, 0).findViewById(R.id.img_tel).performClick();
		Intent dial = started(market);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000005", dial.getDataString());
	}

	@Test
	public void contactsWithAnyFirstCharacterAreListed() throws Exception {
		login("zhangwei");
		// Two users are written straight to the local database, bypassing the sync; a contact
		// count of 1 makes both common contacts.
		DBuserDao users = new DBuserDao(RuntimeEnvironment.getApplication());
		for (String[] row : new String[][] { { "301", "Eric", "E" }, { "302", "3号会议室", "3" } }) {
			UserVo user = new UserVo();
			user.setId("7_" + row[0]);
			user.setUser_id(row[0]);
			user.setCus_user_id("7");
			user.setName(row[1]);
			user.setFirstChar(row[2]);
			user.setGender("1");
			user.setStatus("2");
			user.setVtype("2");
			user.setContactCount(1);
			users.instertUserVo(user);
		}
		CommonsActivity common = launch(CommonsActivity.class, new Intent().putExtra("tag", "CommonContactFm"));
		ListView list = (ListView) common.findViewById(R.id.list);
		// A first character that is not a letter, such as 3, is grouped under #, and that group
		// comes ahead of the letter groups.
		assertEquals("#", rowText(list, 0, R.id.group_title));
		assertEquals("3号会议室", rowText(list, 0, R.id.tv_name));
		assertEquals("E", rowText(list, 1, R.id.group_title));
	}

	@Test
	public void aRestrictedColleaguesProfileMasksFieldsWithoutARule() throws Exception {
		MainActivity main = login("zhangwei");
		// no rules stored yet: the page masks first, then shows what the loaded rules open
		waitFor("the contacts sync", () -> HXSDKHelper.getInstance().getModel().isContactSynced());
		CommonsActivity first = launch(CommonsActivity.class, new Intent().putExtra("tag", "UserInfoFm").putExtra("pid", "7_107"));
		// The first page is awaited until the department appears, which shows that the rules have
		// been loaded and stored.
		waitFor("the loaded rules", () -> "市场部".equals(((TextView) first.findViewById(R.id.tv_dept_val)).getText().toString()));
		CommonsActivity market = openDept(main, 2);
		ListView members = (ListView) market.findViewById(R.id.list);
		waitFor("the members", () -> members.getAdapter() != null && members.getAdapter().getCount() == 3);

		// With the rules now stored, the second page shows the department and position, while
		// mobile and email, which no loaded rule opens for this member, stay masked as *****.
		CommonsActivity info = launch(CommonsActivity.class, new Intent().putExtra("tag", "UserInfoFm").putExtra("pid", "7_107"));
		waitFor("the rules", () -> "市场部".equals(((TextView) info.findViewById(R.id.tv_dept_val)).getText().toString()));
		assertEquals("市场专员", ((TextView) info.findViewById(R.id.tv_position_val)).getText().toString());
		assertEquals("*****", ((TextView) info.findViewById(R.id.tv_mobile_val)).getText().toString());
		assertEquals("*****", ((TextView) info.findViewById(R.id.tv_email_val)).getText().toString());
		((android.widget.CheckBox) info.findViewById(R.id.check_sms_top)).setChecked(true);
		// The SMS-top box stores a preference keyed by the profile id plus _1, so 7_107 becomes
		// 7_107_1.
		assertTrue(new cn.ixnevio.android.utils.PreferencesUtil(info).getBoolean("7_107_1"));
	}
}
