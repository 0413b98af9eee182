/*
 * Entry point for uploads. upload sends the entry to UploadService by intent, and list operations
 * are delegated to an UploadProviderImpl built here. It also keeps the observer list that jobs and
 * the provider notify on each add, update, completion and deletion.
 */
package cn.ixnevio.android.handler.upload;

import android.content.Context;
import android.content.Intent;

import cn.ixnevio.android.handler.service.UploadService;
import cn.ixnevio.android.vo.trans.UploadInfoVo;

import java.util.ArrayList;
import java.util.List;

public class UploadManagerImpl implements UploadManager {

	private ArrayList<UploadObserver> mObservers;
	
	private Context mContext;
	
	private UploadProvider mProvider;
	
	public UploadManagerImpl(Context context) {
		super();
		// mContext must be set before the provider is created, because the provider's constructor
		// calls upload on this manager while it restores saved jobs.
		this.mContext = context;
		mObservers = new ArrayList<UploadObserver>();
		mProvider = new UploadProviderImpl(mContext, this);
	}

	@Override
	public void upload(UploadInfoVo info, boolean isAdd) {
		Intent intent = new Intent(mContext, UploadService.class);
		intent.setAction(UploadService.ACTION_ADD_TO_UPLOAD);
		intent.putExtra(UploadService.EXTRA_ENTRY, info); 
		// isAdd tells the service whether to show toasts and to mark the job as waiting.
		intent.putExtra(UploadService.EXTRA_FLAG ,isAdd);
		mContext.startService(intent);	
	}

	@Override
	public List<UploadJob> getUploadTask() {
		return mProvider.getUploadTask();
	}

	@Override
	public List<UploadJob> getAllUploads() {		
		return mProvider.getAllUploads();
	}

	@Override
	public void deleteUpload(UploadJob job) {
		mProvider.deleteUpload(job);
	}

	@Override
	public void pause(UploadJob job) {
		mProvider.pause(job);		
	}
	
	@Override
	public UploadProvider getUploadProvider() {
		return mProvider;
	}

	@Override
	public void registerUpObserver(UploadObserver observer) {
		mObservers.add(observer);
	}

	@Override
	public void notifyObservers(int change_type, UploadJob job) {
		// Observers run in registration order, on whatever thread the job or provider calling this
		// is using.
		for (UploadObserver observer : mObservers) {
			observer.onUploadChanged(change_type, job);
		}
	}

	@Override
	public void deregisterUploadObserver(UploadObserver observer) {
		mObservers.remove(observer);
	}

}
