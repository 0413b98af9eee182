/*
 * Application subclass that runs once per process: onCreate stores the singleton, configures the
 * shared image loader, opens the preferences and starts the chat SDK helper, recording in isHxInit
 * whether that start succeeded. The download, transfer and upload managers are not created here;
 * other code hands them in through the setters, and logout clears all three. The user and
 * department methods change the local database through the DAOs and then notify listeners through
 * the SDK helper.
 */
package cn.ixnevio.android.boot;

import android.app.Application;

import cn.ixnevio.android.conf.Constant;
import cn.ixnevio.android.handler.dao.DBdeptDao;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.handler.download.DownloadManager;
import cn.ixnevio.android.handler.trans.TransCompManager;
import cn.ixnevio.android.handler.upload.UploadManager;
import cn.ixnevio.android.hxlib.controller.HXSDKHelper;
import cn.ixnevio.android.hxlib.impl.BuHXSDKHelper;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.DepartmentVo;
import cn.ixnevio.android.vo.UserVo;

import com.easemob.EMCallBack;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.impl.FileCountLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class BuApplication extends Application {
	/**
	 * Static and created when the class loads, before onCreate, so the helper object exists even
	 * before onInit has been called on it.
	 */
	public static BuHXSDKHelper hxSDKHelper = new BuHXSDKHelper();
	private static BuApplication instance;
	private ImageLoader imgageLoad = null;
	public boolean isHxInit = false;
	private PreferencesUtil pref = null;
	private DownloadManager mDownloadManager = null;
	private TransCompManager mTransManager = null;
	private UploadManager uploadManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that code reached from the following steps can already use getInstance();
		// before onCreate runs, getInstance() returns null.
		instance = this;
		initImageLoader();
		pref = new PreferencesUtil(instance);
		isHxInit = hxSDKHelper.onInit(this);
	}

	public static BuApplication getInstance() {
		return instance;
	}

	public ImageLoader getImgageLoad() {
		return imgageLoad;
	}

	public String getUserName() {
		return pref.getString(Constant.Preference.HX_USERNAME);
	}

	public DownloadManager getDownloadManager() {
		return mDownloadManager;
	}

	public TransCompManager getTransCompManager() {
		return mTransManager;
	}

	public UploadManager getUploadManager() {
		return uploadManager;
	}

	public void setmDownloadManager(DownloadManager mDownloadManager) {
		this.mDownloadManager = mDownloadManager;
	}

	public void setmTransManager(TransCompManager mTransManager) {
		this.mTransManager = mTransManager;
	}

	public void setUploadManager(UploadManager uploadManager) {
		this.uploadManager = uploadManager;
	}

	/**
	 * After this the three getters return null until new managers are handed in, so callers must
	 * check for null after a logout.
	 */
	private void resetManager() {
		uploadManager = null;
		mTransManager = null;
		mDownloadManager = null;
	}

	private void initImageLoader() {
		// The disc cache limits the number of files, not bytes: with DEFALT_IMG_CACHE_MAX_SIZE at
		// 40, storing a 41st image removes an older file from IMAGE_CACHE_DIR; file names are MD5
		// hashes of the image URIs.
		DiscCacheAware dca = new FileCountLimitedDiscCache(new File(Constant.Default.IMAGE_CACHE_DIR), new Md5FileNameGenerator(), Constant.Default.DEFALT_IMG_CACHE_MAX_SIZE);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory().discCache(dca)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		imgageLoad = ImageLoader.getInstance();
		imgageLoad.init(config);
	}

	public void logout(EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
		// The managers are cleared right after the helper is asked to log out, without waiting for
		// the callback.
		resetManager();
	}

	public void delUser(String pid) {
		DBuserDao userDao = new DBuserDao(this);
		UserVo user = userDao.getUserVoByID(pid);
		// An unknown id is ignored and no listener is notified.
		if (user != null) {
			userDao.delUser(user);
			hxSDKHelper.notifyDelUserChangeListener(pid);
		}
	}

	/**
	 * 添加一个新的部门
	 * 
	 * @param dept
	 */
	public void addNewDept(DepartmentVo dept) {
		DBdeptDao deptDao = new DBdeptDao(this);
		// The department is inserted without checking for an existing one, and listeners are
		// always notified afterwards.
		deptDao.insertDept(dept);
		hxSDKHelper.notifyAddNewDeptChanageListener(dept);
	}

	/**
	 * 删除一个部门
	 * 
	 * @param pid
	 */
	public void delDept(String pid) {
		DBdeptDao deptDao = new DBdeptDao(this);
		DepartmentVo dept = deptDao.getDepartmentById(pid);
		if (dept != null) {
			deptDao.delDept(dept);
			HXSDKHelper.getInstance().notifyDelDeptChangeListener(pid);
		}
	}
}
