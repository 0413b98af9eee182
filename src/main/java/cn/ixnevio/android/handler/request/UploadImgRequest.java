/*
 * Uploads a file to UPLOAD_URL with two form parameters: cuid, and a type that is "img" for images
 * or "attach" for attachments. Both public methods go through one helper and return the server's
 * raw reply.
 */
package cn.ixnevio.android.handler.request;

import cn.ixnevio.android.conf.Constant;
import cn.ixnevio.android.net.BaseRequest;
import cn.ixnevio.android.net.GetResResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadImgRequest implements BaseRequest {

	/**
	 * 上传图片
	 */
	public String sendOrderReqeust(String cuId, String fileName, File file) throws Exception {
		return upload(cuId, "img", fileName, file);
	}

	/**
	 * 上传附件
	 */
	public String sendAttachOrderReqeust(String cuId, String fileName, File file) throws Exception {
		return upload(cuId, "attach", fileName, file);
	}

	private String upload(String cuId, String type, String fileName, File file) throws Exception {
		List<Map<String, String>> params = new ArrayList<Map<String, String>>();
		params.add(param("cuid", cuId));
		params.add(param("type", type));
		return GetResResult.sendUploadFile2server(Constant.Url.UPLOAD_URL, params, fileName, file);
	}

	/**
	 * Each parameter is a small map holding its name under PARAM_KEY and its value under
	 * PARAM_VALUE, so the list keeps the order of the parameters and may repeat names.
	 */
	private Map<String, String> param(String key, String value) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(PARAM_KEY, key);
		map.put(PARAM_VALUE, value);
		return map;
	}
}
