/*
 * Reads and writes users and their department links in the local ORMLite database through the
 * userDao, deptDao and userdeptDao that DBDao supplies. Users and departments are joined by
 * user_dept rows holding user_id and dept_id, so department lookups run as subqueries over that
 * table, and writes rebuild a user's links after saving the user. Most list queries are scoped to
 * one cus_user_id and keep only rows whose vtype and status are both "2". Nearly every method
 * swallows exceptions, so callers get null or no effect instead of an error when a query fails.
 */
package cn.ixnevio.android.handler.dao;

import android.content.Context;

import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.DepartmentVo;
import cn.ixnevio.android.vo.UserDeptVo;
import cn.ixnevio.android.vo.UserVo;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class DBuserDao extends DBDao {

	public DBuserDao(Context mContext) {
		super(mContext);
	}

	/**
	 * 获取所有用户
	 * 
	 * @param cus_user_id
	 * @return
	 */
	public List<UserVo> getAllUsers(String cus_user_id) {
		// Stays null if building or running the query throws, since the catch below is empty.
		List<UserVo> list = null;
		try {
			QueryBuilder<UserVo, String> deptQb = userDao.queryBuilder();
			deptQb.where().eq("cus_user_id", cus_user_id).and().eq("vtype", "2").and().eq("status", "2");
			list = userDao.query(deptQb.prepare());
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * 获取常用联系人
	 * 
	 * @param cus_user_id
	 * @return
	 */
	public List<UserVo> getCommonUsers(String cus_user_id) {
		List<UserVo> list = null;
		try {
			QueryBuilder<UserVo, String> deptQb = userDao.queryBuilder();
			// The contactCount > 0 condition is the only difference from getAllUsers.
			deptQb.where().eq("cus_user_id", cus_user_id).and().gt("contactCount", 0).and().eq("vtype", "2").and().eq("status", "2");
			list = userDao.query(deptQb.prepare());
		} catch (Exception e) {
		}
		return list;
	}

	public void delUser(UserVo uservo) {
		try {
			// Deletes the user's join-table rows first and then the user row itself; if the first
			// step throws, the user row is not deleted.
			DeleteBuilder<UserDeptVo, Integer> userDeptQb = userdeptDao.deleteBuilder();
			Where<UserDeptVo, Integer> where = userDeptQb.where();
			where.eq("user_id", uservo.getId());
			userDeptQb.setWhere(where);
			userdeptDao.delete(userDeptQb.prepare());
			userDao.delete(uservo);
		} catch (Exception e) {
		}
	}

	public UserVo getUserByPhone(String cus_user_id, String phoneNum) {
		UserVo vo = null;
		try {
			QueryBuilder<UserVo, String> qb = userDao.queryBuilder();
			// Only the first match is used, and it is reloaded through getUserVoByID so the
			// returned object also has its departments added.
			qb.where().eq("cus_user_id", cus_user_id).and().eq("mobile", phoneNum);
			List<UserVo> users = userDao.query(qb.prepare());
			if (users != null && users.size() > 0) {
				vo = getUserVoByID(users.get(0).getId());
			}
		} catch (Exception e) {
		}
		return vo;
	}

	public List<UserVo> searchUsers(String cus_user_id, String keyWord) {
		List<UserVo> list = null;
		try {
			QueryBuilder<UserVo, String> deptQb = userDao.queryBuilder();
			// With an empty keyWord the pattern is "%%", which matches every non-null name; a % or
			// _ inside keyWord acts as a wildcard.
			deptQb.where().eq("cus_user_id", cus_user_id).and().eq("vtype", "2").and().eq("status", "2").and()
					.like("name", "%" + keyWord + "%");
			list = userDao.query(deptQb.prepare());
		} catch (Exception e) {
		}
		return list;
	}

	public List<UserVo> searchUsersByPhone(String cus_user_id, String keyWord) {
		List<UserVo> list = null;
		try {
			QueryBuilder<UserVo, String> deptQb = userDao.queryBuilder();
			deptQb.where().eq("cus_user_id", cus_user_id).and().eq("vtype", "2").and().eq("status", "2").and()
					.like("mobile", "%" + keyWord + "%");
			list = userDao.query(deptQb.prepare());
		} catch (Exception e) {
		}
		return list;
	}

	public List<UserVo> searchUsers(DepartmentVo department, String keyWord) {
		List<UserVo> list = null;
		try {
			// The inner query selects user_id from user_dept rows whose dept_id equals its one
			// argument; the outer query keeps users whose pid is among those and whose name
			// contains keyWord.
			QueryBuilder<UserDeptVo, Integer> userDeptQb = userdeptDao.queryBuilder();
			userDeptQb.selectColumns("user_id");
			SelectArg userSelectArg = new SelectArg();
			userDeptQb.where().eq("dept_id", userSelectArg);
			QueryBuilder<UserVo, String> userQb = userDao.queryBuilder();
			userQb.where().in("pid", userDeptQb).and().eq("vtype", "2").and().eq("status", "2").and()
					.like("name", "%" + keyWord + "%");
			PreparedQuery<UserVo> userByDeptQuery = userQb.prepare();
			// Index 0 is the inner query's SelectArg, the only argument in the statement, and the
			// department object fills it.
			userByDeptQuery.setArgumentHolderValue(0, department);
			list = userDao.query(userByDeptQuery);
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Loads one user by id and appends the departments found through makeDeptByUserQuery. If no
	 * user has that id, vo is null and vo.getDepartments() throws, so the catch returns null, just
	 * as it does for a failed query.
	 */
	public UserVo getUserVoByID(String pid) {
		UserVo vo = null;
		try {
			vo = userDao.queryForId(pid);
			PreparedQuery<DepartmentVo> deptQuery = makeDeptByUserQuery();
			deptQuery.setArgumentHolderValue(0, vo);
			List<DepartmentVo> list = deptDao.query(deptQuery);
			// addAll appends, so any departments already in the list stay.
			vo.getDepartments().addAll(list);
		} catch (Exception e) {
			vo = null;
		}
		return vo;
	}

	/**
	 * Plain load by id with no departments added; returns null when the id is absent or on error.
	 */
	private UserVo queryUser(String id) {
		UserVo vo = null;
		try {
			vo = userDao.queryForId(id);
		} catch (Exception e) {
		}
		return vo;
	}

	/**
	 * 构建查询用户所属部门的语句，参数0为用户
	 * 
	 * @return
	 */
	private PreparedQuery<DepartmentVo> makeDeptByUserQuery() throws SQLException {
		// The returned query has exactly one argument, index 0, which is the user_id SelectArg;
		// callers must set it before running the query.
		QueryBuilder<UserDeptVo, Integer> userDeptQb = userdeptDao.queryBuilder();
		userDeptQb.selectColumns("dept_id");
		SelectArg userSelectArg = new SelectArg();
		userDeptQb.where().eq("user_id", userSelectArg);

		QueryBuilder<DepartmentVo, String> deptQB = deptDao.queryBuilder();
		deptQB.where().in("pid", userDeptQb);
		return deptQB.prepare();
	}

	/**
	 * Same join as searchUsers(DepartmentVo, String), but without the name filter.
	 */
	public List<UserVo> getAllUserByDept(DepartmentVo department) {
		List<UserVo> list = null;
		try {
			QueryBuilder<UserDeptVo, Integer> userDeptQb = userdeptDao.queryBuilder();
			userDeptQb.selectColumns("user_id");
			SelectArg userSelectArg = new SelectArg();
			userDeptQb.where().eq("dept_id", userSelectArg);

			QueryBuilder<UserVo, String> userQb = userDao.queryBuilder();
			userQb.where().in("pid", userDeptQb).and().eq("vtype", "2").and().eq("status", "2");
			PreparedQuery<UserVo> userByDeptQuery = userQb.prepare();
			userByDeptQuery.setArgumentHolderValue(0, department);
			list = userDao.query(userByDeptQuery);
		} catch (Exception e) {
		}
		return list;
	}

	public void instertUserVo(UserVo detail) {

		try {
			// Users built from the server's data carry only department_ids ("[1,2]"): take their
			// departments from the stored ones, whose ids are cus_user_id_dept_id.
			if (detail.getDepartments().isEmpty() && !StringUtils.isEmpety(detail.getDepartment_ids())) {
				// The regex strips brackets, quotes and spaces. For cus_user_id "c9" and
				// department_ids "[\"4\", 7]", the loop looks up "c9_4" and "c9_7", and ids with
				// no stored department are skipped.
				for (String deptId : detail.getDepartment_ids().replaceAll("[\\[\\]\" ]", "").split(",")) {
					DepartmentVo dept = deptDao.queryForId(detail.getCus_user_id() + "_" + deptId);
					if (dept != null) {
						detail.getDepartments().add(dept);
					}
				}
			}
			// The user row is saved first, then all of its old links are removed and rebuilt from
			// getDepartments(), so a department dropped from the list loses its link.
			userDao.createOrUpdate(detail);
			delUserDeptByUserID(detail);
			if (detail.getDepartments() != null && detail.getDepartments().size() > 0) {
				for (DepartmentVo dept : detail.getDepartments()) {
					UserDeptVo userDept = new UserDeptVo();
					userDept.setUser(detail);
					userDept.setDept(dept);
					// Each department is upserted before its link is written, so the link points
					// at a stored row.
					deptDao.createOrUpdate(dept);
					userdeptDao.createOrUpdate(userDept);
				}
			}
		} catch (SQLException e) {
			// Only SQLException is caught here; a runtime exception, such as one from a null
			// departments list in the first check, reaches the caller.
			e.printStackTrace();
		}

	}

	/**
	 * 根据用户ID删除userDept中间表数据。@see 这里有个坑就是根据userDept的user字段去查询是查不到的，因为userDept是通过字段user_id存储的。
	 * 而ormlite提供的where查询字段定义的就是表的字段。建议根据user_id查。
	 * 
	 * @param user
	 */
	private void delUserDeptByUserID(UserVo user) {
		try {
			// Removes every link for this user; it does nothing when none exist, and errors are
			// ignored.
			DeleteBuilder<UserDeptVo, Integer> userDeptQb = userdeptDao.deleteBuilder();
			Where<UserDeptVo, Integer> where = userDeptQb.where();
			where.eq("user_id", user.getId());
			userDeptQb.setWhere(where);
			userdeptDao.delete(userDeptQb.prepare());
		} catch (Exception e) {
		}
	}

	public void instertUserVos(List<UserVo> list) {
		for (UserVo data : list) {
			// Each incoming user keeps the contactCount already stored for its id, because
			// instertUserVo overwrites the whole row; users with new ids keep their own count.
			UserVo user = queryUser(data.getId());
			if (user != null) {
				data.setContactCount(user.getContactCount());
			}
			instertUserVo(data);
		}
	}

	public void delUsers(List<UserVo> users) {
		// Removes only each user's join-table rows, while the user rows stay. A null or empty list
		// does nothing.
		if (users != null && users.size() > 0) {
			for (UserVo user : users) {
				delUserDeptByUserID(user);
			}
		}
	}

}
