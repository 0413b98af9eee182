/*
 * Saves department rows and finds them by owner user id, by id or by parent id. Deleting a
 * department first deletes its users through a DBuserDao.
 */
package cn.ixnevio.android.handler.dao;

import android.content.Context;

import cn.ixnevio.android.vo.DepartmentVo;
import cn.ixnevio.android.vo.UserVo;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class DBdeptDao extends DBDao {
	/**
	 * Used only by delDept to find and remove a department's users.
	 */
	private DBuserDao dbUserDao = null;

	public DBdeptDao(Context context) {
		super(context);
		dbUserDao = new DBuserDao(context);
	}

	public List<DepartmentVo> getAllDepts(String cus_user_id) {
		List<DepartmentVo> list = null;
		try {
			QueryBuilder<DepartmentVo, String> deptQb = deptDao.queryBuilder();
			deptQb.where().eq("cus_user_id", cus_user_id);
			list = deptDao.query(deptQb.prepare());
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Looks up by primary key; returns null if there is no such row or the query fails.
	 */
	public DepartmentVo getDepartmentById(String id) {
		DepartmentVo vo = null;
		try {
			vo = deptDao.queryForId(id);
		} catch (Exception e) {
		}
		return vo;
	}

	/**
	 * Returns the children of parent_id that belong to the given cuid only.
	 */
	public List<DepartmentVo> getDepartmentsByParentId(String cuid, String parent_id) {
		List<DepartmentVo> list = null;
		try {
			QueryBuilder<DepartmentVo, String> deptQb = deptDao.queryBuilder();
			deptQb.where().eq("parent_id", parent_id).and().eq("cus_user_id", cuid);
			list = deptDao.query(deptQb.prepare());
		} catch (Exception e) {
		}
		return list;
	}

	public void insertDept(DepartmentVo detail) {
		try {
			deptDao.createOrUpdate(detail);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike insertDept, one try covers the whole loop, so the first SQLException stops it and
	 * later departments are not saved.
	 */
	public void instertDepts(List<DepartmentVo> list) {
		try {
			for (DepartmentVo data : list) {
				deptDao.createOrUpdate(data);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Users are removed before the department row, so if deptDao.delete throws, the users are
	 * already gone while the department remains.
	 */
	public void delDept(DepartmentVo dept) {
		try {
			List<UserVo> users = dbUserDao.getAllUserByDept(dept);
			dbUserDao.delUsers(users);
			deptDao.delete(dept);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
