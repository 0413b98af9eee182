/*
 * Reads and saves rule rows belonging to the user whose id is stored under "cus_user_id" in
 * preferences.
 */
package cn.ixnevio.android.handler.dao;

import android.content.Context;

import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.RulesVo;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class DBRulesDao extends DBDao {
	public DBRulesDao(Context context) {
		super(context);
	}

	/**
	 * Returns only that user's rows with is_open "2", or null if the query throws.
	 */
	public List<RulesVo> getRules() {
		List<RulesVo> list = null;
		try {
			PreferencesUtil pref = new PreferencesUtil(mContext);
			QueryBuilder<RulesVo, String> locQb = rulesDao.queryBuilder();
			locQb.where().eq("cuid", pref.getString("cus_user_id"))
					.and().eq("is_open", "2");
			list = rulesDao.query(locQb.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void insertRuluVo(RulesVo ruleVo) {
		try {
			rulesDao.createOrUpdate(ruleVo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each rule is saved by its own call, so one that fails is printed and the loop goes on. A
	 * null list throws out of this method, unlike DBBlackListDao.insertBlackLists.
	 */
	public void insertRules(List<RulesVo> rules) {
		for (RulesVo bean : rules) {
			insertRuluVo(bean);
		}
	}
}
