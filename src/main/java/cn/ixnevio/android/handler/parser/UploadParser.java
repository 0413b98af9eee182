/*
 * Uploads a file for a cuId through UploadImgRequest and returns the server's "srcStr" path when
 * the code is 10000, else null. Failures are only printed.
 */
package cn.ixnevio.android.handler.parser;

import cn.ixnevio.android.handler.request.UploadImgRequest;

import java.io.File;

import org.json.JSONObject;

public class UploadParser extends BaseDataParser{
	
	public String uploadPic2server(String cuId,String fileName,File file) {
		String str = null;
		UploadImgRequest request = new UploadImgRequest();
		try {
			String jsonStr = request.sendOrderReqeust(cuId,fileName,file);
			JSONObject jsonObj = new JSONObject(jsonStr);
			int code = jsonObj.getInt("code");
			if(10000 == code) {
				str = jsonObj.getString("srcStr").replaceAll("(?<!:)//", "/");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	//上传附件
	public String uploadAttach2server(String cuId,String fileName,File file) {
		String str = null;
		UploadImgRequest request = new UploadImgRequest();
		try {
			String jsonStr = request.sendAttachOrderReqeust(cuId,fileName,file);
			JSONObject jsonObj = new JSONObject(jsonStr);
			int code = jsonObj.getInt("code");
			if(10000 == code) {
				// Unlike the picture upload, the attachment path is returned unchanged.
				str = jsonObj.getString("srcStr");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

}
