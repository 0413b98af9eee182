/*
 * Groups the app's fixed values into nested classes: company codes, storage network limits, task
 * change codes, storage paths, chat message keys, preference keys and server URLs. Most members
 * are compile-time constants; the paths in Default are built from the external storage directory
 * when that class is first loaded. Several URL strings are format patterns or prefixes that
 * callers must complete before use.
 */
package cn.ixnevio.android.conf;

import android.os.Environment;

import java.io.File;

public class Constant {

	public static final class CrmTY{
		/**
		 * Kept as strings, so the leading zero in COMP_CODE is preserved.
		 */
		public static final String COMP_CODE="035670";
		public static final String DEPT_CODE="1011";
	}
	
	public static final class ALiYunConfig {
		/**
		 * Both timeouts come to 15000 milliseconds.
		 */
		public static final int CONN_TIME_OUT = 15 * 1000;
		public static final int SOCKET_TIME_OUT = 15 * 1000;
		public static final int MAX_COUNT_REQUEST = 5;
		public static final int MAX_COUNT_ERROR_RETRY = 2;
	}

	/**
	 * Change codes are meaningful only within their own class: 2 means delete here but update in
	 * UploadChangedType and DownloadChangedType, so a value must be read with the class that
	 * produced it.
	 */
	public static final class TransCompChangedType {
		public static final int CHANGE_TYPE_ADD = 1;// 增加任务
		public static final int CHANGE_TYPE_DEL = 2;// 删除任务
		public static final int CHANGE_TYPE_CLEAR = 3;// 清空任务
	}

	public static final class UploadChangedType {
		public static final int CHANGE_TYPE_ADD = 1;// 增加任务
		public static final int CHANGE_TYPE_UPDATE = 2;// 修改任务
		public static final int CHANGE_TYPE_COMP = 3;// 完成任务
		public static final int CHANGE_TYPE_DEl = 4;// 删除任务
	}

	public static final class DownloadChangedType {
		public static final int CHANGE_TYPE_ADD = 1;// 增加任务
		public static final int CHANGE_TYPE_UPDATE = 2;// 修改任务
		public static final int CHANGE_TYPE_COMP = 3;// 完成任务
		public static final int CHANGE_TYPE_DEl = 4;// 删除任务
	}

	public static final class AlarmConfig {
		public static final int ALARM_REQ_CODE = 1;
		/**
		 * 5 * 60 * 1000 gives 300000 milliseconds, stored as a long.
		 */
		public static final long ALARM_REPEAT_TIME = 5 * 60 * 1000;// 上传定位频率
																	// 5分钟
	}

	public static final class Default {
		public static final int MAX_RECORD_TIME = 10;// 视频录制最大时长
		public static final int DEFAULT_IMGS_SWITCH_ACTIVITY = 3 * 1000;// 欢迎页面默认图片切换时间
																		// 默认3秒
		private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;// 根目录
		public static final String ROOT_DIR = ROOT + "DataX/";
		public static final String CACHE_DIR = ROOT_DIR + "cache/"; // 缓存主目录
		public static final String IMAGE_CACHE_DIR = CACHE_DIR + "img/"; // 图片缓存目录
		/**
		 * A file count, not a size: BuApplication passes it as the file limit of the image disc
		 * cache.
		 */
		public static final int DEFALT_IMG_CACHE_MAX_SIZE = 40;// 默认图片缓存个数
		public static final String UPLOAD_DIR = ROOT_DIR + "upload/"; // 上传文件主目录
		public static final String DOWN_DIR = ROOT_DIR + "download/";// 下载文件主目录
		public static final String IMG_UPLOAD_DIR = UPLOAD_DIR + "img/";// 图片上传主目录
		public static final String VIDEO_DIR = ROOT_DIR + "video/";
		public static final String LOG_DIR = ROOT_DIR + "log/";// 日志文件主目录
		public static final String CRASH_DIR = ROOT_DIR + "crash/";// 缓存错误日志主目录
		public static final int UPLOAD_TASK_SIZE = 2;// 默认上传任务个数
		public static final int DOWNLOAD_TASK_SIZE = 2; // 默认下载任务个数
	}

	public static final class HXMsg {
		public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
		public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
		public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
		public static final String CHAT_ROBOT = "item_robots";
		public static final String GROUP_USERNAME = "item_groups";
		public static final String CHAT_ROOM = "item_chatroom";
		public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
		public static final String ACCOUNT_REMOVED = "account_removed";
	}

	/**
	 * Keys into the preference store; changing a value leaves data saved under the old key
	 * unreachable.
	 */
	public static final class Preference {
		public static final String CUS_USER_ID = "cus_user_id";
		public static final String CUS_NAME = "cus_name";
		public static final String KEY_TOP = "_1";// "操作_置顶"
		public static final String KEY_SLIENT = "_3";// 操作_消息免打扰
		public static final String ACC_NAME = "acc_name";
		public static final String HX_USERNAME = "hx_username";
		public static final String HX_PASSWORD = "hx_password";
		public static final String MOBILE = "mobile";
		public static final String PASSWORD = "password";
		public static final String OPEN_ID = "open_id";
		public static final String USER_ID = "user_id";
		public static final String KEY_SETING_VIBRATE = "key_seting_vibrate";// 存储字段名称_设置震动提醒
		public static final String KEY_SETING_SOUND = "key_seting_sound";// 存储字段名称_设置声音提醒
		public static final String KEY_SETING_NOTIFICATION = "key_seting_notification";// 存储字段名称：通知栏新消息提示
		public static final String KEY_SETING_MSGSPEAKER = "key_seting_msgspeaker";// 存储字段名称：扬声器播放语音
		
		/**
		 * These are the keys under which storage access settings are saved, not the settings
		 * themselves.
		 */
		public static final String ALI_ACCESSID="accessId";
		public static final String ALI_ACCESSKEY="accessKey";
		public static final String ALI_BUCKET="bucket";
		public static final String ALI_END_POINT="end_point";
		public static final String ALI_USER_URL="user_url";
		
		public static final String KEY_NEW_VERSION="key_new_version";//是否有新版本的标志位
		public static final String KEY_SYNC_CONTACT="key_sync_contact";//是否同步过通讯录
		public static final String KEY_SEND_PERMISSION="send_permission";
	}

	public static final class Url {
		/**
		 * The hosts are private and reach callers only through the public URLs built from them
		 * below.
		 */
		private final static String HOST="http://uc.vendor.example";
		private final static String HOST2="http://api.vendor.example";
		private final static String HOST3="http://vote.vendor.example";
		private final static String HOST4="http://send.vendor.example";
		private final static String HOST5="http://task.vendor.example";
		private final static String HOST6="http://yun.vendor.example";
		public final static String SEND_SYS_NOTICE=HOST4+"/UserInterface/SendSysNotice";
		public final static String UPLOAD_URL=HOST3+"/push/fileup-upFile";
		/**
		 * ROOT and ROOT2 are bases; each service URL below is a base plus a path, so LOGIN, for
		 * example, is ROOT plus "/user/login" with its fixed query.
		 */
		private final static String ROOT = HOST+"/ucapi/v1.0";
		public final static String ROOT2 = HOST6+"/php/interface";
		public final static String TOKEN = "YOUR_API_TOKEN";

		public final static String ADD_CRMTY_NO = ROOT + "/user/appuser";
		public final static String ADD_FEEDBACK = ROOT + "/sys/feedback";
		/**
		 * Patterns containing %s must go through String.format with one argument per placeholder,
		 * in order: GET_PERMISSION takes the cuid, and GET_BLACKLIST takes a path value and then
		 * the cuid.
		 */
		public final static String GET_PERMISSION = ROOT + "/permission/rule?cuid=%s&token=YOUR_API_TOKEN";
		public final static String GET_BLACKLIST = ROOT + "/permission/blacklist/%s?cuid=%s&token=YOUR_API_TOKEN";

		/**
		 * These end in "cuid=" or "&", so the caller appends the value or further parameters by
		 * concatenation rather than by formatting.
		 */
		public final static String GETALLDEPARTMENT = ROOT +"/department?token=YOUR_API_TOKEN&cuid=";
		public final static String GETALLUSER="http://uc.vendor.example/ucapi/v1.0/department/user/list?token=YOUR_API_TOKEN&";
		public final static String GETVCODE = ROOT + "/token/phonemsg?token=YOUR_API_TOKEN";
		public final static String GET_PHONE_CODE = ROOT + "/user/appphonecode";
		public final static String GET_COMPAY = "http://api.vendor.example/api/users/";// 获取公司信息
		public final static String GET_CUID = "http://api.vendor.example/api/c_users";
		public final static String LOGIN = ROOT + "/user/login?token=YOUR_API_TOKEN&ease_api=1";

		/**
		 * getFilesList and getDirectory take six arguments in order: ucid, cuid, identifier,
		 * filesorgowner, filesowner and directory; values are inserted exactly as given, so
		 * anything that needs URL encoding must be encoded first.
		 */
		public final static String getFilesList = ROOT2+"/getFilesList.php?ucid=%s&cuid=%s&from=app&identifier=%s&filesorgowner=%s&filesowner=%s&directory=%s";
		public final static String getDirectory = ROOT2+"/getDirectory.php?ucid=%s&cuid=%s&from=app&identifier=%s&filesorgowner=%s&filesowner=%s&directory=%s";
		public final static String getAliYunInfo = ROOT2+"/getAliyunIdentifier.php?ucid=%s&cuid=%s&from=app&identifier=%s";
		public final static String getUsersSpace = ROOT2+"/getUsersSpace.php?ucid=%s&cuid=%s&from=app&identifier=%s&filesorgowner=%s&filesowner=%s";

		/**
		 * These carry no placeholders or query string, so any parameters come from the caller's
		 * request.
		 */
		public final static String putFiles = ROOT2+"/putFiles.php";
		public final static String copyFiles = ROOT2+"/copyFiles.php";
		public final static String createDirectory = ROOT2+"/createDirectory.php";
		public final static String deleteFile = ROOT2+"/deleteFile.php";
		/**
		 * isExist takes five arguments in an order that differs from the file list URLs:
		 * filesorgowner, directory, filesowner, fileusersname and fileuserstype.
		 */
		public final static String isExist = ROOT2+"/isExist.php?filesorgowner=%s&directory=%s&filesowner=%s&fileusersname=%s&fileuserstype=%s";
		public final static String moveFiles = ROOT2+"/moveFiles.php";
		public final static String renameFile = ROOT2+"/renameFile.php";
		public final static String search = ROOT2+"/searchFiles.php";
		public final static String isAdmin = ROOT2+"/isAdmin.php";

		public static final String GET_PRODUCTS = HOST2+"/api/userapp";
		public static final String PUSH_URL=HOST3+"/push";
		/**
		 * UPDATE_USER and GET_USER_BY_USERID end with a slash, so the caller appends the id or
		 * path.
		 */
		public static final String UPDATE_USER = ROOT+"/user/info/";// 修改特定员工信息
		public static final String GET_USER_BY_USERID = ROOT+"/user/";// 获取特定员工信息
        public static final String GETDEPARTMENT_BY_ID=ROOT+"/department/%s?token=YOUR_API_TOKEN&cuid=%s";
		public static final String GETALLUSER_CUID=ROOT+"/userlist?token=YOUR_API_TOKEN&";
		public static final String GETALLUSER_USERIDS=ROOT+"/userlist?token=YOUR_API_TOKEN&cuid=";
		/**
		 * IS_START_RECORD takes the cuid; SUBMIT_LOC takes the cuid and then the userid.
		 */
		public static final String IS_START_RECORD = HOST5+ "/sjxApp/interface/isUpAddress?cuid=%s";// 确定该公司是否开启了记录拜访轨迹功能
		public static final String SUBMIT_LOC =  HOST5+"/sjxApp/interface/upAddress?cuid=%s&userid=%s";// 地址信息录入接口
		public static final String GET_USER_POWER=HOST4+"/UserInterface/GetUserPower";
	}
}
