/*
 * Fetches department and user data through DepartmentRequest, parses the JSON replies into
 * DepartmentVo and UserVo objects, and reports failures through the listener from BaseDataParser.
 * Each method sends one request and uses a reply only when its code field is 0. Each object's id
 * is the customer user id, an underscore, then the department or user id. List methods parse each
 * array entry in its own try block, so an entry with a missing field or a wrong type is dropped
 * and the rest are kept. A failed request or outer parse is printed and passed to the listener
 * when one is set.
 */
package cn.ixnevio.android.handler.parser;

import android.os.Message;
import android.util.Log;

import cn.ixnevio.android.handler.request.DepartmentRequest;
import cn.ixnevio.android.hxlib.controller.HXSDKHelper;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.DepartmentVo;
import cn.ixnevio.android.vo.UserVo;

import com.easemob.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartmentParser extends BaseDataParser{
	/**
	 * Only the first element of the department array is used; null comes back when the code is not
	 * 0, the array is empty or anything throws. For example, customer id "7" and department id
	 * "12" give id "7_12".
	 */
	public DepartmentVo getDepartmentVo(String deptId, String cuid) {
		try {
			DepartmentRequest request = new DepartmentRequest();
			String json = request.getDepartmentByDeptID(deptId, cuid);
			System.out.println("json = " + json);
			JSONObject obj = new JSONObject(json);
			int code = obj.getInt("code");
			if(code == 0){
				JSONArray array = obj.getJSONArray("department");
				int count = array.length();
				if(count > 0){
					JSONObject subObj = array.getJSONObject(0);
					DepartmentVo vo = new DepartmentVo();
					vo.setDept_id(subObj.getString("id"));
					vo.setName(subObj.getString("name"));
					vo.setOrder(subObj.getInt("order"));
					vo.setCus_user_id(cuid);
					vo.setParent_id(subObj.getString("parent_id"));
					vo.setPath(subObj.getString("path"));
					vo.setId(vo.getCus_user_id() + "_" + vo.getDept_id());
					return vo;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(mExceptionListener != null){
				mExceptionListener.onError(e);
			}
		}
		return null;
	}
	/**
	 * Returns null when the code is not 0 or the request or outer parse fails. An empty list comes
	 * from a successful reply whose entries were all absent or all malformed.
	 */
	public List<DepartmentVo> getAllDepartments(String cus_user_id) {
		DepartmentRequest request = new DepartmentRequest();
		List<DepartmentVo> departments = null;
		try {
			String json = request.getAllDepartments(cus_user_id);
			JSONObject obj = new JSONObject(json);
			int code = obj.getInt("code");
			if(code == 0){
				DepartmentVo dept = null;
				departments = new ArrayList<DepartmentVo>();
				JSONArray array = obj.getJSONArray("department_list");
				for(int i=0; i <  array.length(); i++) {
					// An entry that throws, e.g. one without parent_id, is skipped without
					// reporting.
					try {
						dept = new DepartmentVo();
						JSONObject subObj = array.getJSONObject(i);
						dept.setDept_id(subObj.getString("id"));
						dept.setName(subObj.getString("name"));
						dept.setOrder(subObj.getInt("order"));
						dept.setCus_user_id(cus_user_id);
						dept.setParent_id(subObj.getString("parent_id"));
						dept.setPath(subObj.getString("path"));
						dept.setId(dept.getCus_user_id() + "_" + dept.getDept_id());
						departments.add(dept);
					} catch (Exception e) {
					}
				}
			}else{
				Log.i("DepartmentParser", "code = " + code);
				// A non-zero code is not an exception: it goes to the handler, if set, as message
				// 10001 with a text under the data key "message". Without a handler nothing is
				// sent.
				if(mHandler != null){
					Message mess = mHandler.obtainMessage(10001);
					mess.getData().putString("message", "获取部门失败");
					mHandler.sendMessage(mess);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(mExceptionListener != null){
				mExceptionListener.onError(e);
			}
		}
		return departments;
	}
	
	/**
	 * The returned list is never null: it is empty on a non-zero code or a failed request, and
	 * malformed entries are left out.
	 */
	public List<UserVo> getAllUserByCuid(String cuid) {
		
		List<UserVo> list = new ArrayList<UserVo>();
		DepartmentRequest request = new DepartmentRequest();
		try {
			String json = request.getAllUserByCuid(cuid);
			JSONObject obj = new JSONObject(json);
			int code = obj.getInt("code");
			if(code == 0){
				JSONArray array = obj.getJSONArray("userlist");
				for(int i=0; i<array.length(); i++){
					try {
						JSONObject subObj = array.getJSONObject(i);
						UserVo user = new UserVo();
						user.setUser_id(subObj.getString("user_id"));
						user.setCus_user_id(cuid);
						user.setId(user.getCus_user_id() + "_" + user.getUser_id());
						user.setName(subObj.getString("name"));
						if(!StringUtils.isEmpety(user.getName())){
							// Takes the name's first character to HanziToPinyin and keeps the
							// upper-cased first letter of the first token's target, so a target of
							// "li" gives "L". No token or an empty target throws here and drops
							// the user. Names that StringUtils.isEmpety reports as empty get no
							// first letter.
							user.setFirstChar(HanziToPinyin.getInstance().get(user.getName().substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
						}
						// department_id is kept as the array's JSON text, e.g. ["3","5"], and that
						// same text is stored in both department_ids and tempDeptIds.
						user.setDepartment_ids(subObj.getJSONArray("department_id").toString());
						user.setTempDeptIds(subObj.getJSONArray("department_id").toString());
						user.setPosition(subObj.getString("position"));
						user.setMobile(subObj.getString("mobile"));
						user.setTelphone(subObj.getString("telphone"));
						user.setGender(subObj.getString("gender"));
						user.setEmail(subObj.getString("email"));
						user.setAvatar(subObj.getString("avatar"));
						user.setStatus(subObj.getString("status"));
						user.setVtype(subObj.getString("vtype"));
						user.setFrom(subObj.getString("from"));
						list.add(user);
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(mExceptionListener != null){
				mExceptionListener.onError(e);
			}
		}
		return list;
	}
	
	/**
	 * 查询指定userid的用户信息
	 * @param cuid
	 * @param user_ids
	 * @return
	 */
	public List<UserVo> getAllUserByCuid(String cuid, String[] user_ids) {
		
		// Parses the same way as the one-argument version, with the request limited to the given
		// user ids. The reply is not checked against those ids.
		List<UserVo> list = new ArrayList<UserVo>();
		DepartmentRequest request = new DepartmentRequest();
		try {
			String json = request.getAllUserByCuidAndUserids(cuid, user_ids);
			JSONObject obj = new JSONObject(json);
			int code = obj.getInt("code");
			if(code == 0){
				JSONArray array = obj.getJSONArray("userlist");
				for(int i=0; i<array.length(); i++){
					try {
						JSONObject subObj = array.getJSONObject(i);
						UserVo user = new UserVo();
						user.setUser_id(subObj.getString("user_id"));
						user.setCus_user_id(cuid);
						user.setId(user.getCus_user_id() + "_" + user.getUser_id());
						user.setName(subObj.getString("name"));
						if(!StringUtils.isEmpety(user.getName())){
							user.setFirstChar(HanziToPinyin.getInstance().get(user.getName().substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
						}
						user.setDepartment_ids(subObj.getJSONArray("department_id").toString());
						user.setTempDeptIds(subObj.getJSONArray("department_id").toString());
						user.setPosition(subObj.getString("position"));
						user.setMobile(subObj.getString("mobile"));
						user.setTelphone(subObj.getString("telphone"));
						user.setGender(subObj.getString("gender"));
						user.setEmail(subObj.getString("email"));
						user.setAvatar(subObj.getString("avatar"));
						user.setStatus(subObj.getString("status"));
						user.setVtype(subObj.getString("vtype"));
						user.setFrom(subObj.getString("from"));
						list.add(user);
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(mExceptionListener != null){
				mExceptionListener.onError(e);
			}
		}
		return list;
	}
	
	/**
	 * 分页查询用户信息
	 * @param cuid
	 * @param start
	 * @param limit
	 * @return
	 */
	public List<UserVo> getAllUserByCuid(String cuid, int start, int limit) {
		
		// start and limit go straight to the request. Unlike the other two getAllUserByCuid
		// overloads, this one also reads use_permission, so an entry without it is dropped.
		List<UserVo> list = new ArrayList<UserVo>();
		DepartmentRequest request = new DepartmentRequest();
		try {
			String json = request.getAllUserByCuid(cuid, start, limit);
			JSONObject obj = new JSONObject(json);
			int code = obj.getInt("code");
			if(code == 0){
				JSONArray array = obj.getJSONArray("userlist");
				for(int i=0; i<array.length(); i++){
					try {
						JSONObject subObj = array.getJSONObject(i);
						UserVo user = new UserVo();
						user.setUser_id(subObj.getString("user_id"));
						user.setCus_user_id(cuid);
						user.setId(user.getCus_user_id() + "_" + user.getUser_id());
						user.setName(subObj.getString("name"));
						if(!StringUtils.isEmpety(user.getName())){
							user.setFirstChar(HanziToPinyin.getInstance().get(user.getName().substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
						}
						user.setDepartment_ids(subObj.getJSONArray("department_id").toString());
						user.setTempDeptIds(subObj.getJSONArray("department_id").toString());
						user.setPosition(subObj.getString("position"));
						user.setMobile(subObj.getString("mobile"));
						user.setTelphone(subObj.getString("telphone"));
						user.setGender(subObj.getString("gender"));
						user.setEmail(subObj.getString("email"));
						// Android's org.json getString gives the text "null" for a JSON null. That
						// text, in any letter case, defaults to "1".
						String userPersmission = subObj.getString("use_permission");
						if(userPersmission.equalsIgnoreCase("null")){
							userPersmission = "1";
						}
						user.setUser_permission(userPersmission);
						user.setAvatar(subObj.getString("avatar"));
						user.setStatus(subObj.getString("status"));
						user.setVtype(subObj.getString("vtype"));
						user.setFrom(subObj.getString("from"));
						list.add(user);
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(mExceptionListener != null){
				mExceptionListener.onError(e);
			}
			//请求或解析失败时把HXSDKHelper中的联系人同步标识置为false
			HXSDKHelper.getInstance().getModel().setContactSynced(false);
		}
		return list;
	}
	
	/**
	 * Returns null when the code is not 0, or when the request, the parse or the "user" lookup
	 * fails.
	 */
	public UserVo getUserByUserid(String userid, String cuid) {
		UserVo user = null;
		DepartmentRequest request = new DepartmentRequest();
		try {
			String json = request.getUserByid(userid, cuid);
			JSONObject obj = new JSONObject(json);
			int code = obj.getInt("code");
			if(code == 0){
				JSONObject subObj = obj.getJSONObject("user");
				// user is assigned before its fields are read, so a field that fails after this
				// point still returns this object, holding only the fields set so far.
				user = new UserVo();
				user.setUser_id(subObj.getString("user_id"));
				user.setCus_user_id(cuid);
				user.setId(user.getCus_user_id() + "_" + user.getUser_id());
				user.setName(subObj.getString("name"));
				if(!StringUtils.isEmpety(user.getName())){
					user.setFirstChar(HanziToPinyin.getInstance().get(user.getName().substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
				}
				user.setDepartment_ids(subObj.getJSONArray("department_id").toString());
				user.setTempDeptIds(subObj.getJSONArray("department_id").toString());
				user.setPosition(subObj.getString("position"));
				user.setMobile(subObj.getString("mobile"));
				user.setTelphone(subObj.getString("telphone"));
				user.setGender(subObj.getString("gender"));
				user.setEmail(subObj.getString("email"));
				String userPersmission = subObj.getString("use_permission");
				if(userPersmission.equalsIgnoreCase("null")){
					userPersmission = "1";
				}
				user.setUser_permission(userPersmission);
				user.setAvatar(subObj.getString("avatar"));
				user.setStatus(subObj.getString("status"));
				user.setVtype(subObj.getString("vtype"));
				user.setFrom(subObj.getString("from"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(mExceptionListener != null){
				mExceptionListener.onError(e);
			}
		}
		return user;
	}

	/**
	 * A null dept throws inside the try, so it is reported to the listener and an empty list comes
	 * back.
	 */
	public List<UserVo> getAllUserByDept(DepartmentVo dept) {
		List<UserVo> list = new ArrayList<UserVo>();
		DepartmentRequest request = new DepartmentRequest();
		try {
			String json = request.getAllUserByDeptID(dept.getDept_id(), dept.getCus_user_id());
			JSONObject obj = new JSONObject(json);
			int code = obj.getInt("code");
			if(code == 0){
				JSONArray array = obj.getJSONArray("userlist");
				for(int i=0; i<array.length(); i++){
					try {
						JSONObject subObj = array.getJSONObject(i);
						System.out.println("json = " + subObj.toString());
						UserVo user = new UserVo();
						user.setUser_id(subObj.getString("user_id"));
						user.setName(subObj.getString("name"));
						user.setUser_account_name(subObj.getString("user_account_name"));
						user.setUser_type(subObj.getString("user_type"));
						// Here the customer user id comes from each entry, not from dept. This
						// method also requires user_account_name, user_type and is_admin.
						user.setCus_user_id(subObj.getString("cus_user_id"));
						user.setDepartment_ids(subObj.getJSONArray("department_id").toString());
						user.setTempDeptIds(subObj.getJSONArray("department_id").toString());
						user.setIs_admin(subObj.getString("is_admin"));
						if(!StringUtils.isEmpety(user.getName())){
							user.setFirstChar(HanziToPinyin.getInstance().get(user.getName().substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
						}
						user.setPosition(subObj.getString("position"));
						user.setMobile(subObj.getString("mobile"));
						user.setTelphone(subObj.getString("telphone"));
						user.setGender(subObj.getString("gender"));
						String userPersmission = subObj.getString("use_permission");
						if(userPersmission.equalsIgnoreCase("null")){
							userPersmission = "1";
						}
						user.setUser_permission(userPersmission);
						user.setEmail(subObj.getString("email"));
						user.setAvatar(subObj.getString("avatar"));
						user.setStatus(subObj.getString("status"));
						user.setVtype(subObj.getString("vtype"));
						// Built last because cus_user_id is read from the entry above; e.g. "7"
						// and user "42" give "7_42".
						user.setId(user.getCus_user_id() + "_" + user.getUser_id());
						list.add(user);
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(mExceptionListener != null){
				mExceptionListener.onError(e);
			}
		}
		return list;
	}

}
