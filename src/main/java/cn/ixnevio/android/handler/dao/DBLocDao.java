package cn.ixnevio.android.handler.dao;

import android.content.Context;

import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.LocVo;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class DBLocDao extends DBDao {
	public DBLocDao(Context context) {
		super(context);
	}

	/**
	 * Returns null on failure, and the error is swallowed without logging.
	 */
	public List<LocVo> getAllLocs(String fid) {
		List<LocVo> list = null;
		try {
			QueryBuilder<LocVo, Integer> locQb = locDao.queryBuilder();
			locQb.where().eq("fid", fid);
			list = locDao.query(locQb.prepare());
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Compares against the row getLatestLoc returns. If that is null (no rows, or a query error),
	 * the new location is always stored.
	 */
	public void insertLoc(LocVo loc) {
		try {

			LocVo bean = getLatestLoc();
			if (bean == null) {
				locDao.createOrUpdate(loc);
			} else {
				// only store a new location when it is more than 100 away from the stored one
				if (StringUtils.Distance(bean.getLongitude(),
						bean.getLatitude(), loc.getLongitude(),
						loc.getLatitude()) > 100) {
					locDao.createOrUpdate(loc);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public LocVo getLatestLoc() {
		try {
			PreferencesUtil pref = new PreferencesUtil(mContext);
			QueryBuilder<LocVo, Integer> locQb = locDao.queryBuilder();
			// Sorted descending by cdate, so list.get(0) is the latest row. Rows are limited to the
			// fid saved under "hx_username", not the fid of the location being inserted.
			locQb.orderBy("cdate", false).where()
					.eq("fid", pref.getString("hx_username"));
			List<LocVo> list = locDao.query(locQb.prepare());
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Removes every location row for this fid in one statement.
	 */
	public void delLocAll(String fid) {
		try {
			DeleteBuilder<LocVo, Integer> deleteBuilder = locDao
					.deleteBuilder();
			deleteBuilder.where().eq("fid", fid);
			locDao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
