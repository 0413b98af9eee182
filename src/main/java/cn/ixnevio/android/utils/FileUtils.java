/*
 * File helpers for the upload and download directories, file names without extension, readable
 * sizes and an intent that opens a file in another app.
 */
package cn.ixnevio.android.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import cn.ixnevio.android.conf.Constant;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

public class FileUtils {

	/**
	 * 图片上传目录，没有sdcard时返回空字符串
	 */
	public static String getImgUploadPath() {
		return makeDir(Constant.Default.IMG_UPLOAD_DIR);
	}

	/**
	 * 下载目录，没有sdcard时返回空字符串
	 */
	public static String getDownLoadDir() {
		return makeDir(Constant.Default.DOWN_DIR);
	}

	private static String makeDir(String path) {
		// Without mounted external storage no directory is made, and callers get an empty string.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		File dir = new File(path);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * 去掉扩展名的文件名，没有扩展名时原样返回
	 */
	public static String getNameWithoutExt(String name) {
		int dot = name.lastIndexOf(".");
		// The last dot counts: "a.b.txt" gives "a.b", and ".nomedia" gives an empty string.
		return dot < 0 ? name : name.substring(0, dot);
	}

	/**
	 * 文件大小转为 B、KB、MB、GB
	 */
	public static String formetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#0.00");
		// Thresholds are powers of 1024 with two decimals: 1023 gives "1023B", 1536 gives
		// "1.50KB", and anything from 1 GiB up stays in GB.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * 按扩展名打开文件的 Intent
	 */
	public static Intent openFile(String path) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString()).toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent be started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
		return intent;
	}
}
