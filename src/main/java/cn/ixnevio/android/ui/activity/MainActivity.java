/*
 * Main screen that hosts four tab fragments and starts app-wide work after login. initData first
 * checks for a forced logout; otherwise it creates the transfer managers once, starts the floating
 * window service, logs into chat when needed and starts a background contact sync, then adds all
 * four fragments hidden and shows the first. A tab switch hides the current fragment and shows the
 * chosen one, with currentTab tracking which is visible. A conflict or account_removed extra, at
 * start or through onNewIntent, logs the user out and leads back to the login screen.
 */
package cn.ixnevio.android.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.ixnevio.android.R;
import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.handler.download.DownloadManagerImpl;
import cn.ixnevio.android.handler.parser.DepartmentParser;
import cn.ixnevio.android.handler.service.FloatWindowService;
import cn.ixnevio.android.handler.trans.TransCompManagerImpl;
import cn.ixnevio.android.handler.upload.UploadManagerImpl;
import cn.ixnevio.android.hxlib.controller.HXSDKHelper;
import cn.ixnevio.android.listener.ExceptionListener;
import cn.ixnevio.android.ui.fragment.main.ContactsFm;
import cn.ixnevio.android.ui.fragment.main.DiscoverFm;
import cn.ixnevio.android.ui.fragment.main.MainAppFm;
import cn.ixnevio.android.ui.fragment.main.MyFm;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.BuPopWindow;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.DataUtils;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.UserVo;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import java.util.List;

/**
 * 主界面：通讯录、应用、发现、我 四个标签，标题栏的菜单可发起聊天和扫一扫
 */
public class MainActivity extends BaseAbsActivity implements View.OnClickListener {

	/**
	 * TITLES, tabIds and fragments share indexes, so all three must stay in the same order.
	 */
	private static final String[] TITLES = { "通讯录", "应用", "发现", "我" };

	private final int[] tabIds = { R.id.btn_container_contact_list, R.id.btn_container_app_list, R.id.btn_container_conversation,
			R.id.btn_container_setting };

	private final Fragment[] fragments = new Fragment[4];

	private TitleBar mTitleBar;

	/**
	 * -1 means no tab is shown yet, so the first showTab has nothing to hide.
	 */
	private int currentTab = -1;

	private static final int SYNC_PAGE_SIZE = 100;

	@Override
	public int getLayoutResID() {
		return R.layout.activity_main;
	}

	@Override
	public void initView() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
	}

	@Override
	public void initData() {
		if (handleForcedLogout(getIntent())) {
			// Setup stops here so no services or sync start for a session that has just been
			// logged out.
			return;
		}
		BuApplication app = BuApplication.getInstance();
		// 登录后才能读取当前用户的传输任务，完成列表要最先创建
		if (app.getTransCompManager() == null) {
			app.setmTransManager(new TransCompManagerImpl(app));
			app.setmDownloadManager(new DownloadManagerImpl(app));
			app.setUploadManager(new UploadManagerImpl(app));
		}
		startService(new Intent(this, FloatWindowService.class));
		loginChatIfNeeded();
		syncContacts();
		mTitleBar.showMainTitle();
		fragments[0] = new ContactsFm();
		fragments[1] = new MainAppFm();
		fragments[2] = new DiscoverFm();
		fragments[3] = new MyFm();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// All fragments are added once and hidden, so switching tabs only toggles visibility and
		// each fragment keeps its state.
		for (Fragment fragment : fragments) {
			ft.add(R.id.fragment_container, fragment).hide(fragment);
		}
		ft.commit();
		showTab(0);
	}

	@Override
	public void initEvent() {
		for (int id : tabIds) {
			findViewById(id).setOnClickListener(this);
		}
		mTitleBar.setOnAddClickListener(new TitleBar.OnAddClickListener() {
			@Override
			public void onClick(View view) {
				BuPopWindow.builderWindow(MainActivity.this, view, DataUtils.getDropMenus(), true, new BuPopWindow.OnViewClickListener() {
					@Override
					public void onClick(String key, String value) {
						if (DataUtils.KEY_GROUP_MESSAGE.equals(key)) {
							startActivity(new Intent(MainActivity.this, ChatMemberActivity.class));
						} else if (DataUtils.KEY_SCAN.equals(key)) {
							startActivity(new Intent(MainActivity.this, ScanActivity.class));
						}
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabIds.length; i++) {
			if (v.getId() == tabIds[i]) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		// A repeat click on the visible tab does nothing.
		if (index == currentTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0) {
			ft.hide(fragments[currentTab]);
			findViewById(tabIds[currentTab]).setSelected(false);
		}
		ft.show(fragments[index]).commit();
		findViewById(tabIds[index]).setSelected(true);
		mTitleBar.setTitle(TITLES[index]);
		currentTab = index;
	}

	/**
	 * 从重置密码进入时聊天服务还未登录，用保存的账号登录
	 */
	private void loginChatIfNeeded() {
		PreferencesUtil pref = new PreferencesUtil(this);
		String username = pref.getString("hx_username");
		// Logs in only when no chat user is active and a saved user name exists; a login failure
		// is ignored.
		if (EMChatManager.getInstance().getCurrentUser() == null && !StringUtils.isEmpety(username)) {
			EMChatManager.getInstance().login(username, pref.getString("hx_password"), new EMCallBack() {
				@Override
				public void onSuccess() {
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
				}

				@Override
				public void onError(int code, String message) {
				}

				@Override
				public void onProgress(int progress, String status) {
				}
			});
		}
	}

	/**
	 * 在后台分页同步全公司的人员，全部取完后标记通讯录已同步，部门页不再各自同步
	 */
	private void syncContacts() {
		final String cuid = new PreferencesUtil(this).getString("cus_user_id");
		final DBuserDao userDao = new DBuserDao(this);
		new Thread() {
			@Override
			public void run() {
				// A one-element array, because the anonymous listener can only write through an
				// effectively final local; any parser error sets it.
				final boolean[] failed = { false };
				DepartmentParser parser = new DepartmentParser();
				parser.setExceptionListener(new ExceptionListener() {
					@Override
					public void onError(Exception exception) {
						failed[0] = true;
					}
				});
				List<UserVo> page;
				int start = 0;
				// With 250 users the pages hold 100, 100 and 50, and the short third page ends the
				// loop with start at 250; with exactly 200 users a third request returns an empty
				// page, which ends it.
				do {
					page = parser.getAllUserByCuid(cuid, start, SYNC_PAGE_SIZE);
					for (UserVo user : page) {
						userDao.instertUserVo(user);
					}
					start += page.size();
				} while (!failed[0] && page.size() == SYNC_PAGE_SIZE);
				// An error stops paging and leaves the synced flag unset; users from earlier pages
				// stay inserted.
				if (!failed[0]) {
					HXSDKHelper.getInstance().getModel().setContactSynced(true);
				}
			}
		}.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Handles a forced logout when the activity is already running and receives a new intent.
		handleForcedLogout(intent);
	}

	/**
	 * 账号在别处登录或被删除：退出登录，提示后回到登录界面
	 */
	private boolean handleForcedLogout(Intent intent) {
		boolean conflict = intent.getBooleanExtra("conflict", false);
		// When both extras are set, conflict wins, and the conflict flag picks both the title and
		// the text of the dialog.
		if (!conflict && !intent.getBooleanExtra("account_removed", false)) {
			return false;
		}
		BuApplication.getInstance().logout(null);
		Dialog dialog = BuAlertDialog.builder(this, getString(conflict ? R.string.Logoff_notification : R.string.Remove_the_notification),
				getString(conflict ? R.string.connect_conflict : R.string.em_user_remove), new BuAlertDialog.OnButtonClickListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
						finish();
					}
				});
		// The dialog cannot be cancelled, so the only way out is its button, which opens the login
		// screen and finishes this one.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return true;
	}

	/**
	 * 从服务器同步我的群组，完成后通知 HXSyncListener
	 */
	public static void asyncFetchGroupsFromServer() {
		// Static, so other screens can start a group refresh without a MainActivity instance.
		new Thread() {
			@Override
			public void run() {
				try {
					// Any exception reports false to the sync listeners, which are called on this
					// background thread.
					EMGroupManager.getInstance().getGroupsFromServer();
					HXSDKHelper.getInstance().notifyGroupSyncListeners(true);
				} catch (Exception e) {
					HXSDKHelper.getInstance().notifyGroupSyncListeners(false);
				}
			}
		}.start();
	}
}
