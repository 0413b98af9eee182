/*
 * Submits a feedback title and content for a cuid and user id. It returns true on code 0;
 * otherwise it posts message 10001 with a failure text or passes the exception to
 * mExceptionListener.
 */
package cn.ixnevio.android.handler.parser;

import android.os.Message;
import android.util.Log;

import cn.ixnevio.android.handler.request.MySettingRequst;

import org.json.JSONObject;

public class MySettingParser extends BaseDataParser {

	public boolean addFeedBack(String title, String content, String cuid, String userid) {
		MySettingRequst request = new MySettingRequst();
		try {
			String json = request.addFeedBack(title, content, cuid, userid);
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			// Only code 0 counts as success. A response without a code throws and is reported as
			// an exception.
			if (code == 0) {
				return true;
			}
			Log.i("LoginParser", "code = " + code);
			Message mess = mHandler.obtainMessage(10001);
			mess.getData().putString("message", "提交意见反馈失败");
            mHandler.sendMessage(mess);
		}catch (Exception e) {
			e.printStackTrace();
			mExceptionListener.onError(e);
		}
		return false;
	}
}
