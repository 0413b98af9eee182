/*
 * Holds the upload job lists, meaning all queued jobs and the running ones that count against the
 * concurrency limit, and handles queuing, pausing and deleting.
 */
package cn.ixnevio.android.handler.upload;

import cn.ixnevio.android.vo.trans.TransCompVo;

import java.util.List;

public interface UploadProvider {
	
	List<UploadJob> getUploadTask();
	
	List<UploadJob> getAllUploads();
	
	List<TransCompVo> getCompletedQueues();
	
	void deleteUpload(UploadJob job);
	
    void pause(UploadJob job);
	
	boolean queueUpload(UploadJob job);
}
