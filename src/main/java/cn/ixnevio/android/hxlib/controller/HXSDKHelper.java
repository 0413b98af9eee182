/*
 * Global setup for the chat SDK, plus simple listener registries. Each construction overwrites the
 * static instance that getInstance returns, so the subclass must be built before anyone asks for
 * it. onInit rebuilds the model, notifier and user table on every call, but registers SDK options
 * and the connection listener only the first time. Subclasses provide the model, the notification
 * content and what to do on a conflicting login or a removed account. Department add and delete
 * events and group sync results are passed on to their listener lists.
 */
package cn.ixnevio.android.hxlib.controller;

import android.content.Context;

import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.hxlib.model.HXNotifier;
import cn.ixnevio.android.hxlib.model.HXSDKModel;
import cn.ixnevio.android.vo.DepartmentVo;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChatManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 聊天 SDK 的初始化与全局监听。唯一实例由构造函数设置，子类提供设置、通知和界面跳转
 */
public abstract class HXSDKHelper {

	/**
	 * Null until a subclass is constructed; the instance constructed last wins.
	 */
	private static HXSDKHelper me = null;

	protected Context appContext = null;

	protected HXSDKModel hxModel = null;

	protected HXNotifier notifier = null;

	protected DBuserDao userDao = null;

	/**
	 * Keeps a repeated onInit from registering the connection listener a second time.
	 */
	private boolean sdkInited = false;

	/**
	 * Copy-on-write lists let a listener remove itself during a notify loop without a
	 * ConcurrentModificationException.
	 */
	private final List<DeleteDeptListener> delDeptListeners = new CopyOnWriteArrayList<DeleteDeptListener>();

	private final List<OnAddDeptListener> addDeptListeners = new CopyOnWriteArrayList<OnAddDeptListener>();

	private final List<HXSyncListener> syncGroupListeners = new CopyOnWriteArrayList<HXSyncListener>();

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * 初始化：设置、通知、用户库；SDK 的选项和监听只在第一次注册
	 */
	public synchronized boolean onInit(Context context) {
		// The context is replaced on every call, so the one passed last is the one kept.
		appContext = context;
		hxModel = createModel();
		notifier = createNotifier();
		notifier.init(appContext, getNotificationListener());
		userDao = new DBuserDao(appContext);
		if (!sdkInited) {
			initHXOptions();
			initListener();
			sdkInited = true;
		}
		return true;
	}

	/**
	 * Empty hook; a subclass overrides it to set SDK options, which runs before the connection
	 * listener is added.
	 */
	protected void initHXOptions() {
	}

	/**
	 * 连接被顶掉或账号被删除时通知子类
	 */
	protected void initListener() {
		EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {
			@Override
			public void onDisconnected(int error) {
				// Only these two errors are acted on; every other disconnect is ignored here.
				if (error == EMError.CONNECTION_CONFLICT) {
					onConnectionConflict();
				} else if (error == EMError.USER_REMOVED) {
					onCurrentAccountRemoved();
				}
			}
		});
	}

	protected abstract HXSDKModel createModel();

	protected abstract HXNotifier.HXNotificationInfoProvider getNotificationListener();

	protected abstract void onConnectionConflict();

	protected abstract void onCurrentAccountRemoved();

	public HXNotifier createNotifier() {
		return new HXNotifier();
	}

	public HXSDKModel getModel() {
		return hxModel;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	public void logout(EMCallBack callback) {
		// 下一个账号要同步自己公司的通讯录
		hxModel.setContactSynced(false);
		EMChatManager.getInstance().logout(callback);
	}

	public void addDelDeptListener(DeleteDeptListener listener) {
		delDeptListeners.add(listener);
	}

	public void removeDelDeptListener(DeleteDeptListener listener) {
		delDeptListeners.remove(listener);
	}

	/**
	 * Listeners are called in the order they were added, on the caller's thread.
	 */
	public void notifyDelDeptChangeListener(String pid) {
		for (DeleteDeptListener listener : delDeptListeners) {
			listener.onDelDept(pid);
		}
	}

	public void addNewDeptListener(OnAddDeptListener listener) {
		addDeptListeners.add(listener);
	}

	public void removeAddNewDeptListener(OnAddDeptListener listener) {
		addDeptListeners.remove(listener);
	}

	public void notifyAddNewDeptChanageListener(DepartmentVo dept) {
		for (OnAddDeptListener listener : addDeptListeners) {
			listener.onAddDept(dept);
		}
	}

	/**
	 * 用户被删除：没有界面监听，本地数据已由调用方删除
	 */
	public void notifyDelUserChangeListener(String pid) {
	}

	public void addSyncGroupListener(HXSyncListener listener) {
		syncGroupListeners.add(listener);
	}

	public void removeSyncGroupListener(HXSyncListener listener) {
		syncGroupListeners.remove(listener);
	}

	public void notifyGroupSyncListeners(boolean success) {
		for (HXSyncListener listener : syncGroupListeners) {
			listener.onSyncSucess(success);
		}
	}

	public interface DeleteDeptListener {
		void onDelDept(String pid);
	}

	public interface OnAddDeptListener {
		void onAddDept(DepartmentVo dept);
	}

	public interface HXSyncListener {
		void onSyncSucess(boolean success);
	}
}
