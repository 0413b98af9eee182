/*
 * Receives every change the manager broadcasts, tagged with a change type.
 */
package cn.ixnevio.android.handler.download;

public interface DownloadObserver {
	
	public void onDownloadChanged(int changeType, DownloadJob job);

}
