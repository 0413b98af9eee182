package cn.ixnevio.android.handler.download;

import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.conf.Constant;
import cn.ixnevio.android.handler.dao.DBDownloadDao;
import cn.ixnevio.android.vo.trans.DownLoadInfoVo;

import java.util.List;

/**
 * One download: its info record, byte counters and the pause/stop flags that the running
 * YunDownloadTask polls between buffers.
 */
public class DownloadJob {

	private DownLoadInfoVo downloadInfo;// 下载任务
	private int mStartId;
	private long totalSize; // 总大小
	private int progress;
	private long downloadSize;// 已下载大小
	private DBDownloadDao downlaodDao = null;
	private DownloadManager downloadManager;
	private DownloadJobListener listener;
	private boolean isPause = false;// 是否暂停
	private boolean isStop = false;
	private boolean isStart = false;
	private String speed;// 下载速度
	private YunDownloadTask downloadTask;
	
	public DownloadJob() {

	}

	public DownloadJob(DownLoadInfoVo mDownloadInfo, int mStartId) {
		this.downloadInfo = mDownloadInfo;
		this.mStartId = mStartId;
		this.downloadManager = BuApplication.getInstance().getDownloadManager();
		this.downlaodDao = new DBDownloadDao(BuApplication.getInstance());
	}

	/**
	 * @return the downloadInfo
	 */
	public DownLoadInfoVo getDownloadInfo() {
		return downloadInfo;
	}

	/**
	 * @param mDownloadInfo
	 *           the downloadInfo to set
	 */
	public void setDownloadInfo(DownLoadInfoVo mDownloadInfo) {
		this.downloadInfo = mDownloadInfo;
	}

	/**
	 * 暂停
	 */
	public void pause() {
		// Status codes set in this class: 1 waiting, 2 running, 3 paused, 4 failed.
		downloadInfo.setStatus(3);
		downloadManager.notifyObservers(Constant.DownloadChangedType.CHANGE_TYPE_UPDATE, this);
		// This only raises the flag. The task sees it on its next loop pass and calls
		// notifyDonwloadPause, which removes the job from the active list.
		setPause(true);
	}

	/**
	 * 停止
	 */
	public void stop() {
		// The task sees this flag on its next pass and calls notifyDownloadDelete.
		setStop(true);
	}

	/**
	 * 开始下载
	 */
	public void start() {
		List<DownloadJob> list = downloadManager.getDownloadTask();
		// At most two jobs run at once. With two already active this job only gets status 1 and no
		// task is created.
		if (list.size() < Constant.Default.DOWNLOAD_TASK_SIZE) {
			downloadInfo.setStatus(2);
			// The job joins the active list before its task runs, so the next start() already
			// counts it.
			downloadManager.getDownloadTask().add(this);
			downloadTask = new YunDownloadTask(this);
			downloadTask.execute();
		} else {
			downloadInfo.setStatus(1);
		}
		downloadManager.notifyObservers(Constant.DownloadChangedType.CHANGE_TYPE_UPDATE, this);
	}
	
	/**
	 * 恢复下载
	 */
	public void resume() {
		// a pause that no task saw (the job was waiting) must not stop the new task
		setPause(false);
		List<DownloadJob> list = downloadManager.getDownloadTask();
		if (list.size() < Constant.Default.DOWNLOAD_TASK_SIZE) {
			downloadInfo.setStatus(2);
			downloadManager.getDownloadTask().add(this);
			downloadTask = new YunDownloadTask(this);
			downloadTask.execute();
		} else {
			downloadInfo.setStatus(1);
		}
		downloadManager.notifyObservers(Constant.DownloadChangedType.CHANGE_TYPE_UPDATE, this);
	}

	/**
	 * @param mListener
	 *           the listener to set
	 */
	public void setListener(DownloadJobListener mListener) {
		this.listener = mListener;
	}

	/**
	 * @return the totalSize
	 */
	public long getTotalSize() {
		return totalSize;
	}

	/**
	 * @param totalSize
	 *           the totalSize to set
	 */
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
		// Kept in step with the info record so the DAO stores the size.
		downloadInfo.setFileSzie(totalSize);
	}

	/**
	 * @return the downloadSize
	 */
	public long getDownloadSize() {
		return downloadSize;
	}

	/**
	 * @param mDownloadSize
	 *           the downloadSize to set
	 */
	public void setDownloadSize(long mDownloadSize) {
		this.downloadSize = mDownloadSize;
		downloadInfo.setCurrentSize(mDownloadSize);
		int oldProgress = progress;
		// Whole percent, multiplied first so integer division keeps it. For example, 512 of 2048
		// bytes gives 100*512/2048 = 25.
		this.progress = (int) (100L * mDownloadSize / totalSize);
		// Observers hear only when the percent changes, not after every 8 KB buffer.
		if (progress != oldProgress) {
			downloadManager.notifyObservers(Constant.DownloadChangedType.CHANGE_TYPE_UPDATE, this);
		}
	}

	/**
	 * @return the progress
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * @param progress
	 *           the progress to set
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * @return the startId
	 */
	public int getStartId() {
		return mStartId;
	}

	/**
	 * @param mStartId
	 *           the startId to set
	 */
	public void setStartId(int mStartId) {
		this.mStartId = mStartId;
	}

	/**
	 * @return the downloadManager
	 */
	public DownloadManager getDownloadManager() {
		return downloadManager;
	}

	/**
	 * @param mDownloadManager
	 *           the downloadManager to set
	 */
	public void setDownloadManager(DownloadManager mDownloadManager) {
		this.downloadManager = mDownloadManager;
	}

	/**
	 * 通知开始
	 */
	public void notifyDownloadStart() {
		setStart(true);
		downloadManager.notifyObservers(Constant.DownloadChangedType.CHANGE_TYPE_UPDATE, this);
		if (listener != null) {
			listener.downloadStart(this);
		}
	}

	/**
	 * 通知暂停
	 */
	public void notifyDonwloadPause() {
		downloadInfo.setStatus(3);
		downloadManager.getDownloadTask().remove(this);
		downloadManager.notifyObservers(Constant.DownloadChangedType.CHANGE_TYPE_UPDATE, this);
		if (listener != null) {
			listener.downloadPause(this);
		}
	}

	/**
	 * 通知失败
	 */
	public void notifyDownloadFail() {
		downloadInfo.setStatus(4);
		downloadManager.getDownloadTask().remove(this);
		downloadManager.notifyObservers(Constant.DownloadChangedType.CHANGE_TYPE_UPDATE, this);
		if (listener != null) {
			listener.downloadFail(this);
		}
	}

	/**
	 * 通知成功
	 */
	public void notifyDownloadComplete() {
		// A finished job leaves both lists and its database row.
		downloadManager.getDownloadTask().remove(this);
		downloadManager.getAllDownloads().remove(this);
		downloadManager.notifyObservers(Constant.DownloadChangedType.CHANGE_TYPE_COMP, this);
		// 从数据库中删除
		this.downlaodDao.deleteDownloadJob(this);
		if (listener != null) {
			listener.downloadComplete(this);
		}
	}

	/**
	 * 通知删除
	 */
	public void notifyDownloadDelete() {
		// The database row is not touched here. DownloadProviderImpl.deleteDownload removes it
		// before the stop flag is seen.
		downloadManager.getDownloadTask().remove(this);
		downloadManager.getAllDownloads().remove(this);
		downloadManager.notifyObservers(Constant.DownloadChangedType.CHANGE_TYPE_DEl, this);
		if (listener != null) {
			listener.deleteDownloadJob(this);
		}
	}

	/**
	 * @return the isPause
	 */
	public boolean isPause() {
		return isPause;
	}

	/**
	 * @param isPause
	 *           the isPause to set
	 */
	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	/**
	 * @return the isStop
	 */
	public boolean isStop() {
		return isStop;
	}

	/**
	 * @param isStop
	 *           the isStop to set
	 */
	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	/**
	 * @return the speed
	 */
	public String getSpeed() {
		return speed;
	}

	/**
	 * @param speed
	 *           the speed to set
	 */
	public void setSpeed(String speed) {
		this.speed = speed;
	}

	/**
	 * @return the isStart
	 */
	public boolean isStart() {
		return isStart;
	}

	/**
	 * @param isStart
	 *           the isStart to set
	 */
	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}

}
