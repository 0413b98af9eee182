/*
 * Runs upload jobs inside an Android service that is driven by intents. Each intent with the add
 * action carries an UploadInfoVo and a flag, and is turned into an UploadJob that is queued
 * through the shared UploadProvider and then started. One listener is attached to each job that
 * queueUpload accepts. When a job pauses, fails, is deleted or completes, that listener starts the
 * first waiting job, or stops the service when none is waiting. Completed uploads are also written
 * to the TransCompProvider as completed-transfer records.
 */
package cn.ixnevio.android.handler.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.handler.trans.TransCompProvider;
import cn.ixnevio.android.handler.upload.UploadJob;
import cn.ixnevio.android.handler.upload.UploadJobListener;
import cn.ixnevio.android.handler.upload.UploadProvider;
import cn.ixnevio.android.vo.trans.TransCompVo;
import cn.ixnevio.android.vo.trans.UploadInfoVo;

import java.util.Date;
import java.util.List;

public class UploadService extends Service {	
	
	private final static String TAG = "UploadService";
	
	private final static int UPLOAD_NOTIFY_ID = 667668;
	
	public static final String ACTION_ADD_TO_UPLOAD = "add_to_upload";
	
	public static final String EXTRA_ENTRY = "entry";
	
	public static final String EXTRA_FLAG = "flag";	
	
	private NotificationManager mNotificationManager = null;
	
	private UploadProvider mUploadProvider = null;
	
	private TransCompProvider mTransProvider = null;
	
	/**
	 * Shared by every job this service starts. Each pausing or ending event calls doNext, so a
	 * freed running slot is filled again. uploadStart does nothing here.
	 */
	private UploadJobListener mUploadJobListener = new UploadJobListener() {
		
		@Override
		public void uploadStart(UploadJob job) {}
		
		@Override
		public void uploadPause(UploadJob job) {
			doNext();
		}		
		
		
		@Override
		public void uploadFail(UploadJob job) {
			doNext();
		}
				
	
		@Override
		public void uploadComplete(UploadJob job){
				// Builds a completed-transfer record from the upload's identity and path, with the
				// URL and size taken from the job and the current time as its date.
				// addTransComplete stores it unless an equal record already exists.
				UploadInfoVo info = job.getUploadInfo();
				TransCompVo bean = new TransCompVo();
				bean.setFid(info.getFid());
				bean.setObjectKey(info.getObjectKey());
				bean.setFileName(info.getFileName());
				bean.setFilePath(info.getFilePath());
				bean.setFileUrl(job.getHttpUrl());
				// 2 = upload record
				bean.setType(2);
				bean.setFileSize(job.getTotalSize());	
				bean.setCdate(new Date(System.currentTimeMillis()));		
				mTransProvider.addTransComplete(bean);
				doNext();
		}
		
		@Override
		public void deleteUploadJob(UploadJob job) {
			doNext();
		}
	};
	
	/**
	 * Returns null, so the service cannot be bound and is used only through startService intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}	
	
	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Both providers are application-wide instances, so jobs queued here share lists and
		// observers with UploadManagerImpl.
		mUploadProvider = BuApplication.getInstance().getUploadManager().getUploadProvider();
		mTransProvider = BuApplication.getInstance().getTransCompManager().getTransCompProvider();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
 
		if (intent != null) {
			String action = intent.getAction();			
			Log.i(TAG, "DownloadService.onStart");
			// Only the add action is handled; any other action does nothing.
			if (action.equalsIgnoreCase(ACTION_ADD_TO_UPLOAD)) {
				UploadInfoVo entry = (UploadInfoVo) intent.getSerializableExtra(EXTRA_ENTRY);
				boolean isAdd = intent.getBooleanExtra(EXTRA_FLAG, false);				
				addToUploadQueue(entry, startId, isAdd);
			} 
		}		
	}
	
	/**
	 * A positive totalSize marks an entry that had already started, so its sizes are restored.
	 * setTotalSize must run before setUploadSize because the progress calculation divides by the
	 * total: a total of 400 with 100 uploaded gives progress 25.
	 */
	private void addToUploadQueue(UploadInfoVo entry, int startId, boolean isAdd) {
		UploadJob job = new UploadJob(entry, startId);
		if(entry.getTotalSize()>0){
			job.setStart(true);
			job.setTotalSize(entry.getTotalSize());
			job.setUploadSize(entry.getUploadedLength());
		}
		if (mUploadProvider.queueUpload(job)){
			// status 1 = waiting, 3 = paused
			if(isAdd){
				showToast("已添加到队列中");
				job.getUploadInfo().setStatus(1);
			}else{
				job.getUploadInfo().setStatus(3);
			}
			// The listener must be attached before start(), because start() may launch the task
			// that later reports pause, failure or completion through it.
			job.setListener(mUploadJobListener);
			job.start();			
		}else{
			if(isAdd){
				showToast("队列中已存在");
			}
		}
		
	}
	public void showToast(String mess){
		Toast.makeText(this, mess,  Toast.LENGTH_SHORT).show();
	}
	/**
	 * Scans the full job list, not only the running tasks. The first job with status 1 (waiting)
	 * is started; if none is waiting, the service stops itself. A null or empty list does nothing,
	 * and the service keeps running.
	 */
	private void doNext(){
		List<UploadJob> list = mUploadProvider.getAllUploads();
		if(list!= null && list.size()>0){
			UploadJob waitJob = getFirstWaitTask(list);
			if(waitJob != null){
				waitJob.start();
			}else{
				stopSelf();
			}
			
		}
		
	}
	/**
	 * Returns the earliest waiting job in list order, or null when no job has status 1.
	 */
	protected UploadJob getFirstWaitTask(List<UploadJob> list) {
		   for (UploadJob job : list) {
			  if(job.getUploadInfo().getStatus() == 1){
				  return job;
			  }
		   }
		   return null;
	}
}
