/*
 * Bitmap and image file helpers: JPEG encoding to bytes, writing bytes to a path, and naming a
 * thumbnail.
 */
package cn.ixnevio.android.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail; JPEG keeps no transparency.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	public static void saveFileFromBytes(byte[] data, String path) {
		try {
			FileOutputStream fos = new FileOutputStream(path);
			fos.write(data);
			fos.close();
		} catch (Exception e) {
			// Write failures are only printed, so callers get no signal.
			e.printStackTrace();
		}
	}

	/**
	 * 图片的缩略图路径：同目录下 th 开头的文件
	 */
	public static String getThumbnailImagePath(String imagePath) {
		File file = new File(imagePath);
		// "/a/b/c.jpg" becomes "/a/b/thc.jpg".
		return new File(file.getParentFile(), "th" + file.getName()).getAbsolutePath();
	}
}
