/*
 * Callbacks a DownloadJob makes, after its own status and list updates, when it starts, pauses,
 * fails, completes or is deleted.
 */
package cn.ixnevio.android.handler.download;

public interface DownloadJobListener {

	/**
	 * 删除任务
	 */
	public void deleteDownloadJob(DownloadJob job);

	/**
	 * 下载完成的任务
	 */
	public void downloadComplete(DownloadJob job);

	/**
	 * 下载失败任务
	 */
	public void downloadFail(DownloadJob job);

	/**
	 * 暂停下载
	 */
	public void downloadPause(DownloadJob job);

	/**
	 * 开始下载
	 */
	public void downloadStart(DownloadJob job);

}
