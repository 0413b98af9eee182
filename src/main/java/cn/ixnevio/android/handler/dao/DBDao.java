/*
 * Base class for these DAO classes. Its constructor gets a DBHandle from DBFactory and caches one
 * ORMLite Dao per entity type in protected fields, which subclasses query directly. Every subclass
 * instance repeats this lookup.
 */
package cn.ixnevio.android.handler.dao;

import android.content.Context;

import cn.ixnevio.android.handler.db.DBFactory;
import cn.ixnevio.android.handler.db.DBHandle;
import cn.ixnevio.android.vo.BlacklistVo;
import cn.ixnevio.android.vo.DepartmentVo;
import cn.ixnevio.android.vo.LocVo;
import cn.ixnevio.android.vo.RulesVo;
import cn.ixnevio.android.vo.UserDeptVo;
import cn.ixnevio.android.vo.UserVo;
import cn.ixnevio.android.vo.trans.DownLoadInfoVo;
import cn.ixnevio.android.vo.trans.PartETagVo;
import cn.ixnevio.android.vo.trans.TransCompVo;
import cn.ixnevio.android.vo.trans.UploadInfoVo;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public abstract class DBDao {
	protected DBHandle dbHandle = null;
	protected Dao<UserVo, String> userDao = null;
	protected Dao<DepartmentVo, String> deptDao = null;
	protected Dao<UserDeptVo, Integer> userdeptDao = null;
	protected Dao<LocVo, Integer> locDao = null;
	protected Dao<RulesVo, String> rulesDao = null;
	protected Dao<BlacklistVo, String> blackListDao = null;
	protected Dao<DownLoadInfoVo, Integer> downloadDao = null;
	protected Dao<UploadInfoVo, Integer> uploadDao = null;
	protected Dao<TransCompVo, Integer> transCompDao = null;
	protected Dao<PartETagVo, Integer> partDao = null;
	/**
	 * Kept so subclasses can build PreferencesUtil from it, as DBBlackListDao and DBRulesDao do to
	 * read the current user id.
	 */
	protected Context mContext;

	public DBDao(Context context) {
		// All lookups share one try block, so an SQLException from any getter is printed and
		// leaves that Dao and every later one null; construction still completes.
		try {
			mContext = context;
			dbHandle = DBFactory.getHelper(context);
			userDao = dbHandle.getUserDao();
			deptDao = dbHandle.getDeptDao();
			userdeptDao = dbHandle.getUserDeptDao();
			locDao = dbHandle.getLocDao();
			rulesDao = dbHandle.getRulusDao();
			blackListDao = dbHandle.getBlackListDao();
			downloadDao = dbHandle.getDownloadDao();
			uploadDao = dbHandle.getUploadDao();
			transCompDao = dbHandle.getTransCompDao();
			partDao = dbHandle.getPartDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
