/*
 * Downloads one URL to a file in the download directory on a background thread. It reports the
 * start, integer percent progress and a success flag to a DownloadFileCallback on the UI thread.
 * The URL passed to execute also serves as the file name, URL-encoded so that it forms a single
 * path segment. The caller can set downloadCancel to stop after the current chunk, and the result
 * is then false.
 */
package cn.ixnevio.android.handler.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import cn.ixnevio.android.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DownloadTask extends AsyncTask<String, Integer, Boolean>{
	 Bitmap bitmap=null;
	 private DownloadFileCallback callback;
	 public boolean downloadCancel = false;
	 /**
	  * Content length reported by the server, used as the divisor for progress.
	  */
	 private int maxSize = 0;
	public DownloadTask(DownloadFileCallback callback) {
		super();
		this.callback = callback;
	}
	@Override
	protected Boolean doInBackground(String... path) {
		try {
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				 String fileName = path[0];
				 URL url = new URL(fileName);
				 HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				 conn.setConnectTimeout(5000);
				 maxSize = conn.getContentLength();
				 InputStream is = conn.getInputStream();
				 int total = 0;
				 File file = new File(FileUtils.getDownLoadDir()+"/"+ URLEncoder.encode(fileName));
				 if (!file.exists())
					 file.createNewFile();
				 FileOutputStream fos = new FileOutputStream(file);
				 BufferedInputStream bis = new BufferedInputStream(is);
				 byte[] buffer = new byte[4 * 1024]; // 4kB
				 int len;
				 while ((len = bis.read(buffer)) != -1) {
					 fos.write(buffer, 0, len);
					 total += len;
					 // Percent of the reported length; for example, 2048 of 8192 bytes gives 25.
					 int progress = (int) (((float) total / maxSize) * 100);
					 publishProgress(progress);
					 // Cancel is checked only after each chunk has been written, so a cancelled
					 // download leaves a partial file behind; its streams are closed.
					 if (downloadCancel) {
						 fos.close();
						 bis.close();
						 return false;
					 }
				 }
				 fos.close();
				 bis.close();
				 is.close();
				 return true;
			}
		} catch (Exception e) {

		}
		// Reached when storage is not mounted, or when any exception is thrown, including
		// connection and write errors.
		return false;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		// Runs on the UI thread with the value that doInBackground returned.
		callback.afterDownload(result);
	}
	@Override
	protected void onPreExecute() {
		callback.beforeDownload();
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		callback.downloadProgress(values[0]);
	}
	/**
	 * define the callback.
	 */
	public interface DownloadFileCallback{
		void beforeDownload();
		void downloadProgress(int progressSize);
		void afterDownload(Boolean result);
	}
}
