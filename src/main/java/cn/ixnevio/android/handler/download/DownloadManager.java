/*
 * Contract for the central download manager: queueing a file, the lists of all jobs and of running
 * jobs, deleting and pausing, and an observer registry. DownloadJob caps how many jobs run by the
 * running list's size and reports every state change through notifyObservers.
 */
package cn.ixnevio.android.handler.download;

import cn.ixnevio.android.vo.trans.DownLoadInfoVo;

import java.util.List;

public interface DownloadManager {

	/**
	 * 下载云文件
	 */
	public void download(DownLoadInfoVo downloadInfo, boolean isStart);

	/**
	 * 所有的下载
	 */
	public List<DownloadJob> getAllDownloads();

	/**
	 * 获取下载的队列
	 */
	public List<DownloadJob> getDownloadTask();

	/**
	 * 删除下载
	 */
	public void deleteDownload(DownloadJob job);

	/**
	 * 暂停下载
	 */
	public void pause(DownloadJob job);

	/**
	 * 获取DownloadProvider
	 */
	public DownloadProvider getDownloadProvider();

	/**
	 * 注册下载的Observer
	 */
	public void registerDownloadObserver(DownloadObserver observer);

	/**
	 * 解除注册
	 */
	public void deregisterDownloadObserver(DownloadObserver observer);

	/**
	 * 通知所有的Observer
	 */
	public void notifyObservers(int changeType, DownloadJob job);

}
