/*
 * Callback for upload list changes, given the change type and the affected job.
 */
package cn.ixnevio.android.handler.upload;

public interface UploadObserver {
	
	public void onUploadChanged(int change_type, UploadJob job);

}
