/*
 * Implements the manager by handing new downloads to DownloadService as an Intent, and by
 * delegating the job lists, deletion and pausing to a DownloadProviderImpl it builds itself. It
 * also keeps the observer list. Deleting a job also removes its finished file and its temp file
 * from the per-user download folder.
 */
package cn.ixnevio.android.handler.download;

import android.content.Context;
import android.content.Intent;

import cn.ixnevio.android.conf.Constant;
import cn.ixnevio.android.handler.service.DownloadService;
import cn.ixnevio.android.utils.FileUtils;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.trans.DownLoadInfoVo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownloadManagerImpl implements DownloadManager {

	private ArrayList<DownloadObserver> mObservers;
	private Context mContext;
	private DownloadProvider mProvider;
	private PreferencesUtil pref = null;

	/**
	 * The context is stored before the provider is built because the provider's constructor calls
	 * download() back on this object, which needs mContext but not yet mProvider.
	 */
	public DownloadManagerImpl(Context context) {
		mContext = context;
		mObservers = new ArrayList<DownloadObserver>();
		this.mProvider = new DownloadProviderImpl(mContext, this);
		this.pref = new PreferencesUtil(mContext);
	}

	@Override
	public void download(DownLoadInfoVo info, boolean isStart) {
		// The service gets the info under "entry" and the start flag under "flag"; the provider
		// passes false for jobs reloaded from the database.
		Intent intent = new Intent(mContext, DownloadService.class);
		intent.setAction("add_to_download");
		intent.putExtra("entry", info);
		intent.putExtra("flag", isStart);
		mContext.startService(intent);

	}

	@Override
	public List<DownloadJob> getAllDownloads() {
		return this.mProvider.getAllDownloads();
	}

	@Override
	public List<DownloadJob> getDownloadTask() {
		return this.mProvider.getDownloadTask();
	}

	@Override
	public void deleteDownload(DownloadJob job) {
		this.mProvider.deleteDownload(job);
		this.removeDownloadFromDisk(job);
	}

	@Override
	public void pause(DownloadJob job) {
		this.mProvider.pause(job);

	}

	/**
	 * 从磁盘删除下载的文件和临时文件
	 * 
	 * @param job
	 */
	private void removeDownloadFromDisk(DownloadJob job) {
		DownLoadInfoVo info = job.getDownloadInfo();
		String downloadDir = Constant.Default.DOWN_DIR + pref.getString("cus_user_id") + "/"
				+ pref.getString("user_id") + "/";
		String fileName = info.getFileName();
		File downFile = new File(downloadDir, fileName);
		if (isInDir(downloadDir, downFile) && downFile.exists()) {
			downFile.delete();
		}
		// Built the way YunDownloadTask names its temp file: stem, then the size stored as file
		// size, then ".temp". For example, stem "a" and size 4000 give "a4000.temp".
		String tempName = FileUtils.getNameWithoutExt(fileName);
		tempName = tempName + info.getFileSzie() + ".temp";
		File tempFile = new File(downloadDir, tempName);
		if (isInDir(downloadDir, tempFile) && tempFile.exists()) {
			tempFile.delete();
		}
	}

	private static boolean isInDir(String dir, File file) {
		try {
			// Canonical paths resolve ".." and links, and the added separator keeps a sibling such
			// as ".../12x" from matching ".../12". An IOException answers false, so nothing is
			// deleted.
			String base = new File(dir).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public DownloadProvider getDownloadProvider() {
		return this.mProvider;
	}

	@Override
	public synchronized void registerDownloadObserver(DownloadObserver observer) {
		mObservers.add(observer);
	}

	@Override
	public synchronized void deregisterDownloadObserver(DownloadObserver observer) {
		mObservers.remove(observer);
	}

	@Override
	public synchronized void notifyObservers(int changeType, DownloadJob job) {
		for (DownloadObserver d : mObservers) {
			d.onDownloadChanged(changeType, job);
		}
	}

}
