/*
 * Exercises the local database DAOs on the Robolectric application context. Departments and users
 * are written and then read back through the department, name search, phone search and
 * common-contact queries, and a download row is inserted, updated and deleted. Row ids join
 * company id 7 and the record id with an underscore, and a user's departments are stored as
 * bracketed list text that the user DAO resolves to department names.
 */
package cn.ixnevio.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import cn.ixnevio.android.AppTest;
import cn.ixnevio.android.handler.dao.DBDownloadDao;
import cn.ixnevio.android.handler.dao.DBdeptDao;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.handler.download.DownloadJob;
import cn.ixnevio.android.vo.DepartmentVo;
import cn.ixnevio.android.vo.UserVo;
import cn.ixnevio.android.vo.trans.DownLoadInfoVo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

public class DaoTest extends AppTest {

	/**
	 * Builds a top-level department (parent 0) of company 7 whose row id is 7_ followed by its
	 * department id, so id 2 gives 7_2.
	 */
	private static DepartmentVo dept(String id, String name) {
		DepartmentVo dept = new DepartmentVo();
		dept.setId("7_" + id);
		dept.setDept_id(id);
		dept.setName(name);
		dept.setParent_id("0");
		dept.setCus_user_id("7");
		return dept;
	}

	/**
	 * deptIds is list text that the DAO resolves to names; [2,3] reads back below as 研发部,市场部.
	 */
	private static UserVo user(String id, String name, String mobile, String deptIds) {
		UserVo user = new UserVo();
		user.setId("7_" + id);
		user.setUser_id(id);
		user.setCus_user_id("7");
		user.setName(name);
		user.setMobile(mobile);
		user.setStatus("2");
		user.setVtype("2");
		user.setDepartment_ids(deptIds);
		return user;
	}

	@Test
	public void usersAreFoundByDepartmentSearchAndCommonContacts() {
		Context context = RuntimeEnvironment.getApplication();
		DBdeptDao deptDao = new DBdeptDao(context);
		DBuserDao userDao = new DBuserDao(context);
		DepartmentVo dev = dept("2", "研发部");
		deptDao.instertDepts(java.util.Arrays.asList(dev, dept("3", "市场部")));
		userDao.instertUserVo(user("102", "李娜", "13800000002", "[2,3]"));
		UserVo wang = user("103", "王强", "13800000003", "[2]");
		// A count above zero makes this user a common contact.
		wang.setContactCount(2);
		userDao.instertUserVo(wang);

		assertEquals(2, userDao.getAllUserByDept(dev).size());
		assertEquals("研发部,市场部", userDao.getUserVoByID("7_102").getDepartmentNames());
		// No permission was set on this user, yet it reads back as 1.
		assertEquals("1", userDao.getUserVoByID("7_102").getUser_permission());
		assertEquals("王强", userDao.searchUsers("7", "强").get(0).getName());
		// 0002 occurs only in the first user's mobile, 13800000002.
		assertEquals("李娜", userDao.searchUsersByPhone("7", "0002").get(0).getName());
		assertEquals("王强", userDao.getCommonUsers("7").get(0).getName());
		// a re-import keeps the common-contact count and the department links
		userDao.instertUserVos(java.util.Arrays.asList(user("103", "王强", "13800000003", "[2]")));
		// The re-imported user carries count 0 yet is still the one common contact, so the stored
		// count survives the re-import.
		assertEquals(1, userDao.getCommonUsers("7").size());
		assertEquals("研发部", userDao.getUserVoByID("7_103").getDepartmentNames());
	}

	@Test
	public void aTransferRowIsSavedUpdatedAndDeleted() {
		DBDownloadDao dao = new DBDownloadDao(RuntimeEnvironment.getApplication());
		DownLoadInfoVo info = new DownLoadInfoVo();
		info.setFid("7_101");
		info.setFileName("a.txt");
		info.setFileUrl("http://testyun.example/php/files/1");
		info.setUdate(new Date());
		DownloadJob job = new DownloadJob(info, 0);
		dao.addDownloadJob(job);
		// Only the in-memory info changes here; updateDownloadJob is what stores the 100.
		info.setCurrentSize(100);
		dao.updateDownloadJob(job);

		DownLoadInfoVo stored = dao.getAllDownloadJob("7_101").get(0).getDownloadInfo();
		assertEquals(100, stored.getCurrentSize());
		dao.deleteDownloadJob(job);
		// Once the last row for the fid is gone, getAllDownloadJob returns null rather than an
		// empty list.
		assertNull(dao.getAllDownloadJob("7_101"));
	}
}
