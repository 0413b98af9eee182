/*
 * Wraps account-related server calls: each public method builds a fresh LoginRequest, parses the
 * JSON string it returns, reads the integer or string "code" field and turns the body into a value
 * object, a list, a boolean or a string. Besides the return value, failures reach the caller in
 * two ways: a non-zero code in the update, verification and register methods posts message 10001
 * with a text on the inherited mHandler, and an exception in those methods goes to
 * mExceptionListener. The lookups getCompany, getRules, getBlackList, getNoticePermiss and
 * sendNotice only print the stack trace. login and findPsd share the same identity-to-UserVo
 * mapping, and verifyPassword reuses login.
 */
package cn.ixnevio.android.handler.parser;

import android.os.Message;
import android.util.Log;

import cn.ixnevio.android.handler.request.LoginRequest;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.BlacklistVo;
import cn.ixnevio.android.vo.NoticePermissVo;
import cn.ixnevio.android.vo.ResultVo;
import cn.ixnevio.android.vo.RulesVo;
import cn.ixnevio.android.vo.UserVo;

import com.easemob.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginParser extends BaseDataParser {

	/**
	 * Returns the "user_name" of the response, with no code check, or null when the request
	 * throws, the body is not a JSON object or the key is missing.
	 */
	public String getCompany(String cus_user_id) {
		LoginRequest request = new LoginRequest();
		String name = null;
		try {
			String json = request.getCompany(cus_user_id);
			JSONObject jsonObject = new JSONObject(json);
			name = jsonObject.getString("user_name");
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return name;
	}
	
	/**
	 * A code of 0 yields a list, possibly empty; any other code or an outer failure yields null,
	 * so callers must tell null from empty.
	 */
	public List<RulesVo> getRules(String cuid) {
		LoginRequest request = new LoginRequest();
		List<RulesVo> rulesList = null;
		try {
			String json = request.getRules(cuid);
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			if (code == 0) {
				rulesList = new ArrayList<RulesVo>();
				JSONArray jsonRuList = jsonObject.getJSONArray("rules");
				for (int i=0; i<jsonRuList.length(); ++i) {
					// This per-item try means an entry missing one of the six keys is skipped
					// while the rest of the array is still read.
					try {
						RulesVo rulesVo = new RulesVo();
						JSONObject item = jsonRuList.getJSONObject(i);
						rulesVo.setId(item.getString("id"));
						rulesVo.setCuid(item.getString("cuid"));
						rulesVo.setUser_type(item.getString("user_type"));
						rulesVo.setAct(item.getString("act"));
						rulesVo.setFields(item.getString("fields"));
						rulesVo.setIs_open(item.getString("is_open"));
						rulesList.add(rulesVo);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return rulesList;
	}
	
	/**
	 * Same shape as getRules: null for a non-zero code or a failure, otherwise the entries of
	 * "list" that carry all five keys.
	 */
	public List<BlacklistVo> getBlackList(String cuid, String ucid) {
		LoginRequest request = new LoginRequest();
		List<BlacklistVo> blackList = null;
		try {
			String json = request.getBlackList(cuid, ucid);
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			if (code == 0) {
				blackList = new ArrayList<BlacklistVo>();
				JSONArray jsonAr = jsonObject.getJSONArray("list");
				for (int i=0; i<jsonAr.length(); ++i) {
					try {
						BlacklistVo blackVo = new BlacklistVo();
						JSONObject item = jsonAr.getJSONObject(i);
						blackVo.setId(item.getString("id"));
						blackVo.setCuid(item.getString("cuid"));
						blackVo.setUcid(item.getString("ucid"));
						blackVo.setTid(item.getString("tid"));
						blackVo.setIs_black(item.getString("is_black"));
						blackList.add(blackVo);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return blackList;
	}
	
	/**
	 * Returns true only on code 0. A non-zero code is logged and posts message 10001 to mHandler,
	 * and an exception goes to mExceptionListener; both paths return false.
	 */
	public boolean updateAvt(String cus_cuid, String user_id, String avt_url) {
		LoginRequest request = new LoginRequest();
		try {
			String json = request.updateAvt(cus_cuid, user_id, avt_url);
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			if (code == 0) {
				return true;
			}
			Log.i("LoginParser", "code = " + code);
			Message mess = mHandler.obtainMessage(10001);
			mess.getData().putString("message", "修改用户头像失败");
            mHandler.sendMessage(mess);
		}catch (Exception e) {
			e.printStackTrace();
			mExceptionListener.onError(e);
		}
		return false;
	}
	
	/**
	 * Same flow as updateAvt, with its own failure text.
	 */
	public boolean updatePass(String cus_cuid, String user_id, String pass) {
		LoginRequest request = new LoginRequest();
		try {
			String json = request.updatePass(cus_cuid, user_id, pass);
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			if (code == 0) {
				return true;
			}
			Log.i("LoginParser", "code = " + code);
			Message mess = mHandler.obtainMessage(10001);
			mess.getData().putString("message", "修改密码失败");
            mHandler.sendMessage(mess);
		}catch (Exception e) {
			e.printStackTrace();
			mExceptionListener.onError(e);
		}
		return false;
	}
	
	/**
	 * 由服务器验证密码（以手机号登录），密码错误时提示 message
	 */
	public boolean verifyPassword(String mobile, String password, String message) {
		// Only a positive code posts the caller's message text. Code 0 means the password matched,
		// and a negative code returns false without posting anything.
		int code = login(mobile, password).getCode();
		if (code > 0) {
			Message mess = mHandler.obtainMessage(10001);
			mess.getData().putString("message", message);
			mHandler.sendMessage(mess);
		}
		return code == 0;
	}
	
	/**
	 * Same flow as updateAvt, with its own failure text.
	 */
	public boolean updateMobile(String cus_cuid, String user_id, String mobile) {
		LoginRequest request = new LoginRequest();
		try {
			String json = request.updateMobile(cus_cuid, user_id, mobile);
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			if (code == 0) {
				return true;
			}
			Log.i("LoginParser", "code = " + code);
			Message mess = mHandler.obtainMessage(10001);
			mess.getData().putString("message", "重新绑定电话号码失败");
            mHandler.sendMessage(mess);
		}catch (Exception e) {
			e.printStackTrace();
			mExceptionListener.onError(e);
		}
		return false;
	}
	
	/**
	 * Same flow as updateAvt. key and value are passed through as given, and every key gets the
	 * same generic failure text.
	 */
	public boolean updateUserInfo(String cus_cuid, String user_id, String key, String value) {
		LoginRequest request = new LoginRequest();
		try {
			String json = request.updateUserInfo(cus_cuid, user_id, key, value);
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			if (code == 0) {
				return true;
			}
			Log.i("LoginParser", "code = " + code);
			Message mess = mHandler.obtainMessage(10001);
			mess.getData().putString("message", "修改失败");
            mHandler.sendMessage(mess);
		}catch (Exception e) {
			e.printStackTrace();
			mExceptionListener.onError(e);
		}
		return false;
	}
	
	/**
	 * Returns the "vcode" string on code 0. Otherwise it returns null, after posting message 10001
	 * for a non-zero code or notifying mExceptionListener on an exception.
	 */
	public String getVCode(String tel) {
		LoginRequest request = new LoginRequest();
		try {
			String json = request.getVcode(tel);
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			if (code == 0) {
				return jsonObject.getString("vcode");
				
			}
			Log.i("LoginParser", "code = " + code);
			Message mess = mHandler.obtainMessage(10001);
			mess.getData().putString("message", "获取短信验证码失败");
            mHandler.sendMessage(mess);
		}catch (Exception e) {
			e.printStackTrace();
			mExceptionListener.onError(e);
		}
		return null;
	}
	
	/**
	 * Same flow as updateAvt, and it posts the same failure text as getVCode.
	 */
	public boolean sendPhoneCode(String tel, String scode) {
		LoginRequest request = new LoginRequest();
		try {
			String json = request.sendPhoneCode(tel, scode);
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			if (code == 0) {
				return true;
			}
			Log.i("LoginParser", "code = " + code);
			Message mess = mHandler.obtainMessage(10001);
			mess.getData().putString("message", "获取短信验证码失败");
            mHandler.sendMessage(mess);
		}catch (Exception e) {
			e.printStackTrace();
			mExceptionListener.onError(e);
		}
		return false;
	}
	
	/**
	 * Parses exactly like login; only the request differs. On code 0, each "identity" entry
	 * becomes a UserVo in getResults(). The code is set before the array is read, so a failure
	 * partway through leaves the users parsed so far in the result.
	 */
	public ResultVo<UserVo> findPsd(String tel) {
		ResultVo<UserVo> listVo = new ResultVo<UserVo>();
		LoginRequest request = new LoginRequest();
		try {
			String json = request.findPsdReq(tel);
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			listVo.setCode(code);
			if (code == 0) {
				JSONArray identityList = jsonObject.getJSONArray("identity");
				for (int i=0; i<identityList.length(); ++i) {
					JSONObject identityObject = identityList.getJSONObject(i);
					UserVo userVo = new UserVo();
					userVo.setUser_id(identityObject.getString("id"));
					userVo.setIs_admin(identityObject.getString("is_admin"));
					userVo.setUser_account_name(identityObject.getString("user_account_name"));
					userVo.setUser_type(identityObject.getString("user_type"));
					userVo.setCus_user_id(identityObject.getString("cus_user_id"));
					userVo.setUser_pass(identityObject.getString("user_pass"));
					// Every key read in this loop is required. getString or getJSONArray throws on
					// a missing key, which aborts the whole loop, not just this entry as in
					// getRules.
					buildUserByDept(userVo, identityObject.getJSONArray("departments"));
					userVo.setName(identityObject.getString("name"));
					// Only a non-empty name gets a first char. Its first character goes through
					// HanziToPinyin, and the first letter of the first token's target is
					// upper-cased; for example, a target of "zhang" gives "Z".
					if (!StringUtils.isEmpety(userVo.getName())) {
						userVo.setFirstChar(HanziToPinyin.getInstance().get(userVo.getName().substring(0, 1))
								.get(0).target.substring(0, 1).toUpperCase());
					}
					userVo.setPosition(identityObject.getString("position"));
					userVo.setMobile(identityObject.getString("mobile"));
					userVo.setTelphone(identityObject.getString("telphone"));
					userVo.setGender(identityObject.getString("gender"));
					userVo.setEmail(identityObject.getString("email"));
					userVo.setAvatar(identityObject.getString("avatar"));
					userVo.setStatus(identityObject.getString("status"));
					userVo.setVtype(identityObject.getString("vtype"));
					userVo.setOpen_id(identityObject.getString("open_id"));
					// The id joins both ids with an underscore; for example, cus_user_id "12" and
					// user id "5" give "12_5".
					userVo.setId(userVo.getCus_user_id() + "_" + userVo.getUser_id());
					listVo.getResults().add(userVo);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			mExceptionListener.onError(e);
		}
		return listVo;
	}
	
	/**
	 * Sends the account and password and returns a ResultVo carrying the server's code. Users are
	 * filled in only on code 0, using the same mapping as findPsd.
	 */
	public ResultVo<UserVo> login(String account, String password) {
		ResultVo<UserVo> listVo = new ResultVo<UserVo>();
		LoginRequest request = new LoginRequest();
		try {
			String json = request.loginReq(account, password);
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			listVo.setCode(code);
			if (code == 0) {
				JSONArray identityList = jsonObject.getJSONArray("identity");
				for (int i=0; i<identityList.length(); ++i) {
					JSONObject identityObject = identityList.getJSONObject(i);
					UserVo userVo = new UserVo();
					userVo.setUser_id(identityObject.getString("id"));
					userVo.setIs_admin(identityObject.getString("is_admin"));
					userVo.setUser_account_name(identityObject.getString("user_account_name"));
					userVo.setUser_type(identityObject.getString("user_type"));
					userVo.setCus_user_id(identityObject.getString("cus_user_id"));
					userVo.setUser_pass(identityObject.getString("user_pass"));
					buildUserByDept(userVo, identityObject.getJSONArray("departments"));
					userVo.setName(identityObject.getString("name"));
					// The first-char rule matches findPsd: it applies only to a non-empty name,
					// takes the first token's target and upper-cases its first letter.
					if (!StringUtils.isEmpety(userVo.getName())) {
						userVo.setFirstChar(HanziToPinyin.getInstance().get(userVo.getName().substring(0, 1))
								.get(0).target.substring(0, 1).toUpperCase());
					}
					userVo.setPosition(identityObject.getString("position"));
					userVo.setMobile(identityObject.getString("mobile"));
					userVo.setTelphone(identityObject.getString("telphone"));
					userVo.setGender(identityObject.getString("gender"));
					userVo.setEmail(identityObject.getString("email"));
					userVo.setAvatar(identityObject.getString("avatar"));
					userVo.setStatus(identityObject.getString("status"));
					userVo.setVtype(identityObject.getString("vtype"));
					userVo.setOpen_id(identityObject.getString("open_id"));
					userVo.setId(userVo.getCus_user_id() + "_" + userVo.getUser_id());
					listVo.getResults().add(userVo);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			mExceptionListener.onError(e);
		}
		return listVo;
	}
	
	/**
	 * Same flow as registerAcc but through addCRMTYAcc. Any non-zero code posts the same
	 * account-exists text.
	 */
	public boolean submitCRMTyNo(String tel, String name, String userpass, String deptId, String cmpId) {
		LoginRequest request = new LoginRequest();
		try {
			String json = request.addCRMTYAcc(tel, name, userpass, deptId, cmpId);
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			if (code == 0) {
				return true;
			}
			Log.i("LoginParser", "code = " + code);
			Message mess = mHandler.obtainMessage(10001);
			mess.getData().putString("message", "您的账号已存在");
            mHandler.sendMessage(mess);
		}catch (Exception e) {
			e.printStackTrace();
			mExceptionListener.onError(e);
		}
		return false;
	}
	
	/**
	 * Returns true on code 0. Any non-zero code posts the account-exists text on mHandler, and an
	 * exception goes to mExceptionListener.
	 */
	public boolean registerAcc(String tel, String name, String userpass, String deptId, String cmpId) {
		LoginRequest request = new LoginRequest();
		try {
			String json = request.registerAcc(tel, name, userpass, deptId, cmpId);
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			if (code == 0) {
				return true;
			}
			Log.i("LoginParser", "code = " + code);
			Message mess = mHandler.obtainMessage(10001);
			mess.getData().putString("message", "您的账号已存在");
            mHandler.sendMessage(mess);
		}catch (Exception e) {
			e.printStackTrace();
			mExceptionListener.onError(e);
		}
		return false;
	}
	
	/**
	 * Expects a JSON array and returns the first element's "user_id". A body that is not such an
	 * array, an empty array or a missing key is caught by the inner try and only posts message
	 * 10001. The outer catch reports failures of the request itself to mExceptionListener, and
	 * both paths return null.
	 */
	public String getCus(String user_key) {
		LoginRequest request = new LoginRequest();
		try {
			String json = request.getCus(user_key);
			try {
				JSONArray cuJsonArray = new JSONArray(json);
				return cuJsonArray.getJSONObject(0).getString("user_id");
			}catch (Exception e) {
				Message mess = mHandler.obtainMessage(10001);
				mess.getData().putString("message", "注册失败，您可能已注册过账号");
				mHandler.sendMessage(mess);
			}
		}catch (Exception e) {
			e.printStackTrace();
			mExceptionListener.onError(e);
		}
		return null;
	}
	
	/**
	 * Writes the department ids as a bracketed comma list; for example, ids 3 and 7 become
	 * "[3,7]". A null or empty array leaves department_ids untouched. The method declares throws,
	 * so a malformed entry aborts the caller's parsing.
	 */
	private void buildUserByDept(UserVo userVo, JSONArray departments) throws Exception {
		if (departments == null || departments.length() <= 0) {
			return;
		}else {
			StringBuffer ids = new StringBuffer();
			ids.append("[");
			for (int i=0; i<departments.length(); ++i) {
				JSONObject itemObject = departments.getJSONObject(i);
				ids.append(itemObject.getString("id"));
				// The comma goes after every id but the last, so a single department gives "[3]"
				// with no trailing comma.
				if (i != departments.length() - 1) {
					ids.append(",");
				}
			}
			ids.append("]");
			userVo.setDepartment_ids(ids.toString());
		}
	}
	
	/**
	 * Success here is the string code "10000", not 0 as in most other calls; any other code or a
	 * failure returns null.
	 */
	public NoticePermissVo getNoticePermiss(String cus_cuid, String user_id) {
		LoginRequest request = new LoginRequest();
		NoticePermissVo permissVo = null;
		try {
			String json = request.getNoticePermiss(cus_cuid, user_id);
			JSONObject jsonObject = new JSONObject(json);
			String code = jsonObject.getString("code");
			if (code.equals("10000")) {
				// IsAdmin and IsSend are read as strings under their capitalized keys and passed
				// to the constructor in that order.
				permissVo = new NoticePermissVo(jsonObject.getString("IsAdmin"), jsonObject.getString("IsSend"));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return permissVo;
	}
	
	/**
	 * Returns true only when the code string equals "10000" ignoring case. Errors are printed but
	 * never passed to mExceptionListener or mHandler.
	 */
	public boolean sendNotice(String cuid, String type, String targetDeparID, String fetch_child, String content, String send_user_id) {
		LoginRequest request = new LoginRequest();
		boolean isSuccess = false;
		try {
			String json = request.sendNotice(cuid, type, targetDeparID, fetch_child, content, send_user_id);
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.getString("code").equalsIgnoreCase("10000")) {
				isSuccess = true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
}
