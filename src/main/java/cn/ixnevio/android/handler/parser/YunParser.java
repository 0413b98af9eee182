/*
 * Turns the JSON replies of YunRequest calls into value objects or yes/no results for cloud-disk
 * operations. Every method follows one path: it builds a new YunRequest, makes the matching call,
 * parses the reply with org.json, and compares the integer "code" with a fixed success value. That
 * value is 60200 for most calls and 60201 for putFiles and createDirectory. No state is shared
 * between calls, so they can be made in any order. Any exception, whether from the request, the
 * parse or a missing key, is printed and turns into null or false.
 */
package cn.ixnevio.android.handler.parser;

import cn.ixnevio.android.handler.request.YunRequest;
import cn.ixnevio.android.vo.ALiyunInfoVo;
import cn.ixnevio.android.vo.FileEntityVo;
import cn.ixnevio.android.vo.UserSpacesVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YunParser extends BaseDataParser {
	
	/**得到云bucket信息*/
	public ALiyunInfoVo getAiliYunInfo(String ucid, String cuid){
		// Stays null unless the reply code is 60200 and all five keys are read, so callers get
		// either a complete ALiyunInfoVo or null.
		ALiyunInfoVo aliYunInfoVo = null;
		YunRequest request = new YunRequest();
		String accessId = null;
        String accessKey = null;
        String end_point =null;

        String bucket = null;
        String user_url = null;
		try {
			String res = request.getAiliYunInfo(ucid, cuid);
			
			JSONObject jsonObj = new JSONObject(res);
			int code = jsonObj.getInt("code");
			// Any other code skips the data block entirely and leaves the result null without
			// printing anything.
			if(60200 == code){
				JSONObject data1 = jsonObj.getJSONObject("data");
				accessId = data1.getString("accessId");
				accessKey = data1.getString("accessKey");
				// The reply key is end_point with an underscore, unlike the camel-case accessId
				// and accessKey read just above.
				end_point = data1.getString("end_point");
				bucket = data1.getString("bucket");
				user_url = data1.getString("user_url");
				aliYunInfoVo = new ALiyunInfoVo(accessId, accessKey, end_point, bucket, user_url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aliYunInfoVo;
	}
	
	/**
	 * 获取当前目录下的文件
	 * @return
	 */
	public List<FileEntityVo> getFilesList(String ucid, String cus_cu_id, String files_org_owner, String files_owner, String directory){
		// Null means no usable list: a wrong code, an empty data array, or an exception before the
		// loop; a non-null list may still be empty.
		List<FileEntityVo> entityVos = null;
		FileEntityVo  entityVo = null;
		
		YunRequest request = new YunRequest();
		try {
			String res = request.getFilesList(ucid, cus_cu_id, files_org_owner, files_owner, directory);
			
			JSONObject jsonObject = new JSONObject(res);
			int code = jsonObject.getInt("code");
			if(60200 == code){
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				int len = jsonArray.length();
				// An empty data array falls through to the final null, the same result a failed
				// request gives.
				if(len > 0){
					entityVos = new ArrayList<FileEntityVo>();
					for(int i = 0; i < len; i++){
						// Each item has its own try, so an entry missing any of the fifteen keys
						// is printed and skipped while the rest are still collected; with three
						// items and the second lacking entity_hash, the list holds two.
						try {
							JSONObject dataObj = jsonArray.getJSONObject(i);
							String lid = dataObj.getString("lid");
							String mapping_id = dataObj.getString("mapping_id");
							String file_name = dataObj.getString("file_name");
							String file_type = dataObj.getString("file_type");
							String file_owner = dataObj.getString("file_owner");
							String file_comp_owner = dataObj.getString("file_comp_owner");
							String file_parent_id = dataObj.getString("file_parent_id");
							String file_org_owner = dataObj.getString("file_org_owner");
							String file_date = dataObj.getString("file_date");
							String eid = dataObj.getString("eid");
							String entity_url = dataObj.getString("entity_url");
							String entity_name = dataObj.getString("entity_name");
							String entity_size = dataObj.getString("entity_size");
							String entity_hash = dataObj.getString("entity_hash");
							String entity_type = dataObj.getString("entity_type");
						
							entityVo = new FileEntityVo(lid, mapping_id, file_name, file_type, file_owner,
									file_comp_owner, file_parent_id, file_org_owner, file_date, eid, entity_url,
									entity_name, entity_size, entity_hash, entity_type);
						
							entityVos.add(entityVo);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					// Returned even if every item failed, which gives an empty list rather than
					// null.
					return entityVos;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取当前目录下 文件夹(只包装id,fileName)
	 * @param ucid
	 * @param cus_cu_id
	 * @param files_org_owner
	 * @param files_owner
	 * @param directory
	 * @return
	 */
	public List<FileEntityVo> getDirectory(String ucid, String cus_cu_id, String files_org_owner, String files_owner, String directory){
		// Follows the getFilesList flow: null on a wrong code, an empty array or an outer
		// exception, while a per-item failure skips just that entry.
		List<FileEntityVo> entityVos = null;
		FileEntityVo  entityVo = null;
		
		YunRequest request = new YunRequest();
		try {
			String res = request.getDirectory(ucid, cus_cu_id, files_org_owner, files_owner, directory);
			
			JSONObject jsonObject = new JSONObject(res);
			int code = jsonObject.getInt("code");
			if(60200 == code){
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				int len = jsonArray.length();
				if(len > 0){
					entityVos = new ArrayList<FileEntityVo>();
					for(int i = 0; i < len; i++){
						try {
							JSONObject dataObj = jsonArray.getJSONObject(i);
							// Reads id instead of the lid and mapping_id used by getFilesList, and
							// no entity fields, so the seven-argument FileEntityVo constructor is
							// used.
							String id = dataObj.getString("id");
							String file_name = dataObj.getString("file_name");
							String file_type = dataObj.getString("file_type");
							String file_owner = dataObj.getString("file_owner");
							String file_comp_owner = dataObj.getString("file_comp_owner");
							String file_parent_id = dataObj.getString("file_parent_id");
							String file_org_owner = dataObj.getString("file_org_owner");
							entityVo = new FileEntityVo(id, file_name, file_type, file_owner, file_comp_owner, file_parent_id, file_org_owner);
							
							entityVos.add(entityVo);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
					return entityVos;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取云盘空间
	 * @return
	 */
	public UserSpacesVo getUserSapces(String ucid, String cus_cu_id, String files_org_owner, String files_owner){
		UserSpacesVo userSpacesVo = null;
		YunRequest request = new YunRequest();
		try {
			String res = request.getUsersSpace(ucid, cus_cu_id, files_org_owner, files_owner);
			
			JSONObject jsonObject = new JSONObject(res);
			int code = jsonObject.getInt("code");
			if(60200 == code){
				JSONObject jsonObj = jsonObject.getJSONObject("data");
				// The three sizes are read with getLong, so values beyond the int range still fit;
				// each is taken as sent, one field apiece.
				long total = jsonObj.getLong("total");
				long used = jsonObj.getLong("used");
				long left = jsonObj.getLong("left");
				
				userSpacesVo = new UserSpacesVo(total, used, left);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userSpacesVo;
	}
	
	public Boolean putFiles(String ucid, String cus_cu_id, String files_org_owner, String directory, 
			String files_owner, String flie_names, String file_size, String file_types,
			String files_user_name, String files_user_type) throws Exception{
		YunRequest request = new YunRequest();
		
		try {
			String str = request.putFiles(ucid, cus_cu_id, files_org_owner, directory, 
					files_owner, flie_names, file_size, file_types, files_user_name, files_user_type);
			
			JSONObject jsonObject = new JSONObject(str);
			int code = jsonObject.getInt("code");
			// Only 60201 counts as success for this call; a 60200 reply returns false.
			if(60201 == code){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 删除文件
	 * @param ucid
	 * @param cus_cu_id
	 * @param fileids
	 * @param directoryids
	 * @return
	 */
	public Boolean deleteFile(String ucid,String cus_cu_id, String fileids, String directoryids){
		// fileids and directoryids are passed to YunRequest unchanged; the parser only checks for
		// code 60200.
		YunRequest request = new YunRequest();
		
		try {
			String str = request.deleteFile(ucid, cus_cu_id, fileids, directoryids);
			
			JSONObject jsonObject = new JSONObject(str);
			int code = jsonObject.getInt("code");
			if(60200 == code){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns true only for code 60200; any other code, unparsable text or a missing code key
	 * gives false.
	 */
	public Boolean renameFile(String ucid, String cus_cu_id, String file_id, String file_name){
		YunRequest request = new YunRequest();
		try {
			String str = request.renameFile(ucid, cus_cu_id, file_id, file_name);
			
			JSONObject jsonObject = new JSONObject(str);
			int code = jsonObject.getInt("code");
			if(60200 == code){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 移动文件
	 * @param ucid
	 * @param cus_cu_id
	 * @param file_id
	 * @param target
	 * @return
	 */
	public Boolean moveFiles(String ucid,String cus_cu_id, String file_id, String target){
		// Sends one move call and returns true only when the reply code is 60200.
		YunRequest request = new YunRequest();
		try {
			String str = request.moveFiles(ucid, cus_cu_id, file_id, target);
			
			JSONObject jsonObject = new JSONObject(str);
			int code = jsonObject.getInt("code");
			if(60200 == code){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Identical to moveFiles apart from the YunRequest call, so both report success only on code
	 * 60200.
	 */
	public Boolean copyFiles(String ucid,String cus_cu_id, String file_id, String target){
		YunRequest request = new YunRequest();
		try {
			String str = request.copyFiles(ucid, cus_cu_id, file_id, target);
			
			JSONObject jsonObject = new JSONObject(str);
			int code = jsonObject.getInt("code");
			if(60200 == code){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Like putFiles, a created directory is reported by code 60201; isCreated starts false and is
	 * returned only on the failure path.
	 */
	public Boolean createDirectory(String ucid,String cus_cu_id, String files_org_owner, String directory, String files_owner, String files_user_name){
		Boolean isCreated = false;
		YunRequest request = new YunRequest();
		try {
			String str = request.createDirectory(ucid, cus_cu_id, files_org_owner, directory, files_owner, files_user_name);
			
			JSONObject jsonObject = new JSONObject(str);
			int code = jsonObject.getInt("code");
			if(60201 == code){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isCreated;
	}
	
	/**
	 * Returns true when the server answers 60200 for the given user, owner and directory; every
	 * other outcome, including a failed request, gives false.
	 */
	public Boolean isExist(String files_user_name, String files_user_type,
			String files_owner, String directory, String files_org_owner){
		Boolean isCreated = false;
		YunRequest request = new YunRequest();
		try {
			String str = request.isExist(files_user_name, files_user_type, files_owner, directory, files_org_owner);
			
			JSONObject jsonObject = new JSONObject(str);
			int code = jsonObject.getInt("code");
			if(60200 == code){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isCreated;
	}
	
	/**
	 * Returns the reply's errMsg text, not a boolean, and only when the code is 60200; otherwise
	 * it returns null, so callers must handle a null string.
	 */
	public String isAdmin(String ucid, String cus_cu_id){
		YunRequest request = new YunRequest();
		String code = null;
		try {
			String string = request.isAdmin(ucid, cus_cu_id);
			JSONObject jsonObj = new JSONObject(string);
			int c = jsonObj.getInt("code");
			if(60200 == c){
				// getString throws if errMsg is absent; the exception is caught below and code
				// stays null.
				code = jsonObj.getString("errMsg");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}
	
}
