/*
 * Builds and sends the client's calls to one cloud-storage server. Read-only queries (file info,
 * listings, directories, space used, directory existence) go out as GET requests, with a query
 * string put together by String.format. Changes and checks (upload record, delete, rename, move,
 * copy, admin check, new directory) go out as POST requests through GetResResult.getResForPost.
 * Nearly every call carries the same base fields: ucid, cuid, an identifier computed by
 * StringUtils.getIdentifier from those two, and from=app. The methods keep no state and return the
 * String from HttpHelper.doGet or getResForPost, while any exception from encoding or sending
 * reaches the caller.
 */
package cn.ixnevio.android.handler.request;

import cn.ixnevio.android.net.BaseRequest;
import cn.ixnevio.android.net.GetResResult;
import cn.ixnevio.android.net.HttpHelper;
import cn.ixnevio.android.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YunRequest implements BaseRequest {
	
	/**
	 * There are no fields, so the constructor does nothing and every method works only from its
	 * own arguments.
	 */
	public YunRequest() {
	
	}
	
	/**
	 * Encodes one query-string value in UTF-8 form encoding, so a space becomes '+' and a '&' or
	 * '=' inside a value becomes %26 or %3D instead of splitting the parameter. UTF-8 is always
	 * available, so the checked exception is not thrown in practice. A null argument comes back as
	 * null, and String.format then writes the letters null into the URL rather than throwing.
	 */
	private static String enc(String value) throws UnsupportedEncodingException {
		return value == null ? null : URLEncoder.encode(value, "UTF-8");
	}
	
	//初始化网盘相关文件信息
	public String getAiliYunInfo(String ucid, String cuid) throws Exception {
		// The identifier is computed from the raw ucid and cuid and then encoded like the other
		// values. The %s slots are filled by position, so reordering the arguments would put
		// values under the wrong keys.
		String url = String.format("http://testyun.example/php/interface/getAliyunIdentifier.php?ucid=%s&cuid=%s&from=app&identifier=%s",
				enc(ucid), enc(cuid), enc(StringUtils.getIdentifier(ucid, cuid)));
		return HttpHelper.doGet(url);
	}	
	
	//获取已上传文件目录
	public String getFilesList(String ucid, String cuid, String filesorgowner, String filesowner, String directory) throws Exception {
		// Same GET pattern with the owner pair and directory added. The directory is encoded
		// whole, so a path such as a/b is sent as a%2Fb.
		String url = String.format("http://testyun.example/php/interface/getFilesList.php?ucid=%s&cuid=%s&from=app&identifier=%s&filesorgowner=%s&filesowner=%s&directory=%s",
				enc(ucid), enc(cuid), enc(StringUtils.getIdentifier(ucid, cuid)), enc(filesorgowner), enc(filesowner), enc(directory));
		return HttpHelper.doGet(url);
	}	
	
	//获取所有目录信息
	public String getDirectory(String ucid, String cuid, String filesorgowner, String filesowner, String directory) throws Exception {
		// Takes exactly the same parameters and query layout as getFilesList; only the server
		// script differs.
		String url = String.format("http://testyun.example/php/interface/getDirectory.php?ucid=%s&cuid=%s&from=app&identifier=%s&filesorgowner=%s&filesowner=%s&directory=%s",
				enc(ucid), enc(cuid), enc(StringUtils.getIdentifier(ucid, cuid)), enc(filesorgowner), enc(filesowner), enc(directory));
		return HttpHelper.doGet(url);
	}	
	
	//获取网盘使用情况
	public String getUsersSpace(String ucid, String cuid, String filesorgowner, String filesowner) throws Exception {
		// Leaves out directory, so space usage is asked for the owner pair alone.
		String url = String.format("http://testyun.example/php/interface/getUsersSpace.php?ucid=%s&cuid=%s&from=app&identifier=%s&filesorgowner=%s&filesowner=%s",
				enc(ucid), enc(cuid), enc(StringUtils.getIdentifier(ucid, cuid)), enc(filesorgowner), enc(filesowner));
		return HttpHelper.doGet(url);
	}	
	
	//写入用户文件
	public String putFiles(String ucid, String cuid, String filesorgowner, String directory, String filesowner,
			String filename, String filesize, String filetype, String fileusersname, String fileuserstype) throws Exception {
		// The POST body is an ordered list of two-entry maps, each with the field name under "key"
		// and its value under "value"; the list keeps the fields in the order they are added.
		// Unlike the GET methods, values go in raw, without enc.
		List<Map<String, String>> paramList = new ArrayList<Map<String, String>>();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "ucid");
		params.put("value", ucid);
		paramList.add(params);
		
		Map<String, String> params1 = new HashMap<String, String>();
		params1.put("key", "cuid");
		params1.put("value", cuid);
		paramList.add(params1);
		
		Map<String, String> params2 = new HashMap<String, String>();
		params2.put("key", "identifier");
		// The identifier is recomputed from ucid and cuid on every request instead of being passed
		// in, so it always matches the two ids sent with it.
		params2.put("value", StringUtils.getIdentifier(ucid, cuid));
		paramList.add(params2);
		
		Map<String, String> params3 = new HashMap<String, String>();
		params3.put("key", "from");
		params3.put("value", "app");
		paramList.add(params3);
		
		Map<String, String> params4 = new HashMap<String, String>();
		params4.put("key", "filesorgowner");
		params4.put("value", filesorgowner);
		paramList.add(params4);
		
		Map<String, String> params5 = new HashMap<String, String>();
		params5.put("key", "directory");
		params5.put("value", directory);
		paramList.add(params5);
		
		Map<String, String> params6 = new HashMap<String, String>();
		params6.put("key", "filesowner");
		params6.put("value", filesowner);
		paramList.add(params6);
		
		Map<String, String> params7 = new HashMap<String, String>();
		params7.put("key", "filename");
		params7.put("value", filename);
		paramList.add(params7);
		
		Map<String, String> params8 = new HashMap<String, String>();
		// filesize travels as a String and is not checked here, so any text the caller gives is
		// sent unchanged.
		params8.put("key", "filesize");
		params8.put("value", filesize);
		paramList.add(params8);
		
		Map<String, String> params9 = new HashMap<String, String>();
		params9.put("key", "filetype");
		params9.put("value", filetype);
		paramList.add(params9);
		
		Map<String, String> params10 = new HashMap<String, String>();
		params10.put("key", "fileusersname");
		params10.put("value", fileusersname);
		paramList.add(params10);
		
		Map<String, String> params11 = new HashMap<String, String>();
		params11.put("key", "fileuserstype");
		params11.put("value", fileuserstype);
		paramList.add(params11);
		
		// Nothing is validated before sending. A null argument is stored in its map as a null
		// value, and what is posted for it is up to getResForPost.
		return GetResResult.getResForPost("http://testyun.example/php/interface/putFiles.php", paramList);
		
	}
	
	//删除文件
	public String deleteFile(String ucid, String cuid, String fileids, String directoryids) throws Exception {
		// fileids and directoryids are sent under the singular keys fileid and directoryid.
		// Whatever list format the caller built inside each string passes through untouched.
		List<Map<String, String>> paramList = new ArrayList<Map<String, String>>();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "ucid");
		params.put("value", ucid);
		paramList.add(params);
		
		Map<String, String> params1 = new HashMap<String, String>();
		params1.put("key", "cuid");
		params1.put("value", cuid);
		paramList.add(params1);
		
		Map<String, String> params2 = new HashMap<String, String>();
		params2.put("key", "identifier");
		params2.put("value", StringUtils.getIdentifier(ucid, cuid));
		paramList.add(params2);
		
		Map<String, String> params3 = new HashMap<String, String>();
		params3.put("key", "from");
		params3.put("value", "app");
		paramList.add(params3);
		
		Map<String, String> params4 = new HashMap<String, String>();
		params4.put("key", "fileid");
		params4.put("value", fileids);
		paramList.add(params4);
		
		Map<String, String> params5 = new HashMap<String, String>();
		params5.put("key", "directoryid");
		params5.put("value", directoryids);
		paramList.add(params5);
		
		Map<String, String> params6 = new HashMap<String, String>();
		// source is fixed to "a" here and in moveFiles; the other POST methods don't send it.
		params6.put("key", "source");
		params6.put("value", "a");
		paramList.add(params6);
		
		return GetResResult.getResForPost("http://testyun.example/php/interface/deleteFile.php", paramList);
		
	}
	
	//重命名文件或目录
	public String renameFile(String ucid, String cuid, String fileid, String file_name) throws Exception {
		List<Map<String, String>> paramList = new ArrayList<Map<String, String>>();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "ucid");
		params.put("value", ucid);
		paramList.add(params);
		
		Map<String, String> params1 = new HashMap<String, String>();
		params1.put("key", "cuid");
		params1.put("value", cuid);
		paramList.add(params1);
		
		Map<String, String> params2 = new HashMap<String, String>();
		params2.put("key", "identifier");
		params2.put("value", StringUtils.getIdentifier(ucid, cuid));
		paramList.add(params2);
		
		Map<String, String> params3 = new HashMap<String, String>();
		params3.put("key", "from");
		params3.put("value", "app");
		paramList.add(params3);
		
		Map<String, String> params4 = new HashMap<String, String>();
		params4.put("key", "fileid");
		params4.put("value", fileid);
		paramList.add(params4);
		
		Map<String, String> params5 = new HashMap<String, String>();
		// The new name goes under the key file_name, written with an underscore unlike the other
		// field names.
		params5.put("key", "file_name");
		params5.put("value", file_name);
		paramList.add(params5);
		
		return GetResResult.getResForPost("http://testyun.example/php/interface/renameFile.php", paramList);
		
	}
	
	//移动文件
	public String moveFiles(String ucid, String cuid, String fileid, String targeted) throws Exception {
		List<Map<String, String>> paramList = new ArrayList<Map<String, String>>();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "ucid");
		params.put("value", ucid);
		paramList.add(params);
		
		Map<String, String> params1 = new HashMap<String, String>();
		params1.put("key", "cuid");
		params1.put("value", cuid);
		paramList.add(params1);
		
		Map<String, String> params2 = new HashMap<String, String>();
		params2.put("key", "identifier");
		params2.put("value", StringUtils.getIdentifier(ucid, cuid));
		paramList.add(params2);
		
		Map<String, String> params3 = new HashMap<String, String>();
		params3.put("key", "from");
		params3.put("value", "app");
		paramList.add(params3);
		
		Map<String, String> params4 = new HashMap<String, String>();
		params4.put("key", "fileid");
		params4.put("value", fileid);
		paramList.add(params4);
		
		Map<String, String> params5 = new HashMap<String, String>();
		// The destination argument named targeted is sent under the key targetid, while copyFiles
		// sends its same-named argument under the key targeted.
		params5.put("key", "targetid");
		params5.put("value", targeted);
		paramList.add(params5);
		
		Map<String, String> params6 = new HashMap<String, String>();
		params6.put("key", "source");
		params6.put("value", "a");
		paramList.add(params6);
		
		return GetResResult.getResForPost("http://testyun.example/php/interface/moveFiles.php", paramList);
		
	}
	
	//判断是否管理员
	public String isAdmin(String ucid, String cuid) throws Exception {
		List<Map<String, String>> paramList = new ArrayList<Map<String, String>>();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "ucid");
		params.put("value", ucid);
		paramList.add(params);
		
		Map<String, String> params1 = new HashMap<String, String>();
		params1.put("key", "cuid");
		params1.put("value", cuid);
		paramList.add(params1);
		
		Map<String, String> params2 = new HashMap<String, String>();
		params2.put("key", "identifier");
		params2.put("value", StringUtils.getIdentifier(ucid, cuid));
		paramList.add(params2);
		
		Map<String, String> params3 = new HashMap<String, String>();
		params3.put("key", "from");
		params3.put("value", "app");
		paramList.add(params3);
		
		Map<String, String> params4 = new HashMap<String, String>();
		params4.put("key", "userid");
		// userid is filled from ucid, so the admin check is always about the same account whose
		// ids are sent; this method can't ask about a different user.
		params4.put("value", ucid);
		paramList.add(params4);
		
		return GetResResult.getResForPost("http://testyun.example/php/interface/isAdmin.php", paramList);
		
	}
	
	//复制文件
	public String copyFiles(String ucid, String cuid, String fileid, String targeted) throws Exception {
		// Same fields as moveFiles except that no source field is added.
		List<Map<String, String>> paramList = new ArrayList<Map<String, String>>();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "ucid");
		params.put("value", ucid);
		paramList.add(params);
		
		Map<String, String> params1 = new HashMap<String, String>();
		params1.put("key", "cuid");
		params1.put("value", cuid);
		paramList.add(params1);
		
		Map<String, String> params2 = new HashMap<String, String>();
		params2.put("key", "identifier");
		params2.put("value", StringUtils.getIdentifier(ucid, cuid));
		paramList.add(params2);
		
		Map<String, String> params3 = new HashMap<String, String>();
		params3.put("key", "from");
		params3.put("value", "app");
		paramList.add(params3);
		
		Map<String, String> params4 = new HashMap<String, String>();
		params4.put("key", "fileid");
		params4.put("value", fileid);
		paramList.add(params4);
		
		Map<String, String> params5 = new HashMap<String, String>();
		params5.put("key", "targeted");
		params5.put("value", targeted);
		paramList.add(params5);
		
		return GetResResult.getResForPost("http://testyun.example/php/interface/copyFiles.php", paramList);
		
	}
	
	//创建目录
	public String createDirectory(String ucid, String cuid, String filesorgowner, String directory, String filesowner,
			String fileusersname) throws Exception {
		// Sends the same owner and directory fields as putFiles but no file name, size or type.
		// fileusersname is the only user field sent.
		List<Map<String, String>> paramList = new ArrayList<Map<String, String>>();

		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "ucid");
		params.put("value", ucid);
		paramList.add(params);
		
		Map<String, String> params1 = new HashMap<String, String>();
		params1.put("key", "cuid");
		params1.put("value", cuid);
		paramList.add(params1);
		
		Map<String, String> params2 = new HashMap<String, String>();
		params2.put("key", "identifier");
		params2.put("value", StringUtils.getIdentifier(ucid, cuid));
		paramList.add(params2);
		
		Map<String, String> params3 = new HashMap<String, String>();
		params3.put("key", "from");
		params3.put("value", "app");
		paramList.add(params3);
		
		Map<String, String> params4 = new HashMap<String, String>();
		params4.put("key", "filesorgowner");
		params4.put("value", filesorgowner);
		paramList.add(params4);
		
		Map<String, String> params5 = new HashMap<String, String>();
		params5.put("key", "directory");
		params5.put("value", directory);
		paramList.add(params5);
		
		Map<String, String> params6 = new HashMap<String, String>();
		params6.put("key", "filesowner");
		params6.put("value", filesowner);
		paramList.add(params6);
		
		Map<String, String> params7 = new HashMap<String, String>();
		params7.put("key", "fileusersname");
		params7.put("value", fileusersname);
		paramList.add(params7);
		
		return GetResResult.getResForPost("http://testyun.example/php/interface/createDirectory.php", paramList);
		
	}
	
	//检查目录是否存在
	public String isExist(String fileusersname, String fileuserstype, String filesowner, String directory, String filesorgowner) throws Exception {
		// Unlike every other call, this sends no ucid, cuid, identifier or from field. The query
		// order differs from the argument order, so each enc(...) must stay matched to its own %s
		// slot.
		String url = String.format("http://testyun.example/php/interface/isExist.php?filesorgowner=%s&directory=%s&filesowner=%s&fileusersname=%s&fileuserstype=%s",
				enc(filesorgowner), enc(directory), enc(filesowner), enc(fileusersname), enc(fileuserstype));
		return HttpHelper.doGet(url);
	}
}
