/*
 * Lists one directory of the cloud file store and lets the user move a preset set of files into
 * it. initData reads the owner type, owner id, directory and file ids, then starts a chain of two
 * background loads. Directories load first, then files, and both are appended to one adapter list.
 * Tapping an entry opens another instance of this screen for that entry, passing the same file
 * ids. A RESULT_OK from that child, or a successful move here, finishes this activity with
 * RESULT_OK, so one move closes every directory screen opened along the way. Creating a folder
 * opens CreateFolderFm, and its RESULT_OK clears and reloads the list.
 */
package cn.ixnevio.android.ui.fragment.ypan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.YunPanAdapter;
import cn.ixnevio.android.handler.parser.YunParser;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.FileEntityVo;

import java.util.List;

public class MoveFileFm extends BaseAbsFragment {
	public static final String EXTRA_TITLE = "title";
	/** user、group、company */
	public static final String EXTRA_TYPE = "type";

	/** 文件所属类型 [用户私有：user，部门组：group，企业共有：company】 */
	public static final String FILESORGOWNER_USER = "user";
	public static final String FILESORGOWNER_GROUP = "group";
	public static final String FILESORGOWNER_COMPANY = "company";
	/** 文件所属人ID，type位用户类型时，该参数为用户user_id */
	public static final String EXTRA_FILESOWNER = "filesowner ";
	/** 目录ID，默认是-1 */
	public static final String EXTRA_DIRECTORY = "directory ";

	/**
	 * Passed unchanged to each child directory screen and finally to moveFiles.
	 */
	public static final String EXTRA_FILEIDS = "fileids";

	public static final String TAG = "MoveFileFm";

	private TitleBar mTitleBar;
	private ListView mListView;
	private TextView txt_create, txt_move;
	private View empty;

	private PreferencesUtil pref = null;
	private YunPanAdapter mAdapter;
	private Dialog loadDlg;

	/**
	 * "-1" is the default directory, used when the arguments supply none.
	 */
	private String directory = "-1";
	private String title = "";
	private String ucid, cuid;

	/**
	 * The request codes let onActivityResult tell a finished folder creation from a finished move
	 * in a child directory.
	 */
	private static final int REQUEST_CODE_CREATE = 112;
	private static final int REQUEST_CODE_MOVE = 113;

	private String fileids;// 需要移动的文件集合
	private String filesorgowner;
	private String filesowner;

	@Override
	public int getLayoutId() {
		return R.layout.fm_move_file;
	}

	public static Fragment newInstance(String title, String type, String filesowner,
			String directory, String fileids) {
		MoveFileFm f = new MoveFileFm();
		Bundle b = new Bundle();
		b.putString(EXTRA_TITLE, title);
		b.putString(EXTRA_TYPE, type);
		b.putString(EXTRA_FILESOWNER, filesowner);
		b.putString(EXTRA_DIRECTORY, directory);
		b.putString(EXTRA_FILEIDS, fileids);
		f.setArguments(b);
		return f;
	}

	@Override
	public void initView(View v) {
		super.initView(v);
		mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
		mListView = (ListView) v.findViewById(R.id.listview);
		txt_create = (TextView) v.findViewById(R.id.txt_create);
		txt_move = (TextView) v.findViewById(R.id.txt_move);
		empty = v.findViewById(R.id.empty);
	}

	@Override
	public void initData() {
		super.initData();
		mTitleBar.showBack();
		// Bundle.getString with a default also returns the default when the stored value is null.
		// A null title passed to newInstance therefore shows "移动文件".
		title = getArguments().getString(EXTRA_TITLE, "移动文件");
		mTitleBar.setBackTitle(title);

		pref = new PreferencesUtil(mActivity);
		// For the same reason, a null type falls back to "user".
		filesorgowner = getArguments().getString(EXTRA_TYPE, FILESORGOWNER_USER);
		filesowner = getArguments().getString(EXTRA_FILESOWNER);
		ucid = pref.getString("user_id");
		cuid = pref.getString("cus_user_id");
		directory = getArguments().getString(EXTRA_DIRECTORY, "-1");
		fileids = getArguments().getString(EXTRA_FILEIDS);

		mAdapter = new YunPanAdapter(mActivity);
		// The adapter's list holds directories and files together, in load order.
		mListView.setAdapter(mAdapter);
		// 加载当前目录
		new LoadDirectoryAsync(true).execute();
	}

	@Override
	public void initEvents() {
		super.initEvents();
		txt_create.setOnClickListener(this);
		txt_move.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Directories and files share the adapter, so any tapped entry is opened. Its lid
				// becomes the child screen's directory and its name becomes the child's title.
				FileEntityVo bean = (FileEntityVo) mListView.getItemAtPosition(position);
				Intent intent = new Intent(mActivity, CommonsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("tag", TAG);// 标识
				bundle.putString(EXTRA_TITLE, bean.getFile_name());// 目录名称
				bundle.putString(EXTRA_TYPE, filesorgowner);// 目录类型
				bundle.putString(EXTRA_FILESOWNER, filesowner);// 所属人ID,公司则为CUID，用户则为UCID，部门/组则为组名称
				bundle.putString(EXTRA_DIRECTORY, bean.getLid());// 目录ID
				bundle.putString(EXTRA_FILEIDS, fileids);// 移动文件集合
				intent.putExtras(bundle);
				// The child's result comes back to onActivityResult under REQUEST_CODE_MOVE.
				startActivityForResult(intent, REQUEST_CODE_MOVE);
			}
		});

	}

	@Override
	public void handlerViewOnClick(View v) {
		super.handlerViewOnClick(v);
		if (v.getId() == R.id.txt_create) {
			Intent intent = new Intent(mActivity, CommonsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("tag", CreateFolderFm.TAG);// 标识
			bundle.putString(CreateFolderFm.EXTRA_FILESORGOWNER, filesorgowner);// 目录类型
			bundle.putString(CreateFolderFm.EXTRA_DIRECTORY, directory);// 目录ID
			bundle.putString(CreateFolderFm.EXTRA_FILESOWNER, filesowner);// 所属人ID,公司则为CUID，用户则为UCID，部门/组则为组名称
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_CREATE);
		} else if (v.getId() == R.id.txt_move) {
			// Moves fileids into this screen's own directory, not the one that was tapped.
			new MoveAsync().execute();
		}
	}

	/**
	 * 执行onResume执行前执行
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list is cleared first because both loads append. The reload passes false, so no
		// loading dialog appears.
		if (requestCode == REQUEST_CODE_CREATE && resultCode == Activity.RESULT_OK) {
			// 刷新数据
			mAdapter.getList().clear();
			new LoadDirectoryAsync(false).execute();
		} else if (requestCode == REQUEST_CODE_MOVE && resultCode == Activity.RESULT_OK) {
			// 已在子目录中完成移动
			mActivity.setResult(Activity.RESULT_OK);
			mActivity.finish();

		}
	}

	/** 加载目录 */
	class LoadDirectoryAsync extends AsyncTask<Void, Void, List<FileEntityVo>> {
		/**
		 * True only for the initial load. When it is false, onPreExecute shows no dialog.
		 */
		private boolean isShow = false;

		public LoadDirectoryAsync(boolean isShow) {
			this.isShow = isShow;
		}

		@Override
		protected void onPreExecute() {
			if (isShow) {
				loadDlg = BuAlertDialog.builder(mActivity, "正在努力的获取数据");
				loadDlg.show();
			}
		}

		@Override
		protected List<FileEntityVo> doInBackground(Void... params) {
			YunParser parser = new YunParser();
			return parser.getDirectory(ucid, cuid, filesorgowner, filesowner, directory);
		}

		@Override
		protected void onPostExecute(List<FileEntityVo> list) {
			// A null or empty directory list adds nothing, but the file load below still runs.
			if (list != null && list.size() > 0) {
				mAdapter.getList().addAll(list);
				mAdapter.notifyDataSetChanged();
			}
			// Starting the file load only from here keeps directories above files in the list. It
			// also lets the one dialog span both loads, since LoadFileAsync dismisses it.
			new LoadFileAsync().execute();// 加载文件

		}
	}

	/** 加载文件 */
	class LoadFileAsync extends AsyncTask<Void, Void, List<FileEntityVo>> {
		@Override
		protected List<FileEntityVo> doInBackground(Void... params) {
			YunParser parser = new YunParser();
			return parser.getFilesList(ucid, cuid, filesorgowner, filesowner, directory);
		}

		@Override
		protected void onPostExecute(List<FileEntityVo> list) {
			// Dismisses the dialog opened by LoadDirectoryAsync at the start of the chain.
			if (loadDlg != null && loadDlg.isShowing())
				loadDlg.dismiss();

			if (list != null && list.size() > 0) {
				mAdapter.getList().addAll(list);
				mAdapter.notifyDataSetChanged();
			} else {
				// The empty view depends only on the file result: a null or empty file list shows
				// it even when directories were added.
				empty.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 将文件移动到此目录 */
	class MoveAsync extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			loadDlg = BuAlertDialog.builder(mActivity, "正在处理");
			loadDlg.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			YunParser parser = new YunParser();
			// Files are identified only by the fileids string, and the target is this screen's
			// directory.
			return parser.moveFiles(ucid, cuid, fileids, directory);
		}

		@Override
		protected void onPostExecute(Boolean sus) {
			super.onPostExecute(sus);
			if (loadDlg != null && loadDlg.isShowing())
				loadDlg.dismiss();
			// Setting RESULT_OK here is what lets each parent screen in the chain finish in turn.
			if (sus != null && sus.booleanValue()) {
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
			}
		};

	}

}
