/*
 * Storage contract for download jobs: all jobs, the jobs now running, completed transfer records,
 * and deleting, pausing and queueing a job.
 */
package cn.ixnevio.android.handler.download;

import cn.ixnevio.android.vo.trans.TransCompVo;

import java.util.List;

public interface DownloadProvider {

	/**
	 * 所有下载任务
	 */
	public List<DownloadJob> getAllDownloads();

	/**
	 * 正在下载
	 */
	public List<DownloadJob> getDownloadTask();

	/**
	 * 已经完成的列表
	 */
	public List<TransCompVo> getCompletedQueues();

	/**
	 * 删除下载任务
	 */
	public void deleteDownload(DownloadJob job);

	/**
	 * 暂停下载
	 */
	public void pause(DownloadJob job);

	/**
	 * 将下载任务加入队列
	 * 
	 * @param job
	 * @return
	 */
	public boolean queueDownload(DownloadJob job);

}
