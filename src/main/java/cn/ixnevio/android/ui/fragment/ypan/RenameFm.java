/*
 * Renames one file or folder in the cloud store, given as a FileEntityVo. For a file, initData
 * splits the extension off at the last dot and shows only the base name. RenameAsync appends the
 * same extension to whatever is submitted, so editing the field never changes the extension. A
 * folder name is shown and sent whole. On success the activity finishes with RESULT_OK, and its
 * extras carry the entry's lid as "fileid" and the new full name as "name".
 */
package cn.ixnevio.android.ui.fragment.ypan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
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
import cn.ixnevio.android.vo.FileEntityVo;

import java.io.Serializable;

/**
 * 重命名文件或文件夹
 */
public class RenameFm extends BaseAbsFragment {
	/** 传入 FileEntityVo 对象 */
	public static final String EXTRA_BEAN = "bean";

	public static final String TAG = "RenameFm";
	private TitleBar mTitleBar;
	private EditText text_filename;

	private PreferencesUtil pref = null;

	private Dialog loadDlg;

	private String ucid, cuid;

	/**
	 * Set from the arguments in initData. The task later uses its lid as the id of the entry to
	 * rename.
	 */
	private FileEntityVo bean;
	/** 是否为文件夹 */
	private boolean isDirectory = false;
	/** 文件扩展名 */
	private String suffix = "";

	public static Fragment newInstance(Serializable bean) {
		RenameFm f = new RenameFm();
		Bundle b = new Bundle();
		b.putSerializable(EXTRA_BEAN, bean);
		f.setArguments(b);
		return f;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fm_rename_file;
	}

	@Override
	public void initView(View v) {
		super.initView(v);
		mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
		text_filename = (EditText) v.findViewById(R.id.text_filename);
	}

	@Override
	public void initData() {
		super.initData();
		mTitleBar.showBack();
		mTitleBar.setBackTitle("重名");
		mTitleBar.showOpt();
		mTitleBar.setOptText("确定");
		mTitleBar.setOptTextColor(R.color.white);
		mTitleBar.setOptBg(R.drawable.btn_bg);

		pref = new PreferencesUtil(mActivity);
		bean = (FileEntityVo) getArguments().getSerializable(EXTRA_BEAN);

		// getFile_type must be non-null, and only the exact string "directory" marks a folder.
		if (bean.getFile_type().equals("directory")) {
			// 文件夹
			isDirectory = true;
		}
		// Example: "report.final.pdf" gives dotIndex 12, so suffix is ".pdf" and the field shows
		// "report.final". A name with no dot gives -1, shows in full and keeps suffix empty.
		// ".bashrc" gives 0, so the whole name becomes the suffix and the field starts empty.
		int dotIndex = bean.getFile_name().lastIndexOf(".");
		if (isDirectory || dotIndex < 0) {
			text_filename.setText(bean.getFile_name());
		} else {
			// 获取文件扩展名
			suffix = bean.getFile_name().substring(dotIndex);
			text_filename.setText(bean.getFile_name().substring(0, dotIndex));
		}
		// 将光标移动到文件末尾
		Editable etext = text_filename.getText();
		// Places the cursor at the end of the prefilled name so typing continues after it.
		Selection.setSelection(etext, etext.length());

		ucid = pref.getString("user_id");
		cuid = pref.getString("cus_user_id");
		mActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public void initEvents() {
		super.initEvents();
		mTitleBar.setOnOptClickListener(new TitleBar.OnOptClickListener() {

			@Override
			public void onClick(View v) {
				handlerRename();
			}
		});
	}

	private void handlerRename() {
		// A trimmed empty name is rejected, and the prompt names a folder or a file according to
		// isDirectory.
		String str = text_filename.getText().toString().trim();
		if (TextUtils.isEmpty(str)) {
			showToast("请输入" + (isDirectory ? "文件夹" : "文件") + "名称");
		} else {
			// 重命名
			new RenameAsync(str).execute();
		}
	}

	// 重命名
	class RenameAsync extends AsyncTask<Void, Void, Boolean> {
		private String name;

		RenameAsync(String name) {
			// Example: typing "notes" for a file whose suffix is ".txt" sends "notes.txt". Typing
			// "notes.txt" sends "notes.txt.txt", because the suffix is always appended for files.
			if (isDirectory) {
				this.name = name;
			} else {
				this.name = name + suffix;
			}
		}

		@Override
		protected void onPreExecute() {
			loadDlg = BuAlertDialog.builder(mActivity, "正在处理");
			loadDlg.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			YunParser parser = new YunParser();
			return parser.renameFile(ucid, cuid, bean.getLid(), name);
		}

		@Override
		protected void onPostExecute(Boolean sus) {
			super.onPostExecute(sus);
			if (loadDlg != null && loadDlg.isShowing())
				loadDlg.dismiss();

			if (sus != null && sus.booleanValue()) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				// "name" holds the full submitted name, including the reattached extension.
				b.putString("fileid", bean.getLid());
				b.putString("name", name);
				intent.putExtras(b);
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
			}
		}

	}

}
