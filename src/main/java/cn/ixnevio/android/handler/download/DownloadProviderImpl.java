/*
 * Keeps two in-memory job lists, one of all jobs and one of running jobs, and mirrors queued and
 * deleted jobs in the database through DBDownloadDao. Completed records come from
 * TransCompManager. Both lists are handed out as the live objects, so DownloadJob adds and removes
 * itself directly.
 */
package cn.ixnevio.android.handler.download;

import android.content.Context;

import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.conf.Constant;
import cn.ixnevio.android.handler.dao.DBDownloadDao;
import cn.ixnevio.android.handler.trans.TransCompManager;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.trans.TransCompVo;

import java.util.ArrayList;
import java.util.List;

public class DownloadProviderImpl implements DownloadProvider {

	private List<DownloadJob> mAlldownloads = null;
	private List<DownloadJob> mDownloadtasks = null;
	private Context mContext;
	private TransCompManager mTransManager;
	private DownloadManager mDwonloadManager;
	private DBDownloadDao downloadDao = null;
	private PreferencesUtil pref = null;

	public DownloadProviderImpl(Context context, DownloadManager downloadManager) {
		this.mContext = context;
		this.mDwonloadManager = downloadManager;
		this.mAlldownloads = new ArrayList<DownloadJob>();
		this.mDownloadtasks = new ArrayList<DownloadJob>();
		this.pref = new PreferencesUtil(mContext);
		this.downloadDao = new DBDownloadDao(mContext);
		this.mTransManager = BuApplication.getInstance().getTransCompManager();
		// This runs while the manager is still building this provider; each saved job is sent back
		// through download() with its start flag false.
		loadOldDownloads();
	}

	/**
	 * 装载以前下载的文件
	 */
	private void loadOldDownloads() {
		// Saved jobs are looked up by the "hx_username" preference.
		List<DownloadJob> oldList = downloadDao.getAllDownloadJob(pref.getString("hx_username"));
		if (oldList != null && oldList.size() > 0) {
			for (DownloadJob oJob : oldList) {
				this.mDwonloadManager.download(oJob.getDownloadInfo(), false);
			}
		}
	}

	@Override
	public List<DownloadJob> getDownloadTask() {
		return this.mDownloadtasks;
	}

	@Override
	public List<DownloadJob> getAllDownloads() {
		return this.mAlldownloads;
	}

	@Override
	public List<TransCompVo> getCompletedQueues() {
		return mTransManager.getAllTransComps();
	}

	@Override
	public void deleteDownload(DownloadJob job) {
		// Only a running task acts on the stop flag, removing the job from both lists in
		// notifyDownloadDelete; the database record goes at once.
		job.setStop(true);
		this.downloadDao.deleteDownloadJob(job);
	}

	@Override
	public void pause(DownloadJob job) {
		job.pause();
	}

	@Override
	public boolean queueDownload(DownloadJob job) {
		// 1、将任务添加到数据库
		this.downloadDao.addDownloadJob(job);
		// 将任务添加到所有队列
		mAlldownloads.add(job);
		// 通知所有观察者
		mDwonloadManager.notifyObservers(Constant.DownloadChangedType.CHANGE_TYPE_ADD, job);
		// Returns true in every case.
		return true;
	}

}
