/*
 * Shows one directory of a cloud drive owned by a user, a company or a group, and lets the user
 * browse, download, upload, create, rename, move and delete entries in it. initData reads the
 * arguments and resolves the caller's admin status. It loads the space quota when none was passed
 * in, then runs LoadDirectoryAsync, which chains LoadFileAsync, so folders are appended to the
 * adapter before files. In edit mode each row carries start-edit and checked flags, and
 * checkedList collects the checked rows for batch delete or move. hasBatchOptPermission and
 * hasSingleOptPermission gate the actions using company_admin, group_admin, the root marker "-1"
 * and ucid. Child screens open in CommonsActivity and return through onActivityResult, which
 * reloads the list, renames a row in place or queues an upload.
 */
package cn.ixnevio.android.ui.fragment.ypan;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.YunPanAdapter;
import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.handler.download.DownloadManager;
import cn.ixnevio.android.handler.parser.YunParser;
import cn.ixnevio.android.handler.upload.UploadManager;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.BuPopWindow;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.DataUtils;
import cn.ixnevio.android.utils.FileUtils;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.FileEntityVo;
import cn.ixnevio.android.vo.UserSpacesVo;
import cn.ixnevio.android.vo.trans.DownLoadInfoVo;
import cn.ixnevio.android.vo.trans.UploadInfoVo;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Each instance shows exactly one directory, and opening a subfolder starts a new activity hosting
 * another instance. All network work runs in the inner AsyncTasks, which write this fragment's
 * fields from onPostExecute on the UI thread.
 */
public class YunPanFm extends BaseAbsFragment {

	public static final String TAG = "YunPanFm";
	// ==========================================================================
	public static final String EXTRA_TITLE = "title";
	/**
	 * The trailing space belongs to the key, so any code reading this extra must use this constant
	 * or the same literal; handlerMove writes that literal.
	 */
	public static final String EXTRA_FILESOWNER = "filesowner ";
	public static final String EXTRA_DIRECTORY = "directory ";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_SPACES = "spaces";

	/**
	 * The permission checks compare the owner type against these values, and any other value takes
	 * their user branch, which allows everything.
	 */
	public static final String FILESORGOWNER_COMPANY = "company";
	public static final String FILESORGOWNER_USER = "user";
	public static final String FILESORGOWNER_GROUP = "group";

	/**
	 * These codes let onActivityResult tell the results of the create, file-pick, rename and move
	 * screens apart.
	 */
	private static final int REQUEST_CODE_CREATE = 112;
	private static final int REQUEST_CODE_FILE = 113;
	private static final int REQUEST_CODE_RENAME = 114;
	private static final int REQUEST_CODE_MOVE = 115;

	// ==============================View===================================
	private TitleBar mTitleBar;
	private ListView mListView;
	private View lay_spaces;
	private View lay_opts;
	private View lay_del_opt;
	private View lay_move_opt;
	private View lay_spaces_header;
	private TextView txt_spaces;
	private TextView txt_header_spaces;
	private View empty;
	private View lay_search;
	private ImageView img_progress;

	// ================================其它=============================
	private PreferencesUtil pref = null;
	private YunPanAdapter mAdapter;
	private String filesorgowner;
	private String filesowner;
	/**
	 * The permission checks and the edit-mode layout switch compare this field against "-1" to
	 * detect the root.
	 */
	private String directory = "-1";// 代表根目录，也就是父目录为根目录
	/**
	 * Both ids are read from preferences in initData and sent with every YunParser request; ucid
	 * is also compared with entry and directory owners.
	 */
	private String cuid;
	private String ucid;

	// ===============================其他====================================
	private String group_admin = "";
	/**
	 * Filled by GetAdminAsync, and only the exact value "isAdmin" grants company rights; until
	 * that task finishes, permission checks treat the caller as a non-admin.
	 */
	private String company_admin = "";
	/**
	 * Either passed in by the parent screen or filled by LoadSpacesAsync; it is forwarded to
	 * subfolders so they can skip reloading the quota.
	 */
	private UserSpacesVo userSpaces = null;
	private String title = "";

	/**
	 * Shared by LoadDirectoryAsync, LoadFileAsync and DelFilesAsync; each new task overwrites it,
	 * and the dismiss checks only touch the dialog currently stored.
	 */
	private Dialog loadDlg;
	/**
	 * Mirrors the rows whose checked flag is set in edit mode; closeEditMode empties it.
	 */
	private List<FileEntityVo> checkedList = new ArrayList<FileEntityVo>();

	// ===============================上传和下载====================================
	private UploadManager uploadManager = null;
	private DownloadManager downloadManager = null;

	@Override
	public int getLayoutId() {
		return R.layout.fm_yunpan;
	}

	/**
	 * 获取新的实例
	 * 
	 * @param title
	 * @param type
	 * @param fileowner
	 * @param directory
	 * @param spaces
	 * @return
	 */
	public static Fragment newInstance(String title, String type,
			String fileowner, String directory, Serializable spaces) {
		// initData reads these arguments back with defaults, so title, type and directory may be
		// null here; a null spaces makes the new screen fetch the quota itself.
		Fragment f = new YunPanFm();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_TITLE, title);
		bundle.putString(EXTRA_TYPE, type);
		bundle.putString(EXTRA_FILESOWNER, fileowner);
		bundle.putString(EXTRA_DIRECTORY, directory);
		bundle.putSerializable(EXTRA_SPACES, spaces);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void initView(View v) {
		super.initView(v);
		// Every view found here is used by later methods, so each id must exist in fm_yunpan.
		mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
		mListView = (ListView) v.findViewById(R.id.listview);
		txt_spaces = (TextView) v.findViewById(R.id.txt_spaces);
		txt_header_spaces = (TextView) v.findViewById(R.id.txt_header_spaces);
		lay_opts = v.findViewById(R.id.lay_opts);
		lay_spaces = v.findViewById(R.id.lay_spaces);
		lay_del_opt = v.findViewById(R.id.lay_del_opt);
		lay_move_opt = v.findViewById(R.id.lay_move_opt);
		lay_spaces_header = v.findViewById(R.id.lay_spaces_header);
		img_progress = (ImageView) v.findViewById(R.id.img_progress);
		empty = v.findViewById(R.id.empty);
		lay_search = v.findViewById(R.id.lay_search);
	}

	@Override
	public void initData() {
		super.initData();
		mTitleBar.showBack();
		mTitleBar.showDetailImg();
		mTitleBar.setDetailImgRes(R.drawable.ic_yunpanb_more);
		// The default title applies only when the argument is absent.
		title = getArguments().getString(EXTRA_TITLE, "数据侠云盘");
		mTitleBar.setBackTitle(title);
		pref = new PreferencesUtil(mActivity);
		uploadManager = BuApplication.getInstance().getUploadManager();
		downloadManager = BuApplication.getInstance().getDownloadManager();
		// A missing type means a personal drive.
		filesorgowner = getArguments().getString(EXTRA_TYPE,
				FILESORGOWNER_USER);
		filesowner = getArguments().getString(EXTRA_FILESOWNER);
		ucid = pref.getString("user_id");
		cuid = pref.getString("cus_user_id");
		directory = getArguments().getString(EXTRA_DIRECTORY,
				"-1");
		userSpaces = (UserSpacesVo) getArguments().getSerializable(EXTRA_SPACES);
		// Company admin status needs a network call, so it arrives later; the group owner is read
		// right away from the chat SDK's local group for filesowner.
		if (filesorgowner.equals(FILESORGOWNER_COMPANY)) {
			new GetAdminAsync().execute();
		} else if (filesorgowner.equals(FILESORGOWNER_GROUP)) {
			EMGroup group = EMGroupManager.getInstance().getGroup(filesowner);
			group_admin = group.getOwner();
		}
		mAdapter = new YunPanAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		// =====================初始化容量======================
		if (userSpaces != null) {
			lay_spaces_header.setVisibility(View.GONE);
			lay_spaces.setVisibility(View.VISIBLE);
			String totalSize = FileUtils
					.formetFileSize(userSpaces.getTotal());
			String leftSize = FileUtils
					.formetFileSize(userSpaces.getLeft());
			txt_spaces.setText("共" + totalSize + "/剩余" + leftSize);
		} else {
			lay_spaces_header.setVisibility(View.VISIBLE);
			lay_spaces.setVisibility(View.GONE);
			new LoadSpacesAsync().execute();
		}

		// Passing true shows the loading dialog, which LoadFileAsync dismisses after the second
		// request completes.
		new LoadDirectoryAsync(true).execute();

	}

	@Override
	public void initEvents() {
		super.initEvents();
		// The adapter forwards clicks on row buttons to this fragment, and they arrive in
		// handlerViewOnClick.
		mAdapter.setOnClickListener(this);
		lay_del_opt.setOnClickListener(this);
		lay_move_opt.setOnClickListener(this);
		// The opt button is shown only in edit mode, labelled as cancel, so pressing it leaves
		// edit mode.
		mTitleBar.setOnOptClickListener(new TitleBar.OnOptClickListener() {

			@Override
			public void onClick(View view) {
				closeEditMode();
			}
		});
		mTitleBar.setOnDetailClickListener(new TitleBar.OnDetailClickListener() {

			@Override
			public void onClick(View view) {

				BuPopWindow.builderWindow(mActivity, view,
						DataUtils.getDropYunpanMenus(), true,
						new BuPopWindow.OnViewClickListener() {

							@Override
							public void onClick(String tag, String text) {
								// The create screen gets the owner and current directory, and its
								// OK result clears and reloads the list.
								if (tag.equals("create")) {
									Intent intent = new Intent(mActivity,
											CommonsActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("tag",
											"CreateFolderFm");
									bundle.putString(
											"filesorgowner",
											filesorgowner);
									bundle.putString(
											"directory",
											directory);
									bundle.putString(
											"filesowner",
											filesowner);
									intent.putExtras(bundle);
									startActivityForResult(intent,
											REQUEST_CODE_CREATE);
								} else if (tag.equals("upload")) {
									Intent intent = new Intent(mActivity,
											CommonsActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("tag",
											"BrowseFileFm");
									intent.putExtras(bundle);
									startActivityForResult(intent,
											REQUEST_CODE_FILE);
								} else if (tag.equals("transf")) {
									Intent intent = new Intent(mActivity,
											CommonsActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("tag",
											"TransferHomeFm");
									intent.putExtras(bundle);
									startActivity(intent);
								}
							}
						});

			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				FileEntityVo bean = (FileEntityVo) mListView
						.getItemAtPosition(position);
				// Only the first long press enters edit mode; startEditMode resets every row's
				// checked and expanded flags.
				if (!bean.isStartEdit()) {
					startEditMode();
				}
				return false;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FileEntityVo bean = (FileEntityVo) mListView
						.getItemAtPosition(position);
				// In edit mode a tap toggles the row's checked flag and keeps checkedList in step,
				// with the contains checks preventing duplicates or missing removals.
				if (bean.isStartEdit()) {
					if (bean.isChecked()) {
						bean.setChecked(false);
						if (checkedList.contains(bean)) {
							checkedList.remove(bean);
						}
					} else {
						bean.setChecked(true);
						if (!checkedList.contains(bean)) {
							checkedList.add(bean);
						}
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// Outside edit mode only folders react to a tap: a new instance opens with the
					// folder's lid as its directory, and passing userSpaces lets it skip the quota
					// request.
					if (bean.getFile_type().equals(
							"directory")) {
						Intent intent = new Intent(mActivity,
								CommonsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("tag", YunPanFm.TAG);
						bundle.putString(YunPanFm.EXTRA_TITLE,
								bean.getFile_name());
						bundle.putString(YunPanFm.EXTRA_TYPE,
								filesorgowner);
						bundle.putString(YunPanFm.EXTRA_FILESOWNER,
								filesowner);
						bundle.putString(YunPanFm.EXTRA_DIRECTORY,
								bean.getLid());
						bundle.putSerializable(YunPanFm.EXTRA_SPACES,
								userSpaces);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * The 400 ms fade from full to 0.1 alpha starts, and the visibility is changed straight away
	 * rather than after the animation.
	 */
	private void hideView(View view) {
		Animation animation = new AlphaAnimation(1, 0.1f);
		animation.setDuration(400);
		view.startAnimation(animation);
		view.setVisibility(View.GONE);
	}

	private void showView(View view) {
		// This is the reverse of hideView: it fades from 0.1 to full alpha and sets the view
		// visible at once.
		Animation animation = new AlphaAnimation(0.1f, 1);
		animation.setDuration(400);
		view.startAnimation(animation);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Performs a linear search of the adapter rows by lid, ignoring case, and returns null when no
	 * row matches.
	 */
	private FileEntityVo getFileEntity(String fileId) {
		Iterator<FileEntityVo> iterator = mAdapter.getList().iterator();
		FileEntityVo bean;
		while (iterator.hasNext()) {
			bean = iterator.next();
			if (bean.getLid().equalsIgnoreCase(fileId)) {
				return bean;
			}
		}
		return null;
	}

	// 开始编辑模式
	protected void startEditMode() {
		// Every row is marked as editable with its check and expansion cleared, so the adapter
		// draws checkboxes instead of expanded action bars.
		for (FileEntityVo bean : mAdapter.getList()) {
			bean.setStartEdit(true);
			bean.setChecked(false);
			bean.setExpand(false);
		}
		mAdapter.notifyDataSetChanged();
		mTitleBar.hideDetailImg();
		mTitleBar.showOpt();
		mTitleBar.setOptText("取消");
		mTitleBar.setOptTextColor(R.color.white);
		lay_opts.setVisibility(View.VISIBLE);
		lay_spaces.setVisibility(View.GONE);
		hideView(lay_search);
		// At the root the quota header is hidden; elsewhere only the footer is hidden, and
		// closeEditMode restores the same pairing.
		if (directory.equals("-1")) {
			hideView(lay_spaces_header);
		}

	}

	// 关闭编辑模式
	protected void closeEditMode() {
		// This undoes startEditMode and also empties checkedList, so a batch selection never
		// survives leaving edit mode.
		for (FileEntityVo bean : mAdapter.getList()) {
			bean.setStartEdit(false);
			bean.setExpand(false);
			bean.setChecked(false);
		}
		mAdapter.notifyDataSetChanged();
		mTitleBar.hideOpt();
		mTitleBar.showDetailImg();
		checkedList.clear();
		lay_opts.setVisibility(View.GONE);
		showView(lay_search);
		if (!directory.equals("-1")) {
			lay_spaces.setVisibility(View.VISIBLE);
		} else {
			showView(lay_spaces_header);
		}

	}

	@Override
	public void handlerViewOnClick(View v) {
		// The arrow acts as an accordion: every other row collapses, then this row's expansion is
		// toggled, so at most one row stays expanded.
		if (v.getId() == R.id.lay_arrow) {
			FileEntityVo bean = (FileEntityVo) v.getTag();

			for (FileEntityVo entity : mAdapter.getList()) {
				if (!entity.getLid().equals(bean.getLid())) {
					entity.setExpand(false);
				}
			}

			bean.setExpand(!bean.isExpand());
			mAdapter.notifyDataSetChanged();

		} else if (v.getId() == R.id.lay_download) {
			FileEntityVo bean = (FileEntityVo) v.getTag();
			handlerAddDownloadQu(bean);
		} else if (v.getId() == R.id.lay_del || v.getId() == R.id.lay_del_folder) {
			FileEntityVo bean = (FileEntityVo) v.getTag();
			List<FileEntityVo> list = new ArrayList<FileEntityVo>();
			list.add(bean);
			if (!hasSingleOptPermission(bean)) {
				showToast("您没有权限进行删除");
				return;
			}
			handlerDel(list);
		} else if (v.getId() == R.id.lay_move
				|| v.getId() == R.id.lay_move_folder) {
			FileEntityVo bean = (FileEntityVo) v.getTag();
			List<FileEntityVo> list = new ArrayList<FileEntityVo>();
			list.add(bean);
			if (!hasSingleOptPermission(bean)) {
				showToast("您没有权限进行移动");
				return;
			}
			handlerMove(list);
		} else if (v.getId() == R.id.lay_rename
				|| v.getId() == R.id.lay_rename_foloder) {
			// The rename screen receives the whole entry and returns its file id and new name,
			// which onActivityResult applies to the matching row.
			FileEntityVo bean = (FileEntityVo) v.getTag();
			if (!hasSingleOptPermission(bean)) {
				showToast("您没有权限进行重命名");
				return;
			}
			Intent intent = new Intent(mActivity, CommonsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("tag", "RenameFm");
			bundle.putSerializable("bean", bean);
			intent.putExtras(bundle);

			startActivityForResult(intent, REQUEST_CODE_RENAME);
		} else if (v.getId() == R.id.lay_share) {

		} else if (v.getId() == R.id.lay_del_opt) {
			// Batch actions require the batch permission and at least one checked row, checked in
			// that order.
			if (!hasBatchOptPermission()) {
				showToast("您没有批量操作权限");
				return;
			}
			if (checkedList.size() == 0) {
				showToast("您没有选择文件或文件夹");
				return;
			}
			// closeEditMode clears checkedList before the deletion is confirmed
			handlerDel(new ArrayList<FileEntityVo>(checkedList));
			closeEditMode();
		} else if (v.getId() == R.id.lay_move_opt) {
			if (!hasBatchOptPermission()) {
				showToast("您没有批量操作权限");
				return;
			}
			if (checkedList.size() == 0) {
				showToast("您没有选择文件或文件夹");
				return;
			}
			handlerMove(checkedList);
			closeEditMode();
		}
	}

	/**
	 * 是否能批量操作
	 * 
	 * @return
	 */
	private boolean hasBatchOptPermission() {
		if (filesorgowner.equals(FILESORGOWNER_COMPANY)) {// company
			// 公司管理员有权限
			if (company_admin.equals("isAdmin")) {
				return true;
			}
			if (directory.equals("-1")) {
				return false;
			}
			// 如果是自己的目录则有权限
			if (filesowner.equals(ucid)) {
				return true;
			}
		} else if (filesorgowner.equals(FILESORGOWNER_GROUP)) {// group
			// 群主有权限
			if (group_admin.equals(pref.getString("hx_username"))) {
				return true;
			}
			if (directory.equals("-1")) {
				return false;
			}
			if (filesowner.equals(ucid)) {
				return true;
			}
		} else {// user
			return true;
		}
		return false;
	}

	/**
	 * 单个文件夹和文件是否能操作
	 * 
	 * @param bean
	 * @return
	 */
	private boolean hasSingleOptPermission(FileEntityVo bean) {
		// Unlike the batch check, this one also allows entries the caller owns. Example: a
		// non-admin company member at root can act on a row whose file_owner equals ucid but not
		// on others; in a subfolder they can also act when filesowner equals ucid.
		boolean result = true;
		if (filesorgowner.equals(FILESORGOWNER_COMPANY)) {// company
			// 公司管理员有权限操作
			if (company_admin.equals("isAdmin")) {
				result = true;
			} else {// 没有就判断是不是自己的目录，或自己操作的文件
				if (directory.equals("-1")) {
					if (bean.getFile_owner().equals(ucid)) {
						result = true;
					} else {
						result = false;
					}
				} else {
					if (filesowner.equals(ucid)
							|| bean.getFile_owner().equals(ucid)) {
						result = true;
					} else {
						result = false;
					}
				}
			}
		} else if (filesorgowner.equals(FILESORGOWNER_GROUP)) {// group
			// 群主操作所有
			if (group_admin.equals(pref.getString("hx_username"))) {
				result = true;
			} else {
				if (directory.equals("-1")) {// 根目录只能操作自己建立的和上传的文件
					if (bean.getFile_owner().equals(ucid)) {
						result = true;
					} else {
						result = false;
					}
				} else {// 根据普通用户编辑目录和文件权限来做判断
					if (filesowner.equals(ucid)
							|| bean.getFile_owner().equals(ucid)) {
						result = true;
					} else {
						result = false;
					}
				}
			}
		} else {// user
			result = true;
		}
		return result;
	}

	/**
	 * 处理移动文件和文件夹
	 * 
	 * @param list
	 */
	private void handlerMove(List<FileEntityVo> list) {
		// The lids are joined into a bracketed, comma-separated list, for example lids a and b
		// give "[a,b]".
		StringBuilder fileIds = new StringBuilder();
		fileIds.append("[");
		for (int i = 0; i < list.size(); i++) {
			fileIds.append(list.get(i).getLid());
			if (i != list.size() - 1) {
				fileIds.append(",");
			}
		}
		fileIds.append("]");

		Intent intent = new Intent(mActivity, CommonsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("tag", "MoveFileFm");
		bundle.putString("type", filesorgowner);
		// This literal carries the same trailing space as EXTRA_FILESOWNER.
		bundle.putString("filesowner ", filesowner);
		bundle.putString("fileids", fileIds.toString());
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_MOVE);
	}

	/**
	 * 处理添加下载任务
	 * 
	 * @param bean
	 */
	private void handlerAddDownloadQu(FileEntityVo bean) {
		// The download task is tagged with the chat username and uses the entry's stored object
		// name and URL; the manager does the transfer.
		DownLoadInfoVo info = new DownLoadInfoVo();
		info.setFid(pref.getString("hx_username"));
		info.setObjectKey(bean.getEntity_name());
		info.setFileName(bean.getFile_name());
		info.setFileUrl(bean.getEntity_url());
		info.setUdate(new Date());
		downloadManager.download(info, true);
	}

	/**
	 * 处理删除文件和文件夹
	 * 
	 * @param list
	 */
	private void handlerDel(final List<FileEntityVo> list) {
		// Nothing is deleted unless the user confirms; the list is captured for DelFilesAsync,
		// which removes rows only after the server reports success.
		BuAlertDialog.builder(mContext, "提示", "删除后不可恢复，您确定要删除吗?",
				new BuAlertDialog.AlertOkAndCancelListener() {

					@Override
					public void okLogic(DialogInterface dialog) {
						dialog.dismiss();
						new DelFilesAsync(list).execute();
					}

					@Override
					public String getOkText() {
						return "确定";
					}

					@Override
					public String getCancleText() {
						return "取消";
					}

					@Override
					public void cancelLogic(DialogInterface dialog) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The load tasks only append rows, so the list is cleared first to avoid duplicates; the
		// reload runs without the loading dialog.
		if (requestCode == REQUEST_CODE_CREATE && resultCode == Activity.RESULT_OK) {
			mAdapter.getList().clear();
			new LoadDirectoryAsync(false).execute();
		} else if (requestCode == REQUEST_CODE_FILE
				&& resultCode == Activity.RESULT_OK) {
			// The object key is user id, "/", Unix seconds and the name, for example user u1 at
			// 1234567 ms uploading a.txt gives "u1/1234a.txt". The list is not reloaded here.
			Bundle b = data.getExtras();
			String path = b.getString("path");
			String name = b.getString("name");
			String objKey = pref.getString("user_id") + "/"
					+ System.currentTimeMillis() / 1000L + name;
			UploadInfoVo info = new UploadInfoVo();
			info.setFid(pref.getString("hx_username"));
			info.setObjectKey(objKey);
			info.setFileName(name);
			info.setFilePath(path);
			info.setUdate(new Date());
			info.setFilesorgowner(filesorgowner);
			info.setFilesowner(filesowner);
			info.setDirectory(directory);

			uploadManager.upload(info, true);
		} else if (requestCode == REQUEST_CODE_RENAME
				&& resultCode == Activity.RESULT_OK) {
			// A rename changes only the local row's name and redraws the list without a reload.
			Bundle b = data.getExtras();
			String fileId = b.getString("fileid");
			String name = b.getString("name");
			FileEntityVo entity = getFileEntity(fileId);
			entity.setFile_name(name);
			mAdapter.notifyDataSetChanged();
		} else if (requestCode == REQUEST_CODE_MOVE
				&& resultCode == Activity.RESULT_OK) {
			mAdapter.getList().clear();
			new LoadDirectoryAsync(false).execute();
		}
	}

	// ==============================================网络请求==================================//
	// 获取权限
	class GetAdminAsync extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			YunParser parser = new YunParser();
			return parser.isAdmin(ucid, cuid);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				company_admin = result;
			}
		}

	}

	// 加载总容量
	class LoadSpacesAsync extends AsyncTask<Void, Void, UserSpacesVo> {

		@Override
		protected UserSpacesVo doInBackground(Void... params) {
			YunParser parser = new YunParser();

			return parser.getUserSapces(ucid, cuid, filesorgowner, filesowner);
		}

		@Override
		protected void onPostExecute(UserSpacesVo result) {
			super.onPostExecute(result);

			if (result != null) {
				userSpaces = result;
				String totalSize = FileUtils.formetFileSize(result.getTotal());
				String leftSize = FileUtils
						.formetFileSize(result.getLeft());
				// The header shows remaining over total, and the progress image width is the used
				// share of the screen width, for example used 25 of 100 on a 1080 px screen gives
				// 270.
				txt_header_spaces.setText(leftSize + "/" + totalSize);
				WindowManager wm = mActivity.getWindowManager();
				int sWidth = wm.getDefaultDisplay().getWidth();
				int width = (int) ((double) result.getUsed() / result.getTotal() * sWidth);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_progress
						.getLayoutParams();
				params.width = width;
				img_progress.setLayoutParams(params);
			}
		}

	}

	// 加载文件夹
	class LoadDirectoryAsync extends AsyncTask<Void, Void, List<FileEntityVo>> {

		/**
		 * The flag is true only for the first load from initData, so reloads after create or move
		 * run without a dialog.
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
			return parser.getDirectory(ucid, cuid, filesorgowner, filesowner,
					directory);
		}

		@Override
		protected void onPostExecute(List<FileEntityVo> result) {
			// Folders are appended without clearing the list, so any reload must clear the adapter
			// first, as onActivityResult does.
			if (result != null && result.size() > 0) {
				mAdapter.getList().addAll(result);
				mAdapter.notifyDataSetChanged();
			}
			// File loading always follows, even when the folder request fails, so the dialog is
			// always dismissed and the empty view always updated.
			new LoadFileAsync().execute();
		}

	}

	// 加载文件
	class LoadFileAsync extends AsyncTask<Void, Void, List<FileEntityVo>> {

		@Override
		protected List<FileEntityVo> doInBackground(Void... params) {
			YunParser parser = new YunParser();
			return parser.getFilesList(ucid, cuid, filesorgowner, filesowner,
					directory);
		}

		@Override
		protected void onPostExecute(List<FileEntityVo> result) {
			// This dismisses the dialog opened by LoadDirectoryAsync, if one is showing.
			if (loadDlg != null && loadDlg.isShowing()) {
				loadDlg.dismiss();
			}
			if (result != null && result.size() > 0) {
				mAdapter.getList().addAll(result);
				mAdapter.notifyDataSetChanged();
			}
			// The empty view appears only when neither request added a row.
			empty.setVisibility(mAdapter.getList().size() == 0 ? View.VISIBLE : View.GONE);
		}

	}

	// 删除一个或多个文件和文件夹
	class DelFilesAsync extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The constructor splits the entries into files and folders and builds a bracketed id list
		 * for each kind, for example file f1 and folder d1 give "[f1]" and "[d1]". A kind with no
		 * entries leaves its builder empty.
		 */
		private List<FileEntityVo> tempList = null;
		private List<FileEntityVo> tempFileList = new ArrayList<FileEntityVo>();
		private List<FileEntityVo> tempDirList = new ArrayList<FileEntityVo>();
		private StringBuilder fileIds = new StringBuilder();
		private StringBuilder dirIds = new StringBuilder();

		public DelFilesAsync(List<FileEntityVo> list) {
			tempList = list;

			for (FileEntityVo bean : list) {
				if (bean.getFile_type().equals("directory")) {
					tempDirList.add(bean);
				} else {
					tempFileList.add(bean);
				}
			}

			if (tempFileList.size() > 0) {
				fileIds.append("[");
				for (int i = 0; i < tempFileList.size(); i++) {
					fileIds.append(tempFileList.get(i).getLid());
					if (i != tempFileList.size() - 1) {
						fileIds.append(",");
					}
				}
				fileIds.append("]");
			}

			if (tempDirList.size() > 0) {
				dirIds.append("[");
				for (int i = 0; i < tempDirList.size(); i++) {
					dirIds.append(tempDirList.get(i).getLid());
					if (i != tempDirList.size() - 1) {
						dirIds.append(",");
					}
				}
				dirIds.append("]");
			}
		}

		@Override
		protected void onPreExecute() {
			// This dialog replaces whatever loadDlg held before.
			loadDlg = BuAlertDialog.builder(mActivity, "正在处理");
			loadDlg.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			YunParser parser = new YunParser();
			return parser.deleteFile(ucid, cuid, fileIds.toString(),
					dirIds.toString());

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (loadDlg != null && loadDlg.isShowing()) {
				loadDlg.dismiss();
			}
			// Rows are removed only on a true result, and a null result counts as failure; each
			// removal redraws the list.
			if (result != null && result) {
				for (FileEntityVo bean : tempList) {
					if (mAdapter.getList().contains(bean)) {
						mAdapter.getList().remove(bean);
						mAdapter.notifyDataSetChanged();
					}
				}
			}

		}

	}

}
