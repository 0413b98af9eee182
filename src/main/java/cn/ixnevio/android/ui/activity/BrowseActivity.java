/*
 * Shows a web page whose title and address come from intent extras, and exposes five JavaScript
 * bridge objects the page can call. Results come back through onActivityResult, the upload tasks
 * or the location listener. Each is delivered by loading a javascript: URL that calls the function
 * named in paramsJS[0], which must be set through setParamsJS before any reply. Uploads run on
 * background tasks behind a shared progress dialog. Stored locations are submitted in the
 * background and deleted after a successful submission.
 */
package cn.ixnevio.android.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.dao.DBLocDao;
import cn.ixnevio.android.handler.parser.LocationParser;
import cn.ixnevio.android.handler.parser.UploadParser;
import cn.ixnevio.android.ui.jsinterface.JSInterfaceAttach;
import cn.ixnevio.android.ui.jsinterface.JSInterfaceCamera;
import cn.ixnevio.android.ui.jsinterface.JSInterfaceEvent;
import cn.ixnevio.android.ui.jsinterface.JSInterfaceLoction;
import cn.ixnevio.android.ui.jsinterface.JSInterfaceScan;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.ui.widgets.TxWebView;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.LocVo;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class BrowseActivity extends BaseAbsActivity {

	public static final String TAG = "BrowseActivity";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_URL = "url";
	/**
	 * Local asset page loaded in place of any page that fails to load.
	 */
	private static final String ERR_URL = "file:///android_asset/html/shibai.html";

	private TitleBar mTitle;
	private TxWebView mWebView;

	private String url;
	private String title;
	// 加载对话框
	private Dialog loadDlg;
	/**
	 * Element 0 is the page callback name used for every reply to the page, so each reply goes to
	 * whichever callback was set last.
	 */
	private String[] paramsJS; // js参数

	// js接口
	private JSInterfaceScan jsInterfaceScan = null;
	private JSInterfaceCamera jsInterfaceCamera = null;
	private JSInterfaceAttach jsInterfaceAttach = null;
	private JSInterfaceEvent jsInterfaceEvent = null;
	private JSInterfaceLoction jsInterfaceLoc = null;

	private PreferencesUtil pref = null;
	// 是否监听js返回事件
	public boolean isBeginJsBackEvent = false;
       // 百度地图
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
       // 上传图片标记
	public String fileName;

	@Override
	public int getLayoutResID() {
		return R.layout.activity_browse;
	}

	@Override
	public void initView() {
		super.initView();
		mTitle = (TitleBar) findViewById(R.id.title_bar);
		mWebView = (TxWebView) findViewById(R.id.webView);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void initData() {
		super.initData();
		// Requires the launching intent to carry extras with the title and URL.
		Bundle bundle = getIntent().getExtras();
		// 标题
		title = bundle.getString(EXTRA_TITLE);
		// URL 地址
		url = bundle.getString(EXTRA_URL);
		// 初始化js接口对象
		jsInterfaceScan = new JSInterfaceScan(this, mHandler);
		jsInterfaceCamera = new JSInterfaceCamera(this, mHandler);
		jsInterfaceAttach = new JSInterfaceAttach(this, mHandler);
		jsInterfaceEvent = new JSInterfaceEvent(this, mHandler);
		jsInterfaceLoc = new JSInterfaceLoction(this, mHandler);
		// 添加js接口
		mWebView.addJavascriptInterface(jsInterfaceScan, "QM_APP_WEBVIEW_ENGINE_scan");
		mWebView.addJavascriptInterface(jsInterfaceCamera, "QM_APP_WEBVIEW_ENGINE_camera");
		mWebView.addJavascriptInterface(jsInterfaceAttach, "QM_APP_WEBVIEW_ENGINE_attach");
		mWebView.addJavascriptInterface(jsInterfaceEvent, "QM_APP_WEBVIEW_ENGINE_event");
		mWebView.addJavascriptInterface(jsInterfaceLoc, "QM_APP_WEBVIEW_ENGINE_loc");
		
		mTitle.showBack();
		mTitle.setBackTitle(title);
		// 返回箭头替换
		mTitle.setBackImg(R.drawable.ic_close);
		// 加载url
		mWebView.loadByUrl(url);
		// 首选项工具对象
		pref = new PreferencesUtil(this);

		// Only configures the client; locating begins when startLocation is called.
		initLocation();
		
	}
	
	/**
	 * 初始化位置
	 */
	private void initLocation(){
		// 百度地图
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setOpenGps(true);
		option.setScanSpan(30000);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
	}

	@Override
	public void initEvent() {
		super.initEvent();
		mWebView.setLoadListener(new TxWebView.WebLoadingListener() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any load error replaces the current page with ERR_URL.
				mWebView.loadByUrl(ERR_URL);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

			}

			@Override
			public void onPageFinished(WebView view, String url) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch requires RESULT_OK; cancelled results send nothing to the page.
		if (requestCode == JSInterfaceScan.REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
			// 扫描
			Bundle bundle = data.getExtras();
			// Scanned text and format go through jsString so quotes and percent signs survive,
			// giving a call like callback({"Result":"abc","Format":"..."}).
			mWebView.loadUrl("javascript:" + paramsJS[0] + "({\"Result\":" + jsString(bundle.getString("Result"))
					+ ",\"Format\":" + jsString(bundle.getString("Format")) + "})");
		} else if (requestCode == JSInterfaceCamera.REQUEST_CODE_SELECT_PICKTURE && resultCode == RESULT_OK) {
			// 选取图片
			Uri uri = data.getData();
			// Turns the picked content URI into a file path by querying the media DATA column and
			// reading the first row; getColumnIndexOrThrow throws if the column is missing.
			String[] proj = { MediaStore.Images.Media.DATA };

			@SuppressWarnings("deprecation")
			Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
			int actual_image_column_index = actualimagecursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			String img_path = actualimagecursor.getString(actual_image_column_index);
			// Started with no arguments; doInBackground ignores its Bitmap parameters and uploads
			// from the path.
			new UploadImgAsync(img_path).execute();
		} else if (requestCode == JSInterfaceCamera.REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
			// 拍摄照片
			new UploadImgAsync(fileName).execute();
		} else if (requestCode == JSInterfaceCamera.REQUEST_CODE_PIC_CAMERA && resultCode == RESULT_OK){
			// 摄像头
           String tempName = data.getExtras().getString("path");
           new UploadImgAsync(tempName).execute();
		} else if (requestCode == JSInterfaceAttach.REQUEST_CODE_ATTACH && resultCode == RESULT_OK){
			// 附件
           String tempName = data.getExtras().getString("path");
           new UploadFileAsync(tempName).execute();
		}
	}

	/**
	 * 上传图片异步任务
	 *
	 */
	class UploadImgAsync extends AsyncTask<Bitmap, Void, String>{

		private String fileName;
		private String filePath;
		
		UploadImgAsync(String filePath){
			// Uses the text after the last slash as the upload name, e.g. "/sdcard/DCIM/a.jpg"
			// gives "a.jpg"; with no slash lastIndexOf is -1 and the whole path is kept.
			this.fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
			this.filePath = filePath;
		}

		@Override
		protected void onPreExecute() {
			loadDlg = BuAlertDialog.builder(BrowseActivity.this, "正在上传");
			loadDlg.show();
		}

		@Override
		protected String doInBackground(Bitmap... params) {
			UploadParser parser = new UploadParser();
			// Parser errors travel through mHandler and onError, so they are handled on the main
			// thread by handleSubMessage.
			parser.setHandler(mHandler);
			parser.setExceptionListener(BrowseActivity.this);
			// The user id is read from preferences under "cus_user_id".
			return parser.uploadPic2server(pref.getString("cus_user_id"), fileName, new File(filePath));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loadDlg != null && loadDlg.isShowing()) {
				loadDlg.dismiss();
			}
			if(StringUtils.isEmpety(result)){
				showToast("上传失败");
			} else {
				mWebView.loadUrl("javascript:" + paramsJS[0] + "({\"Result\":\"" + result + "\"})");
			}
		}
	}
	
	/**
	 * 上传文件异步任务
	 *
	 */
	class UploadFileAsync extends AsyncTask<Void, Void, String>{

		private String fileName;
		private String filePath;
		
		UploadFileAsync(String filePath){
			this.fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
			this.filePath = filePath;
		}

		@Override
		protected void onPreExecute() {
			loadDlg = BuAlertDialog.builder(BrowseActivity.this, "正在上传");
			loadDlg.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			UploadParser parser = new UploadParser();
			parser.setHandler(mHandler);
			parser.setExceptionListener(BrowseActivity.this);
			return parser.uploadAttach2server(pref.getString("cus_user_id"), fileName, new File(filePath));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loadDlg != null && loadDlg.isShowing()) {
				loadDlg.dismiss();
			}
			if(StringUtils.isEmpety(result)){
				showToast("上传失败");
			} else {
				mWebView.loadUrl("javascript:" + paramsJS[0] + "({\"Result\":\"" + result + "\"})");
			}
		}
	}
	
	/**
	 * 返回键处理
	 */
	@Override
	public void onBackPressed() {
		// If the page has claimed the back key, only its callback runs; otherwise web history is
		// walked back before the activity closes.
		if (isBeginJsBackEvent) {
			mWebView.loadUrl("javascript:" + paramsJS[0] + "()");
		} else {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
		}
	}

	/**
	 * 文本写成 js 字符串：引号等按 JSON 转义，% 转义后 javascript: 地址解码时保持原样
	 */
	private static String jsString(String text) {
		// Gson makes a quoted JSON string with escapes, and % then becomes %25 so the URL decoding
		// puts it back, e.g. 50%off becomes "50%25off" in the URL and "50%off" in the page; null
		// gives null.
		return new Gson().toJson(text).replace("%", "%25");
	}

	public void setParamsJS(String[] paramsJS) {
		this.paramsJS = paramsJS;
	}

	/*******************百度地图接口********************************/

	public void startLocation() {
		// Does nothing if initLocation has not yet created the client.
		if (mLocClient != null) {
			mLocClient.start();
		}
	}

	/**
	 * 提交本地的位置
	 */
	public void submitLocations() {
		new SubmitAsync().execute();
	}

	/**
	 * 提交位置
	 * 
	 */
	class SubmitAsync extends AsyncTask<Void, Void, Boolean> {

		private String fid;
		private DBLocDao locDao = null;

		@Override
		protected void onPreExecute() {
			// The dao and fid are prepared on the main thread and then used by both later steps.
			locDao = new DBLocDao(BrowseActivity.this);
			fid = pref.getString("hx_username");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			LocationParser parser = new LocationParser();
			String cuid = pref.getString("cus_user_id");
			String userid = pref.getString("user_id");
			List<LocVo> list = locDao.getAllLocs(fid);
			return parser.submitLocations(list, cuid, userid);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result != null && result){
				// Deletes by the same fid that was used to read, so only the submitted user's rows
				// go.
				locDao.delLocAll(fid);
			}
		}
	}

	/**
	 * 监听函数，有新位置时停止定位，并将经纬度回传给页面
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored and locating keeps running.
			if (location == null)
				return;
			Log.d("map", "On location change received:" + location);
			Log.d("map", "addr:" + location.getAddrStr());
			if (location != null) {
				// Stopping after the first fix makes each startLocation call produce a single
				// reply.
				mLocClient.stop();// 定位到位置就关闭
				// Coordinates are sent as text with six decimals, e.g. a longitude of 116.4
				// becomes "116.400000", along with code "0".
				mWebView.loadUrl("javascript:" + paramsJS[0] + "({\"code\":\"0\",\"Longitude\":\""
						+ String.format("%.6f", location.getLongitude()) + "\",\"Latitude\":\""
						+ String.format("%.6f", location.getLatitude()) + "\"})");
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
