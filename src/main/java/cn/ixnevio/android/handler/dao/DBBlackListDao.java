/*
 * Reads and saves blacklist rows through the blackListDao inherited from DBDao, scoped to the user
 * id stored in preferences.
 */
package cn.ixnevio.android.handler.dao;

import android.content.Context;

import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.BlacklistVo;

import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class DBBlackListDao extends DBDao {
	public DBBlackListDao(Context context) {
		super(context);
	}

	/**
	 * Matches cuid against the "cus_user_id" preference, ucid against userid and is_black against
	 * "2"; returns null if the query throws.
	 */
	public List<BlacklistVo> getBlackListByUesrId(String userid) {
		List<BlacklistVo> list = null;
		try {
			PreferencesUtil pref = new PreferencesUtil(mContext);
			QueryBuilder<BlacklistVo, String> qb = blackListDao.queryBuilder();
			qb.where().eq("cuid", pref.getString("cus_user_id")).and()
					.eq("ucid", userid).and().eq("is_black", "2") ;
			list = blackListDao.query(qb.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Each bean's failure is caught inside insertBlack, so this catch only swallows loop failures
	 * such as a null list.
	 */
	public void insertBlackLists(List<BlacklistVo> list) {
		try {
			for (BlacklistVo bean : list) {
				insertBlack(bean);
			}
		} catch (Exception e) {
		}
	}

	public void insertBlack(BlacklistVo bean) {
		try {
			blackListDao.createOrUpdate(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
