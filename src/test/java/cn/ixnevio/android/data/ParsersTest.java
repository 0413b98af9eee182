/*
 * Calls each network parser against the back end that the tests run with, and checks the parsed
 * values for accounts, the department tree and its members, the app list, cloud disk operations,
 * uploads, feedback and location reporting. Every parser except the location one is wired first,
 * with a main-looper handler and a listener that gathers exceptions into errors. Some steps rely
 * on earlier calls within the same test. The reset flow logs in with the password it has just set.
 * The cloud disk steps act on the directory and file ids that earlier listings returned.
 */
package cn.ixnevio.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import cn.ixnevio.android.AppTest;
import cn.ixnevio.android.handler.parser.BaseDataParser;
import cn.ixnevio.android.handler.parser.DepartmentParser;
import cn.ixnevio.android.handler.parser.DiscoverParser;
import cn.ixnevio.android.handler.parser.LocationParser;
import cn.ixnevio.android.handler.parser.LoginParser;
import cn.ixnevio.android.handler.parser.MySettingParser;
import cn.ixnevio.android.handler.parser.UploadParser;
import cn.ixnevio.android.handler.parser.YunParser;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.AppVo;
import cn.ixnevio.android.vo.DepartmentVo;
import cn.ixnevio.android.vo.FileEntityVo;
import cn.ixnevio.android.vo.LocVo;
import cn.ixnevio.android.vo.ResultVo;
import cn.ixnevio.android.vo.UserVo;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The app's parsers against the back-end replacement: what each family's jobs need, and one refusal each. */
public class ParsersTest extends AppTest {

	/**
	 * Exceptions reported by any wired parser are collected here; JUnit creates one instance per
	 * test method, so the list starts empty for each test.
	 */
	private final List<Exception> errors = new ArrayList<Exception>();

	/**
	 * Returns the same parser it was given, so a parser can be built and wired in one expression.
	 */
	private <T extends BaseDataParser> T wired(T parser) {
		parser.setHandler(new Handler(Looper.getMainLooper()));
		parser.setExceptionListener(e -> errors.add(e));
		return parser;
	}

	@Test
	public void accounts() throws Exception {
		LoginParser parser = wired(new LoginParser());
		// This account belongs to two companies, so one login yields two users, for companies 7
		// and 8 in that order.
		ResultVo<UserVo> two = parser.login("zhoujie", "123456");
		assertEquals(0, two.getCode());
		assertEquals(Arrays.asList("7", "8"), Arrays.asList(two.getResults().get(0).getCus_user_id(), two.getResults().get(1).getCus_user_id()));
		assertEquals("[2]", two.getResults().get(0).getDepartment_ids());
		assertEquals("Z", two.getResults().get(0).getFirstChar());
		assertEquals(1, parser.login("13800000001", "123456").getResults().size());
		// A wrong password is reported through a non-zero code, not an exception.
		assertTrue(parser.login("zhangwei", "654321").getCode() != 0);

		// a password reset: an SMS code, then the login by phone alone, then the new password
		assertEquals(4, parser.getVCode("13800000002").length());
		UserVo lina = parser.findPsd("13800000002").getResults().get(0);
		// updatePass takes the company id and the user id that the phone lookup returned.
		assertTrue(parser.updatePass("7", lina.getUser_id(), "abcdef"));
		assertEquals(0, parser.login("lina", "abcdef").getCode());

		// a trial account logs in at once; the same phone cannot sign up again
		assertTrue(parser.submitCRMTyNo("13900000001", "测试", "123456", "1011", "035670"));
		assertEquals("9", parser.login("13900000001", "123456").getResults().get(0).getCus_user_id());
		// Registration refuses 13900000001 because the trial sign-up has just used it.
		assertFalse(parser.registerAcc("13900000001", "测试", "123456", "2", "100001"));
		// getCus maps the code 100001 to company 7 and gives null for an unknown code.
		assertEquals("7", parser.getCus("100001"));
		assertNull(parser.getCus("999999"));
		assertEquals("示例科技有限公司", parser.getCompany("7"));
	}

	@Test
	public void organisation() throws Exception {
		DepartmentParser parser = wired(new DepartmentParser());
		List<DepartmentVo> depts = parser.getAllDepartments("7");
		// Company 7 has five departments; the fourth has row id 7_21 but a bare parent id 2.
		assertEquals(5, depts.size());
		assertEquals("7_21", depts.get(3).getId());
		assertEquals("2", depts.get(3).getParent_id());
		DepartmentVo front = parser.getDepartmentVo("21", "7");
		assertEquals("前端组", front.getName());
		List<UserVo> members = parser.getAllUserByDept(front);
		assertEquals(Arrays.asList("王强", "刘洋"), Arrays.asList(members.get(0).getName(), members.get(1).getName()));
		assertEquals("2", members.get(1).getUser_permission());
		// Department ids can come back as quoted strings, such as ["22","3"], unlike the bare
		// numbers the login returned.
		assertEquals("[\"22\",\"3\"]", parser.getUserByUserid("105", "7").getDepartment_ids());
		// The last two arguments, 0 and 3, limit the result to three users.
		assertEquals(3, parser.getAllUserByCuid("7", 0, 3).size());
		// An unknown company gives null, not an empty list.
		assertNull(parser.getAllDepartments("404"));
		assertEquals(2, new LoginParser().getRules("7").size());
		// The blacklist of user 106 in company 7 holds user 101.
		assertEquals("101", new LoginParser().getBlackList("7", "106").get(0).getTid());
	}

	@Test
	public void appList() throws Exception {
		List<AppVo> apps = wired(new DiscoverParser()).getAllApps("7");
		List<String> names = new ArrayList<String>();
		for (AppVo app : apps) {
			names.add(app.getApp_name());
		}
		assertEquals(Arrays.asList("通用审批", "任务管理", "考勤管理", "会议管理", "第三方应用"), names);
		// The first app has two children, and the fourth, 会议管理, is switched on (1).
		assertEquals(2, apps.get(0).getChrildrenList().size());
		assertEquals(1, apps.get(3).getOnOff());
		assertTrue(wired(new DiscoverParser()).getAllApps("8").size() == 3);
	}

	@Test
	public void cloudDisk() throws Exception {
		YunParser parser = wired(new YunParser());
		assertEquals(1048576L, parser.getUserSapces("101", "7", "user", "101").getTotal());
		// Creating the same name twice in the root (-1) fails the second time.
		assertTrue(parser.createDirectory("101", "7", "user", "-1", "101", "项目"));
		assertFalse(parser.createDirectory("101", "7", "user", "-1", "101", "项目"));
		List<FileEntityVo> dirs = parser.getDirectory("101", "7", "user", "101", "-1");
		// The root then holds two directories, and dirs.get(0) is the one the file is moved into.
		assertEquals(2, dirs.size());
		FileEntityVo readme = parser.getFilesList("101", "7", "user", "101", "-1").get(0);
		assertEquals("readme.txt", readme.getFile_name());
		assertTrue(parser.renameFile("101", "7", readme.getLid(), "说明.txt"));
		// File ids go in as a bracketed list, so several can be moved in one call.
		assertTrue(parser.moveFiles("101", "7", "[" + readme.getLid() + "]", dirs.get(0).getLid()));
		assertEquals("说明.txt", parser.getFilesList("101", "7", "user", "101", dirs.get(0).getLid()).get(0).getFile_name());
		assertTrue(parser.deleteFile("101", "7", "", "[" + dirs.get(0).getLid() + "]"));
		// Deleting the directory together with the file moved into it leaves one directory at the
		// root.
		assertEquals(1, parser.getDirectory("101", "7", "user", "101", "-1").size());
		// Admin status comes back as the strings isAdmin or notAdmin, not as a boolean.
		assertEquals("isAdmin", parser.isAdmin("101", "7"));
		assertEquals("notAdmin", parser.isAdmin("102", "7"));
		assertEquals("yunpan", parser.getAiliYunInfo("101", "7").getBucket());
		// a file is registered only after its object was stored
		assertFalse(parser.putFiles("101", "7", "user", "-1", "101", "101/1a.txt", "3", "file", "a.txt", "file"));
	}

	@Test
	public void uploads() throws Exception {
		// A four-byte temporary file serves as the picture; its content is then read back through
		// the returned URL.
		File file = File.createTempFile("avatar", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("jpeg".getBytes("UTF-8"));
		}
		UploadParser parser = wired(new UploadParser());
		String path = parser.uploadPic2server("7", "1.jpg", file);
		// The path is the assertion message, so a failure shows the URL that came back.
		assertTrue(path, path.startsWith("http://vote.vendor.example/push/files/"));
		try (InputStream in = new URL(path).openStream()) {
			assertEquals("jpeg", new String(in.readAllBytes(), "UTF-8"));
		}
		// A null file makes the attachment upload return null.
		assertNull(parser.uploadAttach2server("7", "1.jpg", null));
	}

	@Test
	public void feedback() throws Exception {
		MySettingParser parser = wired(new MySettingParser());
		assertTrue(parser.addFeedBack("建议", "希望增加日程", "7", "101"));
		assertFalse(parser.addFeedBack("", "", "7", "101"));
	}

	@Test
	public void locations() throws Exception {
		// This parser is not wired, so its exceptions reach no listener.
		LocationParser parser = new LocationParser();
		// Location recording is on for company 7 and off for company 8.
		assertTrue(parser.isStartRecord("7"));
		assertFalse(parser.isStartRecord("8"));
		LocVo loc = new LocVo();
		loc.setFid("7_101");
		loc.setCdate(new Date());
		loc.setLatitude(39.9);
		loc.setLongitude(116.4);
		assertTrue(parser.submitLocations(Arrays.asList(loc), "7", "101"));
		// A null list of locations is refused.
		assertFalse(parser.submitLocations(null, "7", "101"));
		assertNotNull(StringUtils.toJsonString(loc));
	}
}
