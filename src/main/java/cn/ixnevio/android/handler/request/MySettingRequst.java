/*
 * Posts a feedback entry (title, content, cuid and userid) to the ADD_FEEDBACK URL and returns the
 * raw response text; any failure is passed up to the caller.
 */
package cn.ixnevio.android.handler.request;

import cn.ixnevio.android.conf.Constant;
import cn.ixnevio.android.net.HttpHelper;

import java.util.HashMap;
import java.util.Map;

public class MySettingRequst {

	/**
	 * 提交意见反馈
	 */
	public String addFeedBack(String title, String content, String cuid, String userid) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", title);
		params.put("content", content);
		params.put("cuid", cuid);
		params.put("userid", userid);
		return HttpHelper.doPost(Constant.Url.ADD_FEEDBACK, params);
	}
}
