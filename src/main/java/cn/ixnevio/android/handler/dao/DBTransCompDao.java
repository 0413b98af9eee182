/*
 * Keeps TransCompVo rows grouped by fid. It inserts or updates single rows, lists them by fid, and
 * deletes one row or every row for a fid. Errors are printed, never rethrown.
 */
package cn.ixnevio.android.handler.dao;

import android.content.Context;

import cn.ixnevio.android.vo.trans.TransCompVo;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class DBTransCompDao extends DBDao {
	public DBTransCompDao(Context context) {
		super(context);
	}

	/**
	 * Returns null if the query throws; otherwise the list can be empty.
	 */
	public List<TransCompVo> getAllTrans(String fid) {
		List<TransCompVo> list = null;
		try {
			QueryBuilder<TransCompVo, Integer> qb = transCompDao
					.queryBuilder();
			qb.where().eq("fid", fid);
			list = transCompDao.query(qb.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void insertTransComp(TransCompVo bean) {
		try {
			transCompDao.createOrUpdate(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes by the bean's id field, so the bean must come from a stored row.
	 */
	public void deleteTransComp(TransCompVo bean) {
		try {
			transCompDao.delete(bean);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears every row for fid with one delete statement.
	 */
	public void deleteAll(String fid) {
		try {
			DeleteBuilder<TransCompVo, Integer> db = transCompDao
					.deleteBuilder();
			db.where().eq("fid", fid);
			transCompDao.delete(db.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
