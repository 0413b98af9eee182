/*
 * Shows the settings screen for one chat group: a member grid, the group name, per-group mute and
 * pin switches kept in preferences, and a button to leave the group. initData reads the group id
 * from the arguments and loads the current user from the local user table using the stored
 * "hx_username". It then starts LoadAsync, which fetches the group from EMGroupManager, turns
 * member ids into UserVo rows with the owner first, and appends placeholder rows for adding
 * members and, for the owner only, for removing them. Grid clicks dispatch on those placeholder
 * flags. Removing a member, leaving and deleting run on plain threads and post their UI updates
 * back through runOnUiThread.
 */
package cn.ixnevio.android.ui.fragment.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.GroupMemberAdapter;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.ui.activity.ChatMemberActivity;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.BuGridView;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.UserVo;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the checked-change listener itself so that both switches write their preference keys
 * directly in onCheckedChanged.
 */
public class GroupSettingFm extends BaseAbsFragment implements CompoundButton.OnCheckedChangeListener {

	public static final String TAG = "GroupSettingFm";
	/**
	 * Request code for the name editor; onActivityResult re-reads the group to show the new name.
	 */
	public static final int REQUEST_CODE_UPDATE_NAME = 1010;

	/**
	 * Request code for the member picker; a RESULT_OK clears the grid and reloads it without a
	 * loading dialog.
	 */
	public static final int REQUEST_CODE_ADD = 1011;

	public static final String EXTRA_GROUP_ID = "group_id";
	private String group_id;
	/**
	 * Assigned by LoadAsync on its worker thread and again in onActivityResult; the click handlers
	 * read its owner to decide what the current user may do.
	 */
	private EMGroup group = null;
	private BuGridView gridview;
	private CheckBox check_sms_slient;
	private CheckBox check_sms_top;
	private GroupMemberAdapter mAdapter = null;
	private DBuserDao userDao = null;
	private UserVo curUser = null;
	private PreferencesUtil pref = null;
	private TextView group_count;
	private TextView group_name;
	/**
	 * Shared by every progress dialog on this screen; each operation reassigns it before showing.
	 */
	private Dialog loadDlg;
	private Button del_exit;
	private View group_name_lay;
	/**
	 * True while the grid is in removal mode, meaning the placeholders are stripped and every row
	 * is flagged as existing so that a tap removes it.
	 */
	private boolean isRemoveMember = false;
	/**
	 * Set while a removal request is in flight; a second removal is refused with a toast until
	 * success or failure clears it on the UI thread.
	 */
	private boolean isDeling = false;
	private TitleBar mTitleBar;
	private View group_file_lay;

	/**
	 * initData reads the id back through getArguments, so the fragment needs to be created here
	 * for that lookup to find it.
	 */
	public static Fragment newInstance(String group_id) {
		GroupSettingFm f = new GroupSettingFm();
		Bundle bu = new Bundle();
		bu.putString(EXTRA_GROUP_ID, group_id);
		f.setArguments(bu);
		return f;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired under TAG for analytics.
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fm_dept_settings;
	}

	@Override
	public void initView(View v) {
		super.initView(v);
		mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
		gridview = (BuGridView) v.findViewById(R.id.grid);
		check_sms_slient = (CheckBox) v.findViewById(R.id.check_sms_slient);
		check_sms_top = (CheckBox) v.findViewById(R.id.check_sms_top);
		group_count = (TextView) v.findViewById(R.id.group_count);
		group_name = (TextView) v.findViewById(R.id.group_name);
		del_exit = (Button) v.findViewById(R.id.del_exit);
		group_name_lay = v.findViewById(R.id.group_name_lay);
		group_file_lay = v.findViewById(R.id.group_file_lay);
	}

	@Override
	public void initData() {
		super.initData();
		mTitleBar.showBack();
		mTitleBar.setBackTitle("群设置");
		group_id = getArguments().getString(EXTRA_GROUP_ID);
		userDao = new DBuserDao(mActivity);
		pref = new PreferencesUtil(mActivity);
		curUser = userDao.getUserVoByID(pref.getString("hx_username"));

		// Preference keys are the group id plus "_3" for mute and "_1" for pin, defaulting to
		// unchecked.
		check_sms_slient.setChecked(pref.getBoolean(group_id + "_3", false));
		check_sms_top.setChecked(pref.getBoolean(group_id + "_1", false));

		mAdapter = new GroupMemberAdapter(mActivity);

		gridview.setAdapter(mAdapter);

		// 群文件
		group_file_lay.setVisibility(View.GONE);

		// Passing true makes LoadAsync show a loading dialog for this first load.
		new LoadAsync(true).execute();
	}

	@Override
	public void initEvents() {
		super.initEvents();
		group_name_lay.setOnClickListener(this);
		check_sms_slient.setOnCheckedChangeListener(this);
		check_sms_top.setOnCheckedChangeListener(this);

		// A touch on an empty grid position ends removal mode. It clears the exist flags and
		// re-appends the add placeholder and, for the owner, the remove placeholder, in the same
		// order LoadAsync appends them. Returning true consumes the touch.
		gridview.setOnTouchInvalidPositionListener(new BuGridView.OnTouchInvalidPositionListener() {
			@Override
			public boolean onTouchInvalidPosition(int position) {
				if (isRemoveMember) {
					isRemoveMember = false;
					for (UserVo user : mAdapter.getList()) {
						user.setExist(false);
					}

					UserVo user = new UserVo();
					user.setAdd(true);
					mAdapter.getList().add(user);

					if (curUser.getId().equals(group.getOwner())) {
						UserVo user1 = new UserVo();
						user1.setRemove(true);
						mAdapter.getList().add(user1);
					}
					mAdapter.notifyDataSetChanged();
					return true;
				}
				return false;
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Real member rows only react when flagged as existing, which happens only in
				// removal mode.
				final UserVo user = (UserVo) gridview
						.getItemAtPosition(position);
				if (user.isAdd()) {
					// Sends the group id and all current member ids to the member picker; its
					// result arrives in onActivityResult under REQUEST_CODE_ADD.
					Intent intent = new Intent(mContext, ChatMemberActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("group_id",group_id);
					bundle.putString("teyp", "add_member");
					ArrayList<String> members = new ArrayList<String>();
					for (String ss : group
							.getMembers()) {
						members.add(ss);
					}
					bundle.putStringArrayList("extra_members", members);
					intent.putExtras(bundle);
					startActivityForResult(intent,
							REQUEST_CODE_ADD);
				} else if (user.isRemove()) {
					handlerRemoveMember();
				} else if (user.isExist()) {
					handlerUserExist(user);
				}

			}
		});

		del_exit.setOnClickListener(this);

		group_file_lay.setOnClickListener(this);

	}

	/**
	 * Only the owner's list holds a remove placeholder, so the last two entries are always the add
	 * and remove placeholders. For example, [O, A, B, add, remove] has size 5: removing index 4
	 * first keeps index 3 valid, leaving [O, A, B].
	 */
	protected void handlerRemoveMember() {
		isRemoveMember = true;

		for (UserVo user : mAdapter.getList()) {
			user.setExist(true);
		}

		int size = mAdapter.getList().size();

		mAdapter.getList().remove(size - 1);
		mAdapter.getList().remove(size - 2);

		mAdapter.notifyDataSetChanged();
	}

	protected void handlerUserExist(final UserVo user) {

		// The current user cannot remove themselves, even in removal mode.
		if (curUser.getId().equals(user.getId())) {
			showToast("您不能移除自己");
			return;
		} else {
			if (isDeling) {
				showToast("正在移除成员，请稍后");
				return;
			}

			loadDlg = BuAlertDialog.builder(mActivity, "正在处理");
			loadDlg.show();
			// In removal mode the list holds no placeholders, so two entries mean the owner and
			// the last other member. Read here, before the removal changes the list.
			final boolean isLast = mAdapter.getList().size() == 2;
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						isDeling = true;
						EMGroupManager.getInstance().removeUserFromGroup(
								group_id, user.getId());
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								loadDlg.dismiss();
								// Drops the clicked row locally only after the server call has
								// returned.
								mAdapter.getList().remove(user);
								mAdapter.notifyDataSetChanged();
								showToast(user.getName() + "已成功移除");
								isDeling = false;
							}
						});

						// With no other member left the group is dissolved and the screen closes.
						if (isLast) {
							EMGroupManager.getInstance().exitAndDeleteGroup(
									group_id);
							mActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									loadDlg.dismiss();
									mActivity.setResult(Activity.RESULT_OK);
									mActivity.finish();
								}
							});
						}

					} catch (EaseMobException e) {
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								loadDlg.dismiss();
								showToast("移除成员失败，请重试");
								isDeling = false;
							}
						});
					}
				}
			}).start();
		}

	}

	@Override
	public void handlerViewOnClick(View v) {
		super.handlerViewOnClick(v);
		if (v.getId() == R.id.group_name_lay) {
			// Only the owner can open the name editor; taps from other members do nothing.
			if (curUser.getId().equals(group.getOwner())) {
				Intent intent = new Intent(mContext, CommonsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("tag", "UpdateGroup");
				bundle.putString("group_id", group_id);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE_UPDATE_NAME);
			}
		} else if (v.getId() == R.id.del_exit) {
			Dialog dlg = BuAlertDialog.builder(mActivity, "提示",
					"退出后将在无法收到此群消息，您确定要退出吗？",
					new BuAlertDialog.AlertOkAndCancelListener() {

						@Override
						public void okLogic(DialogInterface dialog) {
							// When the owner confirms, the whole group is deleted; any other
							// member only leaves it.
							if (curUser.getId().equals(group.getOwner())) {
								handlerExitAndDel();
							} else {
								handlerExit();
							}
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
					});
			// The confirm dialog can only be closed through its two buttons.
			dlg.setCancelable(false);
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();
		} else if (v.getId() == R.id.group_file_lay) {
			Intent intent = new Intent(mContext, CommonsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("tag", "YunPanFm");
			bundle.putString("title", "群文件");
			bundle.putString("type", "group");
			// The group id is passed as the file owner so the file screen lists this group's
			// files.
			bundle.putString("filesowner ", group_id);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * On success it returns RESULT_OK to the host activity's caller and closes it. On failure it
	 * only dismisses the dialog, without a message.
	 */
	protected void handlerExitAndDel() {
		loadDlg = BuAlertDialog.builder(mActivity, "正在处理");
		loadDlg.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					EMGroupManager.getInstance().exitAndDeleteGroup(group_id);
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadDlg.dismiss();
							mActivity.setResult(Activity.RESULT_OK);
							mActivity.finish();

						}
					});

				} catch (EaseMobException e) {
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadDlg.dismiss();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Same flow as handlerExitAndDel, but the user only leaves the group.
	 */
	protected void handlerExit() {
		loadDlg = BuAlertDialog.builder(mActivity, "正在处理");
		loadDlg.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EMGroupManager.getInstance().exitFromGroup(group_id);
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadDlg.dismiss();
							mActivity.setResult(Activity.RESULT_OK);
							mActivity.finish();

						}
					});

				} catch (EaseMobException e) {
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadDlg.dismiss();
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_UPDATE_NAME) {
			if (resultCode == Activity.RESULT_OK) {
				// Reads the locally cached group again so the renamed title is shown.
				group = EMGroupManager.getInstance().getGroup(group_id);
				group_name.setText(group.getGroupName());
			}
		} else if (requestCode == REQUEST_CODE_ADD) {
			if (resultCode == Activity.RESULT_OK) {
				// Clearing is required because onPostExecute appends with addAll; without it,
				// members and placeholders would appear twice.
				mAdapter.getList().clear();
				mAdapter.notifyDataSetChanged();

				new LoadAsync(false).execute();

			}
		}
	}

	/**
	 * The flag decides whether a loading dialog is shown: true for the first load, false for the
	 * reload after adding members.
	 */
	class LoadAsync extends AsyncTask<String, Void, List<UserVo>> {

		private boolean flag = true;

		LoadAsync(boolean falg) {
			this.flag = falg;
		}

		@Override
		protected void onPreExecute() {
			if (flag) {
				loadDlg = BuAlertDialog.builder(mActivity, "正在努力的获取数据");
				loadDlg.show();
			}
		}

		@Override
		protected List<UserVo> doInBackground(String... params) {

			try {
				// Tries the local copy first. Only when it has no members is the group fetched
				// from the server and cached locally. A group missing locally returns null, and
				// the grid stays empty.
				group = EMGroupManager.getInstance().getGroup(group_id);

				if (group != null) {
					List<String> members = group.getMembers();
					if (members == null || members.size() == 0) {
						group = EMGroupManager.getInstance()
								.getGroupFromServer(group_id);

						if (group != null) {
							EMGroupManager.getInstance()
									.createOrUpdateLocalGroup(group);
							members = group.getMembers();
						}
					}

					if (members != null && members.size() > 0) {
						List<UserVo> lists = new ArrayList<UserVo>();
						// Ids with no local user record are skipped. The owner is inserted at
						// index 0. For example, members [A, O, B] with owner O and current user O
						// give [O, A, B, add, remove].
						for (String username : members) {
							UserVo user = userDao.getUserVoByID(username);
							if (username.equals(group.getOwner())) {
								if (user != null) {
									lists.add(0, user);
								}
							} else {
								if (user != null) {
									lists.add(user);
								}
							}
						}

						// 添加成员
						UserVo user = new UserVo();
						user.setAdd(true);
						lists.add(user);

						if (curUser.getId().equals(group.getOwner())) {
							// 删除成员
							UserVo user1 = new UserVo();
							user1.setRemove(true);
							lists.add(user1);
						}

						return lists;
					}
				}
			} catch (EaseMobException e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
			// Null on a server error or when there are no members; onPostExecute then only
			// dismisses the dialog.
			return null;
		}

		@Override
		protected void onPostExecute(List<UserVo> result) {
			super.onPostExecute(result);
			// When flag was false no dialog was created here, so loadDlg may be null or belong to
			// another operation; hence the checks.
			if (loadDlg != null && loadDlg.isShowing()) {
				loadDlg.dismiss();
			}

			if (result != null) {
				mAdapter.setGroup(group);
				group_name.setText(group.getGroupName());
				check_sms_slient.setChecked(pref.getBoolean(group_id + "_3"));
				check_sms_top.setChecked(pref.getBoolean(group_id + "_1"));
				if (result != null && result.size() > 0) {
					mAdapter.getList().addAll(result);
					mAdapter.notifyDataSetChanged();

					/**
					 * 减1 是减掉添加成员的占位对象，群主还要减掉删除成员的占位对象
					 */
					int size = result.size() - 1;
					if (result.get(result.size() - 1).isRemove()) {
						size--;
					}
					group_count.setText("(" + size + "人)");

				}

			}
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle is saved at once under the same keys that initData and onPostExecute read
		// back.
		if (buttonView.getId() == R.id.check_sms_slient) {
			pref.save(group_id + "_3", isChecked);
		} else if (buttonView.getId() == R.id.check_sms_top) {
			pref.save(group_id + "_1", isChecked);
		}
	}
}
