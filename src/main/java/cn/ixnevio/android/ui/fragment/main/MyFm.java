/*
 * Runs the "me" tab: it shows the cached user's name with departments, avatar and company, and it
 * routes taps to settings, profile, cloud files or an avatar change. An avatar change gets a
 * bitmap from the camera or a cropped album pick, shows it at once and starts UploadImgAsync. That
 * task saves the bitmap to a file and uploads it. On a server path it chains to UpdateAvtAsync,
 * which records the new avatar URL and rewrites the cached user. The loadDlg field is shared by
 * the two tasks. The upload task opens it, and whichever task ends the chain dismisses it.
 */
package cn.ixnevio.android.ui.fragment.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.handler.parser.LoginParser;
import cn.ixnevio.android.handler.parser.UploadParser;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.activity.LoginActivity;
import cn.ixnevio.android.ui.activity.SettingActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.CircularImage;
import cn.ixnevio.android.utils.FileUtils;
import cn.ixnevio.android.utils.ImageUtils;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.DepartmentVo;
import cn.ixnevio.android.vo.UserVo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

/**
 * 我 模块
 */
public class MyFm extends BaseAbsFragment {

	public static final String TAG = "MyFm";
	/**
	 * Request codes let onActivityResult tell the settings result apart from the two picture
	 * results.
	 */
	public static final int REQUEST_CODE_SETTING = 12123;

	public static final int TAKE_BIG_PICTURE = 1231;
	public static final int CHOOSE_SMALL_PICTURE = 1232;
	public static final int CHOOSE_SMALL_PICTURE_OTHER = 1234;

	private View setting_lay, personal_lay, lay_wdyp;// 设置，个人信息和我的云盘
	private TextView presonal_name, personal_comp; // 个人姓名和公司名称
	private CircularImage personal_avt; // 个人头像
	private DBuserDao userDao = null;
	private PreferencesUtil pref = null;
	private UserVo user = null;
	private ImageLoader imgLoader = null;
	private DisplayImageOptions options;

	/**
	 * Shared between UploadImgAsync and UpdateAvtAsync, so the dialog opened for the upload stays
	 * up until the avatar update finishes.
	 */
	private Dialog loadDlg;

	@Override
	public int getLayoutId() {

		return R.layout.fm_main_my;
	}

	@Override
	public void initView(View v) {

		presonal_name = (TextView) v.findViewById(R.id.presonal_name);
		personal_comp = (TextView) v.findViewById(R.id.presonal_company);
		setting_lay = v.findViewById(R.id.setting_lay);
		personal_lay = v.findViewById(R.id.personal_lay);
		personal_avt = (CircularImage) v.findViewById(R.id.personal_avt);
		lay_wdyp = v.findViewById(R.id.lay_wdyp);
	}

	@Override
	public void initData() {

		super.initData();
		pref = new PreferencesUtil(mContext);
		imgLoader = BuApplication.getInstance().getImgageLoad();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.showImageOnLoading(R.drawable.personal_default)
				.showImageOnFail(R.drawable.personal_default)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		userDao = new DBuserDao(mActivity);
		// The local user record is keyed by customer id and user id joined with an underscore, for
		// example "c1" and "u7" give "c1_u7". If no record exists, the name, avatar and company
		// views are left as the layout has them.
		user = userDao
				.getUserVoByID(pref.getString("cus_user_id") + "_" + pref.getString("user_id"));
		if (user != null) {

			String text = user.getName();
			List<DepartmentVo> list = user.getDepartments();
			// Departments are appended in brackets and separated by commas. A user "N" in
			// departments "D1" and "D2" shows "N(D1,D2)"; with no departments only the name shows.
			if (list != null && list.size() > 0) {
				text = text + "(";
				for (int i = 0; i < list.size(); i++) {
					text = text + list.get(i).getName();
					if (i != list.size() - 1) {
						text = text + ",";
					}
				}
				text += ")";
			}

			presonal_name.setText(text);
			if (StringUtils.isEmpety(user.getAvatar())) {
				// 显示默认头像
				personal_avt.setImageResource(R.drawable.personal_default);
			} else {

				imgLoader.displayImage(user.getAvatar(), personal_avt, options);
			}

			// The company name is stored under a preference key equal to the customer id's value,
			// not a fixed key. An empty value falls back to the default label.
			String comp = pref.getString(pref.getString("cus_user_id"));
			if (StringUtils.isEmpety(comp)) {

				comp = "示例应用";
			}

			personal_comp.setText(getResources().getString(
					R.string.my_personal_comp, comp));
		}
		lay_wdyp.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {

		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {

		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void initEvents() {

		super.initEvents();
		// The fragment itself is registered as listener for all four views.
		setting_lay.setOnClickListener(this);
		personal_lay.setOnClickListener(this);
		personal_avt.setOnClickListener(this);
		lay_wdyp.setOnClickListener(this);

	}

	@Override
	public void handlerViewOnClick(View v) {

		super.handlerViewOnClick(v);

		// The default target is CommonsActivity. The settings and album branches replace it with
		// their own intent.
		Intent intent = new Intent(mActivity, CommonsActivity.class);
		Bundle bu = new Bundle();
		if (v.getId() == setting_lay.getId()) {

			// 设置界面
			intent = new Intent(mActivity, SettingActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SETTING);

		} else if (v.getId() == personal_lay.getId()) {

			bu.putString("tag", "MyPersonalFm");
			intent.putExtras(bu);
			startActivity(intent);
		} else if (v.getId() == personal_avt.getId()) {
			// An empty upload directory is taken to mean there is no external storage, so the
			// picture chooser is not shown.
			String dir = FileUtils.getImgUploadPath();

			if (StringUtils.isEmpety(dir)) {

				showToast("没有sdcard，无法获取照片");
			} else {
				BuAlertDialog.builder(mActivity, MyFm.this).show();
			}

		} else if (v.getId() == R.id.pic_cmarea) {

			// 拍照
			Intent intent1 = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// No output file is given, so the camera returns its picture as the "data" extra that
			// onActivityResult reads.
			startActivityForResult(intent1, TAKE_BIG_PICTURE);

		} else if (v.getId() == R.id.pic_album) {

			// From API 19 the picker uses ACTION_PICK, and older versions use ACTION_GET_CONTENT.
			if (Build.VERSION.SDK_INT >= 19) {
				intent = new Intent(Intent.ACTION_PICK);
			} else {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
			}

			intent.setType("image/*");
			// Asks for a square 200 by 200 crop returned inline, which onActivityResult reads from
			// the "data" extra.
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 2);
			intent.putExtra("aspectY", 2);
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, CHOOSE_SMALL_PICTURE);
		} else if (v.getId() == R.id.lay_wdyp) {
			// 我的云盘
			bu.putString("tag", "YunPanFm");
			bu.putString("title", "我的云盘");
			bu.putString("type", "user");
			bu.putString("filesowner ", pref.getString("user_id"));
			intent.putExtras(bu);
			startActivity(intent);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Settings returning OK closes the host activity. The login result code opens the login
		// screen first and then closes it.
		if (requestCode == REQUEST_CODE_SETTING
				&& resultCode == Activity.RESULT_OK) {

			mActivity.finish();
		} else if (requestCode == REQUEST_CODE_SETTING
				&& resultCode == SettingActivity.RESULT_CODE_TO_LOGIN) {

			startActivity(new Intent(mActivity, LoginActivity.class));
			mActivity.finish();
		} else if (requestCode == CHOOSE_SMALL_PICTURE
				&& resultCode == Activity.RESULT_OK) {

			// A null result intent means nothing is shown or uploaded.
			if (data != null) {
				Bitmap bitmap = data.getParcelableExtra("data");
				personal_avt.setImageBitmap(bitmap);
				// 上传图片到服务器
				String fileName = System.currentTimeMillis() + ".jpg";
				String filePath = FileUtils.getImgUploadPath() + File.separator
						+ System.currentTimeMillis() + ".jpg";
				new UploadImgAsync(fileName, filePath).execute(bitmap);
			}
		} else if (requestCode == TAKE_BIG_PICTURE
				&& resultCode == Activity.RESULT_OK) {

			if (data != null) {
				Bitmap photo = data.getParcelableExtra("data");
				personal_avt.setImageBitmap(photo);
				String fileName = System.currentTimeMillis() + ".jpg";
				String filePath = FileUtils.getImgUploadPath() + File.separator
						+ System.currentTimeMillis() + ".jpg";
				new UploadImgAsync(fileName, filePath).execute(photo);
			}
		}
	}

	/**
	 * 上传头像到服务器
	 */
	class UploadImgAsync extends AsyncTask<Bitmap, Void, String> {

		private String fileName = "";
		private String filePath = "";

		/**
		 * The name is the one sent to the server, while the path is where the bitmap is written
		 * locally before upload.
		 */
		UploadImgAsync(String fileName, String filePath) {

			this.fileName = fileName;
			this.filePath = filePath;
		}

		@Override
		protected void onPreExecute() {

			loadDlg = BuAlertDialog.builder(mActivity, "正在上传头像");
			loadDlg.show();
		}

		@Override
		protected String doInBackground(Bitmap... params) {

			// The bitmap is written to disk first because the upload sends a File, not the
			// in-memory image.
			ImageUtils.saveFileFromBytes(ImageUtils.Bitmap2Bytes(params[0]),
					filePath);
			UploadParser parser = new UploadParser();
			parser.setHandler(mHandler);
			parser.setExceptionListener(MyFm.this);
			String path = parser.uploadPic2server(
					pref.getString("cus_user_id"), fileName, new File(filePath));
			return path;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// On an empty result the dialog is dismissed here. Otherwise it stays open and
			// UpdateAvtAsync dismisses it when the update finishes.
			if (StringUtils.isEmpety(result)) {

				showToast("上传头像失败");
				if (loadDlg != null && loadDlg.isShowing()) {
					loadDlg.dismiss();
				}
			} else {

				new UpdateAvtAsync(result).execute();
			}
		}
	}

	/**
	 * 修改头像
	 */
	class UpdateAvtAsync extends AsyncTask<String, Void, Boolean> {

		private String avt_url;

		UpdateAvtAsync(String avt_url) {
			this.avt_url = avt_url;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			LoginParser parser = new LoginParser();
			parser.setHandler(mHandler);
			parser.setExceptionListener(MyFm.this);
			// Sends the server path returned by the upload as the user's new avatar URL.
			return parser.updateAvt(pref.getString("cus_user_id"),
					pref.getString("user_id"), avt_url);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// The dialog is dismissed whether the update succeeded or failed.
			if (loadDlg != null && loadDlg.isShowing()) {
				loadDlg.dismiss();
			}
			// On success, the cached user, if there is one, is rewritten so that the next initData
			// shows the new avatar.
			if (result) {

				showToast("修改头像成功");
				if (user != null) {
					user.setAvatar(avt_url);
					userDao.instertUserVo(user);
				}
			}
		}
	}
}
