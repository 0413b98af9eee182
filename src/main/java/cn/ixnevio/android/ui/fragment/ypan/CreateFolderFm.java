/*
 * A screen that takes a folder name and asks the cloud-storage parser to create that folder. The
 * folder is placed under a given parent directory, owner type and owner id. The location comes
 * from the arguments and the two user ids come from preferences, all read in initData. The title
 * bar's confirm button validates the name and starts CreateAsync. On success the activity finishes
 * with RESULT_OK. MoveFileFm launches this screen under CreateFolderFm.TAG and reloads its listing
 * when that result arrives.
 */
package cn.ixnevio.android.ui.fragment.ypan;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.parser.YunParser;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.PreferencesUtil;

public class CreateFolderFm extends BaseAbsFragment {
	public static final String EXTRA_FILESORGOWNER = "filesorgowner";
	public static final String EXTRA_DIRECTORY = "directory";
	public static final String EXTRA_FILESOWNER = "filesowner";

	public static final String TAG = "CreateFolderFm";
	private TitleBar mTitleBar;
	private EditText text_folder;

	private PreferencesUtil pref = null;

	private Dialog loadDlg;

	/**
	 * handlerCreate sets fileusersname just before the task runs, and initData fills the other
	 * five.
	 */
	private String ucid, cuid, fileusersname, filesorgowner, directory, filesowner;

	/**
	 * MoveFileFm builds its launch bundle with these same EXTRA_ constants, so renaming a key here
	 * changes both sides.
	 */
	public static Fragment newInstance(String filesorgowner, String directory, String filesowner) {
		CreateFolderFm f = new CreateFolderFm();
		Bundle b = new Bundle();
		b.putString(EXTRA_FILESORGOWNER, filesorgowner);
		b.putString(EXTRA_DIRECTORY, directory);
		b.putString(EXTRA_FILESOWNER, filesowner);
		f.setArguments(b);
		return f;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fm_create_folder;
	}

	@Override
	public void initView(View v) {
		super.initView(v);
		mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
		text_folder = (EditText) v.findViewById(R.id.text_folder);
	}

	@Override
	public void initData() {
		super.initData();
		mTitleBar.showBack();
		mTitleBar.setBackTitle("创建文件夹");
		mTitleBar.showOpt();
		mTitleBar.setOptText("确定");
		mTitleBar.setOptTextColor(R.color.white);
		mTitleBar.setOptBg(R.drawable.btn_bg);

		pref = new PreferencesUtil(mActivity);
		ucid = pref.getString("user_id");
		cuid = pref.getString("cus_user_id");

		filesorgowner = getArguments().getString(EXTRA_FILESORGOWNER);
		directory = getArguments().getString(EXTRA_DIRECTORY);
		filesowner = getArguments().getString(EXTRA_FILESOWNER);
		// The soft keyboard is forced visible so the name can be typed as soon as the screen
		// opens.
		mActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public void initEvents() {
		super.initEvents();
		mTitleBar.setOnOptClickListener(new TitleBar.OnOptClickListener() {

			@Override
			public void onClick(View v) {
				handlerCreate();
			}
		});
	}

	private void handlerCreate() {
		String str = text_folder.getText().toString().trim();
		// Trimming comes before the check, so input made only of spaces counts as empty and is
		// rejected with a prompt.
		if (TextUtils.isEmpty(str)) {
			showToast("请输入文件夹名称");
		} else {
			fileusersname = str;
			// A new task is created per tap because an AsyncTask can run only once.
			new CreateAsync().execute();
		}
	}

	// 创建文件夹
	class CreateAsync extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			loadDlg = BuAlertDialog.builder(mActivity, "正在处理");
			loadDlg.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			YunParser parser = new YunParser();
			// The parser receives the user ids, location and new name in this fixed order and
			// reports success as a Boolean.
			return parser.createDirectory(ucid, cuid, filesorgowner, directory, filesowner, fileusersname);
		}

		@Override
		protected void onPostExecute(Boolean sus) {
			// The dialog is dismissed whatever the outcome, so a failure returns control to the
			// form.
			super.onPostExecute(sus);
			if (loadDlg != null && loadDlg.isShowing())
				loadDlg.dismiss();

			// On failure nothing is shown here and the screen stays open, so the user can change
			// the name and tap again.
			if (sus != null && sus.booleanValue()) {
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
			}
		}

	}

}
