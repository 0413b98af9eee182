/*
 * Downloads one job's file on a background thread, resuming with an HTTP Range request from the
 * size already stored, and writes it into a temp file in a per-user folder. After each chunk it
 * updates the job's size, speed and database record, and checks the stop and pause flags that
 * other threads set. A finished file is renamed to a free name and reported complete. Any
 * exception is reported as a failure.
 */
package cn.ixnevio.android.handler.download;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.conf.Constant;
import cn.ixnevio.android.handler.dao.DBDownloadDao;
import cn.ixnevio.android.utils.FileUtils;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.trans.DownLoadInfoVo;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class YunDownloadTask extends AsyncTask<Void, Integer, Boolean> {
	private DownloadJob mJob;
	private long maxSize;
	private DBDownloadDao downloadDao = null;
	private PreferencesUtil pref = null;
    private static final String TAG = "YunDownloadTask"; 
	public YunDownloadTask(DownloadJob job) {
		this.mJob = job;
		this.downloadDao = new DBDownloadDao(BuApplication.getInstance());
		this.pref = new PreferencesUtil(BuApplication.getInstance());
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mJob.notifyDownloadStart();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// Without mounted external storage the method returns false and notifies nothing, so
			// the job keeps the status start() or resume() gave it.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// 如果存在SD卡 ^_^
				DownLoadInfoVo info = mJob.getDownloadInfo();
				String fileName = info.getFileName();
				String fileUrl = info.getFileUrl();


				HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestProperty("Range", "bytes=" + info.getCurrentSize() + "-");
				// A partial answer (206) carries only the rest of the file; a full one starts over.
				long currentSize = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL ? info.getCurrentSize() : 0;
				// Suppose 1000 bytes are stored: a 206 with length 3000 gives 4000, and a 200 with
				// length 4000 gives 4000 counted from zero. An unknown length (-1) makes this one
				// less than the start.
				maxSize = currentSize + conn.getContentLength();
				mJob.setTotalSize(maxSize);
				
				InputStream is = conn.getInputStream();
				String downLoadPath = Constant.Default.DOWN_DIR + pref.getString("cus_user_id") + "/"
						+ pref.getString("user_id") + "/";
				File downDir = new File(downLoadPath);
				if (!downDir.exists()) {
					downDir.mkdirs();
				}
				// 不存在  的话，创建一个文件
				String tempName = FileUtils.getNameWithoutExt(fileName);
				// The total is part of the name, so stem "a" and 4000 bytes give "a4000.temp". A
				// resume that sees a different total writes to a different file.
				tempName = tempName + maxSize + ".temp";
				File outFile = resolveInDir(downDir, tempName);
				if (!outFile.exists()) {
					outFile.createNewFile();
				}
				RandomAccessFile outputStream = new RandomAccessFile(outFile, "rw");
				// 指定从currentSize开始写入
				outputStream.seek(currentSize);
				byte[] buf = new byte[8 * 1024];
				boolean isCount = false;
				long firstTime = 0;
				long firstSize = 0;
				// A reply without a length (-1) is read to its end.
				while (currentSize < maxSize || conn.getContentLength() < 0) {
					// Each flag is cleared before notifying, so a later run of the job starts
					// unpaused; stop is checked first and wins when both are set.
					if (mJob.isStop()) {
						is.close();
						outputStream.close();
						mJob.setStop(false);
						mJob.notifyDownloadDelete();
						return false;
					}
					if (mJob.isPause()) {
						is.close();
						outputStream.close();
						mJob.setPause(false);
						mJob.notifyDonwloadPause();
						return false;
					}
					// Speed is the bytes gained over a window of at least one second. For example,
					// 512000 bytes since the window opened become formetFileSize(512000) + "/s",
					// and the next pass opens a new window.
					if (!isCount) {
						firstTime = System.currentTimeMillis();
						firstSize = currentSize;
						isCount = true;
					}
					if (System.currentTimeMillis() >= (firstTime + 1000)) {
						isCount = false;
						long speedSize = currentSize - firstSize;
						mJob.setSpeed(FileUtils.formetFileSize(speedSize) + "/s");
					}

					int read = is.read(buf);
					if (read == -1 && conn.getContentLength() < 0) {
						mJob.setTotalSize(currentSize);
						break;
					}
					outputStream.write(buf, 0, read);
					currentSize += read;
					// 打印下载进度
					Log.i(TAG, "总大小 = " + maxSize + "已下载   = " + currentSize);
					// 更新已下载大小并保存到数据库
					mJob.setDownloadSize(currentSize);
					// The stored record follows each chunk, not just the end.
					downloadDao.updateDownloadJob(mJob);
					if (currentSize == maxSize) {
						break;
					}

				}

				is.close();
				outputStream.close();

				String namePrefix = FileUtils.getNameWithoutExt(fileName);
				final String nameSuffix = fileName.substring(namePrefix.length());
				File[] files = downDir.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						// Any existing file with the same stem and extension counts. For example,
						// two "a…pdf" matches rename the download "a(2).pdf". This download's own
						// temp file, which a name without extension would match, does not.
						if (filename.startsWith(namePrefix) && filename.endsWith(nameSuffix) && !filename.equals(outFile.getName())) {
							return true;
						}
						return false;
					}
				});
				if (files.length != 0) {
					// A number already taken (its original gone, say) moves on to the next free one.
					int number = files.length;
					while (new File(downDir, namePrefix + "(" + number + ")" + nameSuffix).exists()) {
						number++;
					}
					fileName = namePrefix + "(" + number + ")" + nameSuffix;
				}

				File renameFile = resolveInDir(downDir, fileName);
				// A failed rename throws into the catch below, so the job is reported failed and
				// the temp file stays.
				if (!outFile.renameTo(renameFile)) {
					throw new IOException("Rename failed: " + fileName);
				}

				// The final name is set before notifying, so listeners and observers see it.
				info.setFileName(fileName);
				this.mJob.notifyDownloadComplete();
				return true;
			}

		} catch (Exception e) {
			mJob.notifyDownloadFail();
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Throws for names whose canonical path leaves dir, such as ones with "..", which
	 * doInBackground turns into notifyDownloadFail.
	 */
	private static File resolveInDir(File dir, String name) throws IOException {
		File file = new File(dir, name);
		String base = dir.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

}
