/*
 * Two blocking HTTP calls for visit-track recording: one asks whether a company has recording
 * switched on, the other posts a batch of locations as one JSON string. Both read the reply's code
 * field, where zero means success, and turn any exception into false.
 */
package cn.ixnevio.android.handler.parser;

import cn.ixnevio.android.conf.Constant;
import cn.ixnevio.android.net.HttpHelper;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.LocVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Its callers set no handler or listener, so every failure just gives false.
 */
public class LocationParser extends BaseDataParser {

	/**
	 * 公司是否开启了记录拜访轨迹
	 */
	public boolean isStartRecord(String cuid) {
		try {
			JSONObject obj = new JSONObject(HttpHelper.doGet(String.format(Constant.Url.IS_START_RECORD, cuid)));
			// Both code 0 and result 1 are required; any other value gives false, and a missing
			// field throws, which the catch also turns into false.
			return obj.getInt("code") == 0 && obj.getInt("result") == 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 提交记录的位置
	 */
	public boolean submitLocations(List<LocVo> list, String cuid, String userid) {
		if (list == null || list.isEmpty()) {
			return false;
		}
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("locations", StringUtils.toJsonString(list));
			JSONObject obj = new JSONObject(HttpHelper.doSimplePost(String.format(Constant.Url.SUBMIT_LOC, cuid, userid), map));
			return obj.getInt("code") == 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
