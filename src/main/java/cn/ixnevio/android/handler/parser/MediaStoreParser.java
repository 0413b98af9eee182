/*
 * Groups the device's external images by album. One media store query returns each image's bucket
 * display name and file path, and the rows are collected into a map from bucket name to a list of
 * PicItemVo.
 */
package cn.ixnevio.android.handler.parser;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.ixnevio.android.vo.PicItemVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MediaStoreParser {
	
	public static Map<String, ArrayList<PicItemVo>> getPicsFromMedia(Context context) {
		Map<String, ArrayList<PicItemVo>> picMap = null;
		
		Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		
		// Sorting by _ID descending puts the most recently inserted images first in each bucket's
		// list.
		String sortOrder = MediaStore.Images.Media._ID + " desc";
		String[] proj = {MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(externalUri, proj, null, null, sortOrder);
		// 没有媒体库或无权读取时 cursor 为 null
		if (cursor == null) {
			return null;
		}
		// A cursor with no rows gives null rather than an empty map.
		if (cursor.getCount() > 0) {
			picMap = new HashMap<String, ArrayList<PicItemVo>>();
			while (cursor.moveToNext()) {
				String catalog = cursor.getString(cursor.getColumnIndex(proj[0]));
				String path = cursor.getString(cursor.getColumnIndex(proj[1]));
				// The first row of a bucket creates its list and later rows append to it, keeping
				// the query order.
				ArrayList<PicItemVo> pathList = picMap.get(catalog);
				PicItemVo picVo = new PicItemVo(path);
				if (pathList != null) {
					pathList.add(picVo);
				}else {
					pathList = new ArrayList<PicItemVo>();
					pathList.add(picVo);
					picMap.put(catalog, pathList);
				}
			}
		}
		cursor.close();
		
		return picMap;
	}
}
