/*
 * Static helpers: one reports whether an active network is connected, the other turns a chat
 * message into a one-line summary.
 */
package cn.ixnevio.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.ixnevio.android.R;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

public class CommonUtils {

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 消息摘要：文字消息为内容，其他类型为类型名称
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		switch (message.getType()) {
		case TXT:
			// Text messages give their body text as is; any type other than text, image or file
			// gives an empty string.
			return ((TextMessageBody) message.getBody()).getMessage();
		case IMAGE:
			return "[" + context.getString(R.string.picture) + "]";
		case FILE:
			return "[" + context.getString(R.string.file) + "]";
		default:
			return "";
		}
	}
}
