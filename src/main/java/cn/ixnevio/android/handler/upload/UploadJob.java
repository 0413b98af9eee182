/*
 * Represents one upload. It holds the UploadInfoVo, byte counts and flags, runs a YunUploadTask
 * when a running slot is free, and reports each state change to the UploadManager's observers and
 * to an optional UploadJobListener. The manager's running-task list serves as the slot count:
 * start and resume add the job when there is room. The pause, fail, complete and delete
 * notifications remove the job before calling the listener, so the listener can start the next
 * waiting job. Status values on the info object are 1 waiting, 2 running, 3 paused and 4 failed.
 */
package cn.ixnevio.android.handler.upload;

import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.conf.Constant;
import cn.ixnevio.android.handler.dao.DBUploadDao;
import cn.ixnevio.android.vo.trans.UploadInfoVo;

import java.util.List;

/**
 * Upload operation.
 * 
 */
public class UploadJob{
	//数据库操作对象
	private DBUploadDao uploadDao = null;
	
	/**
	 * Upload task.
	 */
	private YunUploadTask  uploadTask;
	/**
	 * Notified when uploading starts, pauses, fails, is deleted or completes.
	 */
	private UploadJobListener listener;

	/**
	 * Start request id of the service intent that created this job.
	 */
	private int mStartId;
	/**
	 * Upload information.
	 */
	private UploadInfoVo uploadInfo;
	
	/**
	 * 已经上传的文件大小
	 */
	private long uploadSize;
	/**
	 * 文件进度
	 */
	private int progress;
	
	/**
	 * setUploadSize divides by this value, so it must be set before any uploaded size.
	 */
	private long totalSize;
	
	private String httpUrl;
	
	/**
	 * Set by pause() and cleared by resume(); start() leaves it unchanged.
	 */
	private boolean isPause = false;
	
	/**
	 * 上传速度
	 */
	private String speed;
	
	/**
	 * 上传队列管理对象
	 */
	private UploadManager uploadManager;
	/**
	 * Indicating whether this upload job is stopped by user.
	 */
	private boolean isStop = false;
	
	/**
	 * Set when the task reports that it began, or by the service for an entry restored with a
	 * known total.
	 */
	private boolean isStart = false;
	
	/**
	 * Takes the shared UploadManager and a new DBUploadDao from the application object. The job
	 * joins no list until start or resume is called.
	 */
	public UploadJob(UploadInfoVo mUploadInfo, int mStartId) {
		super();
		this.uploadInfo = mUploadInfo;
		this.mStartId = mStartId;
		this.uploadManager = BuApplication.getInstance().getUploadManager();
		this.uploadDao = new DBUploadDao(BuApplication.getInstance());
	}

	/**
	 * Leaves uploadInfo, uploadManager and uploadDao null, so any method that touches the info,
	 * notifies observers or uses the database needs them set first. uploadDao has no setter.
	 */
	public UploadJob() {
		super();
	}

	public UploadInfoVo getUploadInfo() {
		return uploadInfo;
	}

	public void setUploadInfo(UploadInfoVo mUploadInfo) {
		this.uploadInfo = mUploadInfo;
	}
	/**
	 * Pause the uploading.
	 */
	public void pause() {
		// Changes the status and notifies at once, but keeps the job in the running list;
		// notifyUploadPause removes it from there.
		uploadInfo.setStatus(3);
		uploadManager.notifyObservers(Constant.UploadChangedType.CHANGE_TYPE_UPDATE, this);		
		setPause(true);
	}
	
	/**
	 * Stop the uploading.
	 */
	public void stop() {		
		setStop(true);
	}
	
	/**
	 * Start the uploading; at most two uploads run at once, others wait.
	 */
	public void start() {
		List<UploadJob> list = uploadManager.getUploadTask();
		// When the running list is full the job only gets status 1, and UploadService's doNext
		// calls start again once a slot frees.
		if(list.size()<Constant.Default.UPLOAD_TASK_SIZE){
			uploadInfo.setStatus(2);
			uploadManager.getUploadTask().add(this);
			uploadTask = new YunUploadTask(this);
			uploadTask.execute();		
		}else{
			uploadInfo.setStatus(1);
		}
		// queueUpload already reported the job as added, so this is an update.
		uploadManager.notifyObservers(Constant.UploadChangedType.CHANGE_TYPE_UPDATE, this);	
	}
	
	/**
	 * Resume the uploading.
	 */
	public void resume() {
		// a pause that no task saw (the job was waiting) must not stop the new task
		setPause(false);
		List<UploadJob> list = uploadManager.getUploadTask();
		if(list.size()<Constant.Default.UPLOAD_TASK_SIZE){
			uploadInfo.setStatus(2);
			uploadManager.getUploadTask().add(this);
			uploadTask = new YunUploadTask(this);
			uploadTask.execute();	
		}else{
			uploadInfo.setStatus(1);
		}
		uploadManager.notifyObservers(Constant.UploadChangedType.CHANGE_TYPE_UPDATE, this);	
	}
	
	public void setListener(UploadJobListener mListener) {
		this.listener = mListener;
	}
	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		uploadInfo.setTotalSize(totalSize);
		this.totalSize = totalSize;
	}
	public long getUploadSize() {
		return uploadSize;
	}

	public void setUploadSize(long mUploadSize) {
		this.uploadSize = mUploadSize;
		uploadInfo.setUploadedLength(mUploadSize);
		// Progress is a whole percent computed in long arithmetic before the cast; for example,
		// 150 of 600 bytes gives 25. Observers are notified only when that whole percent changes,
		// so small chunks within the same percent send no update.
		int oldProgress = progress;  
		progress =(int)(100L* mUploadSize/ totalSize);
		if(progress!=oldProgress){
			uploadManager.notifyObservers(Constant.UploadChangedType.CHANGE_TYPE_UPDATE, this);
		}
	}
	
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
	public int getStartId() {
		return mStartId;
	}
	public void setStartId(int mStartId) {
		this.mStartId = mStartId;
	}

	public UploadManager getuploadManager() {
		return uploadManager;
	}

	public void setuploadManager(UploadManager muploadManager) {
		this.uploadManager = muploadManager;
	}

	public void notifyUploadStart(){
		// Marks the job as started and notifies observers before the listener; UploadService's
		// listener ignores this event.
		setStart(true);
		uploadManager.notifyObservers(Constant.UploadChangedType.CHANGE_TYPE_UPDATE, this);
		if (listener != null) {
			listener.uploadStart(this);
		}
	}
	
	/**
	 * Upload pause.
	 */
	public void notifyUploadPause(){
		uploadInfo.setStatus(3);
		// Removing the job from the running list before calling the listener frees its slot, so
		// the listener's search for a waiting job can start one at once.
		uploadManager.getUploadTask().remove(this);
		uploadManager.notifyObservers(Constant.UploadChangedType.CHANGE_TYPE_UPDATE, this);
		if (listener != null) {
			listener.uploadPause(this);
		}
	}
	
	
	/**
	 * Upload fail.
	 */
	public void notifyUploadFail() {
		// Status 4 is not 1, so UploadService never picks a failed job as waiting; it runs again
		// only through start or resume.
		uploadInfo.setStatus(4);
		uploadManager.getUploadTask().remove(this);
		uploadManager.notifyObservers(Constant.UploadChangedType.CHANGE_TYPE_UPDATE, this);
		if (listener != null) {
			listener.uploadFail(this);
		}
	}

	/**
	 * Upload complete.
	 */
	public void notifyUploadComplete(){
		// A completed job leaves both lists and the database. Observers get CHANGE_TYPE_COMP before
		// the listener records it as completed.
		uploadManager.getUploadTask().remove(this);
		uploadManager.getAllUploads().remove(this);
		uploadManager.notifyObservers(Constant.UploadChangedType.CHANGE_TYPE_COMP, this);
		uploadDao.deleteUploadJob(this);
		if (listener != null) {
			listener.uploadComplete(this);
		}
	}
	public void notifyUploadDelete(){
		// Unlike completion, this does not delete the database row;
		// UploadProviderImpl.deleteUpload does that.
		uploadManager.getUploadTask().remove(this);
		uploadManager.getAllUploads().remove(this);
		uploadManager.notifyObservers(Constant.UploadChangedType.CHANGE_TYPE_DEl, this);
		if (listener != null) {
			listener.deleteUploadJob(this);
		}
	}

	public boolean isPause() {
		return isPause;
	}
	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}
	public boolean isStop() {
		return isStop;
	}

	public boolean isStart() {
		return isStart;
	}

	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	/**
	 * UploadService copies this into the completed-transfer record when the upload completes.
	 */
	public String getHttpUrl() {
		return httpUrl;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}


}
