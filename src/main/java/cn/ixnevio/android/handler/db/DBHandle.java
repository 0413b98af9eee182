/*
 * SQLite open helper for the app database: it creates every entity table on first install, applies
 * stepwise schema changes on upgrade, and hands out lazily created ORMLite DAOs. Each getter
 * builds its Dao on first use and caches it in a field. close() clears all ten fields before
 * closing the helper, so later getter calls build fresh DAOs. DBFactory keeps one shared instance
 * of this helper.
 */
package cn.ixnevio.android.handler.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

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

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBHandle extends OrmLiteSqliteOpenHelper {

	private final static String DATABASE_NAME = "datax.db";
	/**
	 * The upgrade blocks in onUpgrade are keyed to versions 3 and 4, so a new schema change needs
	 * both a bump here and a matching block there.
	 */
	private final static int DATABASE_VERSION = 4;

	private Dao<UserVo, String> userDao = null;
	private Dao<DepartmentVo, String> deptDao = null;
	private Dao<UserDeptVo, Integer> userDeptDao = null;

	private Dao<LocVo, Integer> locDao = null;
	private Dao<RulesVo, String> ruleDao = null;
	private Dao<BlacklistVo, String> blackListDao = null;

	private Dao<DownLoadInfoVo, Integer> downloadDao = null;

	private Dao<UploadInfoVo, Integer> uploaddDao = null;

	private Dao<TransCompVo, Integer> transCompDao = null;

	private Dao<PartETagVo, Integer> partDao = null;

	public DBHandle(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only on a fresh database and creates all ten tables at the current schema; a failure is
	 * rethrown as RuntimeException, so it reaches the caller instead of only being printed.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, UserVo.class);
			TableUtils.createTable(connectionSource, DepartmentVo.class);
			TableUtils.createTable(connectionSource, UserDeptVo.class);

			TableUtils.createTable(connectionSource, LocVo.class);
			TableUtils.createTable(connectionSource, RulesVo.class);
			TableUtils.createTable(connectionSource, BlacklistVo.class);

			TableUtils.createTable(connectionSource, DownLoadInfoVo.class);
			TableUtils.createTable(connectionSource, UploadInfoVo.class);
			TableUtils.createTable(connectionSource, TransCompVo.class);
			TableUtils.createTable(connectionSource, PartETagVo.class);

		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Each block runs when the upgrade crosses its version: going from 2 to 4 runs both blocks,
	 * and going from 3 to 4 runs only the second. Errors are only printed, and any statements
	 * after the failing one in the try are skipped.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// 逐个版本升级，跨版本升级时不遗漏中间版本的变更
			if (oldVersion < 3 && newVersion >= 3) {
				TableUtils.createTableIfNotExists(connectionSource, LocVo.class);
				TableUtils.createTableIfNotExists(connectionSource, RulesVo.class);
				TableUtils.createTableIfNotExists(connectionSource, BlacklistVo.class);
				// Existing tb_user rows get user_permission set to '1' through the column default.
				db.execSQL("ALTER TABLE tb_user ADD user_permission default '1' ");
			}
			if (oldVersion < 4 && newVersion >= 4) {
				// Unlike the IfNotExists calls above, plain createTable throws if the table
				// already exists, which ends this upgrade at that point.
				TableUtils.createTable(connectionSource, DownLoadInfoVo.class);
				TableUtils.createTable(connectionSource, UploadInfoVo.class);
				TableUtils.createTable(connectionSource, TransCompVo.class);
				TableUtils.createTable(connectionSource, PartETagVo.class);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the partDao
	 * @throws SQLException
	 */
	public Dao<PartETagVo, Integer> getPartDao() throws SQLException {
		// Same lazy pattern as every getter below: getDao is called only while the field is null,
		// and the cached Dao is returned after that.
		if (partDao == null) {
			partDao = getDao(PartETagVo.class);
		}
		return partDao;
	}

	/**
	 * @return the downloadDao
	 * @throws SQLException
	 */
	public Dao<DownLoadInfoVo, Integer> getDownloadDao() throws SQLException {
		if (downloadDao == null) {
			downloadDao = getDao(DownLoadInfoVo.class);
		}
		return downloadDao;
	}

	/**
	 * @return the uploaddDao
	 * @throws SQLException
	 */
	public Dao<UploadInfoVo, Integer> getUploadDao() throws SQLException {
		if (uploaddDao == null) {
			uploaddDao = getDao(UploadInfoVo.class);
		}
		return uploaddDao;
	}

	/**
	 * @return the transCompDao
	 * @throws SQLException
	 */
	public Dao<TransCompVo, Integer> getTransCompDao() throws SQLException {
		if (transCompDao == null) {
			transCompDao = getDao(TransCompVo.class);
		}
		return transCompDao;
	}

	public Dao<LocVo, Integer> getLocDao() throws SQLException {
		if (locDao == null) {
			locDao = getDao(LocVo.class);
		}
		return locDao;
	}

	public Dao<RulesVo, String> getRulusDao() throws SQLException {
		if (ruleDao == null) {
			ruleDao = getDao(RulesVo.class);
		}
		return ruleDao;
	}

	public Dao<BlacklistVo, String> getBlackListDao() throws SQLException {
		if (blackListDao == null) {
			blackListDao = getDao(BlacklistVo.class);
		}
		return blackListDao;
	}

	public Dao<UserVo, String> getUserDao() throws SQLException {
		if (userDao == null) {
			userDao = getDao(UserVo.class);
		}
		return userDao;
	}

	public Dao<DepartmentVo, String> getDeptDao() throws SQLException {
		if (deptDao == null) {
			deptDao = getDao(DepartmentVo.class);
		}
		return deptDao;
	}

	public Dao<UserDeptVo, Integer> getUserDeptDao() throws SQLException {
		if (userDeptDao == null) {
			userDeptDao = getDao(UserDeptVo.class);
		}
		return userDeptDao;
	}

	@Override
	public void close() {
		// The fields are nulled before super.close(), so a getter called after closing calls
		// getDao again instead of returning a Dao held from before.
		userDao = null;
		deptDao = null;
		userDeptDao = null;
		locDao = null;
		blackListDao = null;
		ruleDao = null;
		downloadDao = null;
		uploaddDao = null;
		transCompDao = null;
		partDao = null;
		super.close();
	}
}
