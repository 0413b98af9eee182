/*
 * Receives an UploadJob's pause, start, fail, delete and complete events after the job has updated
 * the manager's lists and observers.
 */
package cn.ixnevio.android.handler.upload;

public interface UploadJobListener {
	void uploadPause(UploadJob job);

	void uploadStart(UploadJob job);

	void uploadFail(UploadJob job);

	void deleteUploadJob(UploadJob job);

	void uploadComplete(UploadJob job);
}
