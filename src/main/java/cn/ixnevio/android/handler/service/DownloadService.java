/*
 * Runs downloads one at a time in a background service. An Intent with the add_to_download action
 * carries a DownLoadInfoVo and a flag; addToDownloadQueue wraps it in a DownloadJob, registers it
 * with the shared DownloadProvider and starts it. The job reports back through
 * mDownloadJobListener, which records finished files through TransCompProvider. On pause,
 * completion, deletion or failure, doNext starts the first waiting job or stops the service. Both
 * providers come from the application object in onCreate, so onStart depends on onCreate having
 * run first.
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
import cn.ixnevio.android.handler.download.DownloadJob;
import cn.ixnevio.android.handler.download.DownloadJobListener;
import cn.ixnevio.android.handler.download.DownloadProvider;
import cn.ixnevio.android.handler.trans.TransCompProvider;
import cn.ixnevio.android.vo.trans.DownLoadInfoVo;
import cn.ixnevio.android.vo.trans.TransCompVo;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DownloadService extends Service {

    private final static String TAG = "DownloadService";

    public static final String ACTION_ADD_TO_DOWNLOAD = "add_to_download";
    public static final String EXTRA_ENTRY = "entry";
    public static final String EXTRA_FLAG = "flag";
    
    private static final int DOWNLOAD_NOTIFY_ID = 667668;

    private NotificationManager mNotificationManager = null;

    private DownloadProvider mDownloadProvider = null;
    
    private TransCompProvider mTransProvider = null;
    

    /**
     * Every event except start hands control to doNext, so the queue moves on only when the
     * current job stops running.
     */
    private DownloadJobListener mDownloadJobListener = new DownloadJobListener() {
    	
		@Override
		public void downloadStart(DownloadJob job) {
			//啥也不用干
		}

		@Override
		public void downloadPause(DownloadJob job) {
	        doNext();
		}

		
		@Override
		public void downloadComplete(DownloadJob job) {
			DownLoadInfoVo info = job.getDownloadInfo();
			TransCompVo bean = new TransCompVo();
			bean.setFid(info.getFid());
			bean.setObjectKey(info.getObjectKey());
			bean.setFileName(info.getFileName());
			bean.setFileUrl(info.getFileUrl());
			// The record is marked with type 1 and the current time. Its size comes from the job's
			// total size, not from the info object.
			bean.setType(1);
			bean.setFileSize(job.getTotalSize());
			bean.setCdate(new Date(System.currentTimeMillis()));
			mTransProvider.addTransComplete(bean);
	        doNext();
		}
		
		@Override
		public void deleteDownloadJob(DownloadJob job) {
	        doNext();
		}	
		
		@Override
		public void downloadFail(DownloadJob job) {
	        doNext();	
		}
		
    };

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "DownloadService.onCreate");
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mDownloadProvider = BuApplication.getInstance().getDownloadManager().getDownloadProvider();
        mTransProvider = BuApplication.getInstance().getTransCompManager().getTransCompProvider();
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        super.onStart(intent, startId);

        if (intent != null) {

            final String action = intent.getAction();

            Log.i(TAG, "DownloadService.onStart");
            if (ACTION_ADD_TO_DOWNLOAD.equalsIgnoreCase(action)) {

                final DownLoadInfoVo entry = (DownLoadInfoVo) intent.getSerializableExtra(EXTRA_ENTRY);
                final boolean isAdd = intent.getBooleanExtra(EXTRA_FLAG, false);
                
                addToDownloadQueue(entry, startId, isAdd);
            }
        } 
    }
    
    private void addToDownloadQueue(final DownLoadInfoVo entry, final int startId, boolean isAdd) {

    	DownloadJob job = new DownloadJob(entry, startId);
        // A positive download size means the entry already has progress. The job is then marked
        // started and its sizes are restored from the entry: a 10 MB file with 4 MB saved goes on
        // from 4 MB.
        if(job.getDownloadSize() > 0){
    		job.setStart(true);
    		job.setTotalSize(entry.getFileSzie());
    		job.setDownloadSize(entry.getCurrentSize());
    	}
        
        // When queueDownload returns false, the job is never started and gets no listener, and the
        // toast appears only if isAdd is set. When it returns true, start() is called whether the
        // status was set to 1 or 3.
        if(mDownloadProvider.queueDownload(job)){
        	if(isAdd){
        		showToast("已添加到队列中");
        		// 1: waiting in queue
        		job.getDownloadInfo().setStatus(1);
        	}else{
        		// 3: downloading
        		job.getDownloadInfo().setStatus(3);
        	}
            job.setListener(mDownloadJobListener);
            job.start();
        }else{
        	if(isAdd)
        		showToast("队列中已存在");
        }
        
    }
    
    public void showToast(String mess){
		Toast.makeText(this, mess, Toast.LENGTH_SHORT).show();
	}
    

    private void doNext() {
    	
    	List<DownloadJob> list = mDownloadProvider.getAllDownloads();
    	
    	// A null or empty list returns without stopSelf, so the service keeps running until
    	// another event arrives.
    	if( list != null && list.size() > 0 ){
    		
    		DownloadJob waitJob = getFirstWaitTask(list);
    		if(waitJob != null){
    			waitJob.start();
    		}else{
    		   stopSelf();
    		}
    	}

    }

	/**
	 * Scans in list order and returns the first job with status 1, or null if there is none. For
	 * statuses [3, 1, 1] it returns the second job.
	 */
	protected DownloadJob getFirstWaitTask(List<DownloadJob> list) {
		DownloadJob waitJob = null;
		Iterator<DownloadJob> it = list.iterator();
		while(it.hasNext()){
        	DownloadJob j = it.next();
        	if(j.getDownloadInfo().getStatus() == 1){
        		waitJob = j;
        		break;
        	}
        }
		return waitJob;
	}
	

}
