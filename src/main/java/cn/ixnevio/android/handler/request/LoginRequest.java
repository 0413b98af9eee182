/*
 * Wraps login, account, profile and notification calls, sending one HTTP request each through
 * HttpHelper and passing back the reply text for callers to parse. GET calls carry their ids in
 * the URL, while POST and PUT calls put their fields into a map sent as the body. Every method
 * throws whatever HttpHelper throws and keeps no state between calls.
 */
package cn.ixnevio.android.handler.request;

import cn.ixnevio.android.net.HttpHelper;
import cn.ixnevio.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest {
	/**
	 * 获取用户的规则
	 * @param cuid
	 * @return
	 * @throws Exception
	 */
	public String getRules(String cuid) throws Exception{
		// Format arguments fill in order, so cuid lands in the query ahead of the token.
		String url = String.format("http://ucapi.example/ucapi/v1.0/permission/rule"+"?cuid=%s&token=YOUR_TOKEN",cuid);
		return HttpHelper.doGet(url);
	}
	
	/**
	 * 获取用户黑名单
	 * @param cuid
	 * @param ucid
	 * @return
	 * @throws Exception
	 */
	public String getBlackList(String cuid,String ucid) throws Exception{
		// Arguments are given as ucid then cuid, the reverse of the parameter order: ucid fills
		// the path and cuid fills the query.
		String url = String.format("http://ucapi.example/ucapi/v1.0/permission/blacklist/"+"%s?cuid=%s&token=YOUR_TOKEN",ucid,cuid);
		return HttpHelper.doGet(url);
	}
	
	/**
	 * 获取用户的信息根据当前的企业的id
	 */
	public String getCompany(String cus_cuid) throws Exception{
		// No token is added to this address, only the id as the last path segment.
		String url = "http://api.example/api/" + "users/" + cus_cuid;
		return HttpHelper.doGet(url);
	}
	/**
	 * 修改密码
	 * @param cus_cuid
	 * @param ucid
	 * @param pass
	 * @return
	 * @throws Exception 
	 */
	public String updatePass(String cus_cuid,String ucid,String pass) throws Exception{
		Map<String,Object> params = new HashMap<>();
		params.put("user_pass", pass);
		// Only this profile update adds event=ease-event-update; updateAvt, updateMobile and
		// updateUserInfo send the same kind of PUT without it.
		String url = "http://ucapi.example/ucapi/v1.0/user/info/" + ucid+"?token=YOUR_TOKEN"+"&cuid="+cus_cuid+"&event=ease-event-update";
		return HttpHelper.doPut(url, params);
	}
	/**
	 * 修改头像icon
	 * @param cus_cuid
	 * @param ucid
	 * @param url
	 * @return
	 * @throws Exception 
	 */
	public String updateAvt(String cus_cuid,String ucid,String url) throws Exception{
		// The parameter url is the avatar value placed in the body; the request address is built
		// separately as urls.
		Map<String,Object> params = new HashMap<>();
		params.put("avatar", url);
		String urls = "http://ucapi.example/ucapi/v1.0/user/info/"+ucid+"?token=YOUR_TOKEN"+"&cuid="+cus_cuid;
		return HttpHelper.doPut(urls, params);
	}
	/**
	 * 修改用户手机号码
	 * @param cus_cuid
	 * @param ucid
	 * @param mobile
	 * @return
	 * @throws Exception
	 */
	public String updateMobile(String cus_cuid,String ucid,String mobile) throws Exception{
		Map<String,Object> params = new HashMap<>();
		params.put("mobile", mobile);
		String urls = "http://ucapi.example/ucapi/v1.0/user/info/"+ucid+"?token=YOUR_TOKEN"+"&cuid="+cus_cuid;
		return HttpHelper.doPut(urls, params);
	}
	
	/**
	 * 修改用户某某信息
	 * @param cus_cuid
	 * @param ucid
	 * @param key
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public String updateUserInfo(String cus_cuid,String ucid,String key,String value) throws Exception{
		Map<String,Object> params = new HashMap<>();
		// key is used as the body field name just as given, so updateUserInfo(c, u, "mobile", m)
		// sends the same body as updateMobile.
		params.put(key, value);
		String urls = "http://ucapi.example/ucapi/v1.0/user/info/"+ucid+"?token=YOUR_TOKEN"+"&cuid="+cus_cuid;
		return HttpHelper.doPut(urls, params);
	}
	
	/**
	 * 登录请求
	 * @param user_account
	 * @param passWd
	 * @return
	 * @throws Exception
	 */
	public String loginReq(String user_account,String passWd) throws Exception{
		Map<String,Object> params = new HashMap<String,Object>();
		// The account string decides the field: text that StringUtils.isMobileNO accepts is sent
		// as mobile, anything else as user_account_name, and never both.
		if(StringUtils.isMobileNO(user_account)) {
			params.put("mobile",user_account);
		}else{
			params.put("user_account_name",user_account);	
		}
		params.put("user_pass", passWd);
		// ease_api=1 is fixed on every login call, and findPsdReq posts to this same address.
		return HttpHelper.doPost("http://ucapi.example/ucapi/v1.0/user/login" + "?token=YOUR_TOKEN"+"&ease_api=1", params);
	}
	
	/**
	 * 根据user_key获取企业用户信息
	 */
	public String getCus(String user_key) throws Exception{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("user_key", user_key);
		// Posts user_key to a different host from the login call, with no token in the URL.
		return HttpHelper.doPost("http://api.example/api/c_users", params);
	}
	
	/**
	 * 获取手机验证码
	 * @param tel
	 * @return
	 * @throws Exception
	 */
	public String getVcode(String tel) throws Exception{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("mobile", tel);
		// The number goes under mobile here, while sendPhoneCode sends the same kind of value as
		// phone.
		return HttpHelper.doPost("http://ucapi.example/ucapi/v1.0/token/phonemsg" + "?token=YOUR_TOKEN", params);
	}
	/**
	 * 发送验证码
	 * @param tel
	 * @param code
	 * @return
	 * @throws Exception
	 */
	public String sendPhoneCode(String tel,String code) throws Exception{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("phone", tel);
		params.put("msg", code);
		// No token is appended to this address, and the code is sent as msg.
		return HttpHelper.doPost("http://ucapi.example/ucapi/v1.0/user/appphonecode", params);
	}
		
	/**
	 * 添加体验账号
	 * @param tel		手机号
	 * @param name		昵称
	 * @param userpass	密码
	 * @param deptId	部门id
	 * @param cmpId		唯一标识
	 * @return
	 * @throws Exception 
	 */
	public String addCRMTYAcc(String tel,String name,String userpass,String deptId,String cmpId) throws Exception{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("user_key",cmpId);
		params.put("department", deptId);
		params.put("name", name);
		params.put("user_pass", userpass);
		params.put("mobile", tel);
		// experience set to "1" is the only field that differs from registerAcc, which posts the
		// same five fields to the same address.
		params.put("experience", "1");
		String url = "http://ucapi.example/ucapi/v1.0/user/appuser";
		return HttpHelper.doPost(url, params);
	}

	/**
	 * 加入组织注册用户
	 */
	public String registerAcc(String tel,String name,String userpass,String deptId,String cmpId) throws Exception{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("user_key", cmpId);
		params.put("department", deptId);
		params.put("name", name);
		params.put("user_pass", userpass);
		params.put("mobile", tel);
		String url = "http://ucapi.example/ucapi/v1.0/user/appuser";
		return HttpHelper.doPost(url, params);
	}
	
	public String findPsdReq(String tel) throws Exception{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("mobile", tel);
		// Posts to the login address with mobile and code "1" in place of user_pass.
		params.put("code", "1");
		return HttpHelper.doPost("http://ucapi.example/ucapi/v1.0/user/login" + "?token=YOUR_TOKEN"+"&ease_api=1", params);
	}
	
	/**
	 * 获取推送权限
	 * @param cus_cuid
	 * @param user_id
	 * @return
	 */
	public String getNoticePermiss(String cus_cuid,String user_id) throws Exception{
		// Built with StringBuilder; cus_cuid and user_id are appended as given.
		String content = new StringBuilder().append("http://send.example/UserInterface/GetUserPower").append("?cuid=").append(cus_cuid).append("&userid=").append(user_id).toString();
		return HttpHelper.doGet(content);
	}
	/**
	 * 发送消息通知
	 * @return
	 * @throws Exception 
	 */
	public String sendNotice(String cuid,String  type,String targetDeparID,String fetch_child,String content,String send_user_id) throws Exception{
		// Every value is a String stored under the key shown; send_user_id is sent as senduid.
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("cuid", cuid);
		params.put("type",type);
		params.put("targetDeparID", targetDeparID);
		params.put("fetch_child", fetch_child);
		params.put("content", content);
		params.put("senduid", send_user_id);
		return HttpHelper.doPost("http://send.example/UserInterface/SendSysNotice", params);
	}
}
