/*
 * Adapts the chat SDK helper to this app: it registers one event listener, decides when incoming
 * messages raise system notifications and picks the screen a notification opens. Activities
 * register through pushActivity and popActivity, and while any is registered, new and offline
 * messages are left to the screens instead of the notifier. Command messages update the
 * application's user and department state. The notifier built here skips silent messages and chats
 * flagged in preferences. Connection conflicts and account removal restart MainActivity with a
 * flag extra.
 */
package cn.ixnevio.android.hxlib.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.handler.parser.DepartmentParser;
import cn.ixnevio.android.hxlib.controller.HXSDKHelper;
import cn.ixnevio.android.hxlib.model.HXNotifier;
import cn.ixnevio.android.hxlib.model.HXSDKModel;
import cn.ixnevio.android.ui.activity.ChatGroupActivity;
import cn.ixnevio.android.ui.activity.ChatSingleActivity;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.activity.MainActivity;
import cn.ixnevio.android.utils.CommonUtils;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.DepartmentVo;
import cn.ixnevio.android.vo.UserVo;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.easemob.util.EasyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * UI HelperModel ，实现 UI 显示相关的接口
 */
public class BuHXSDKHelper extends HXSDKHelper {

	private static final String TAG = "BuHXSDKHelper";

	/**
	 * EventListener 用来获取从 IM 服务器上收到的 message 事件、联系人事件以及 group 和 chatroom 事件
	 */
	protected EMEventListener eventListener = null;

	/**
	 * Newest activity first. Its size alone decides whether the listener passes new and offline
	 * messages to the notifier.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * The contains check keeps one entry per activity, so a single popActivity call removes it.
	 */
	public void pushActivity(Activity activity) {
		if (!activityList.contains(activity))
			activityList.add(0, activity);
	}

	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}

	@Override
	protected void initHXOptions() {
		super.initHXOptions();
	}

	/**
	 * The base listeners are set up first, and then this class's event listener is registered with
	 * the chat manager.
	 */
	@Override
	protected void initListener() {
		super.initListener();
		initEventListener();
	}

	protected void initEventListener() {
		eventListener = new EMEventListener() {

			@Override
			public void onEvent(EMNotifierEvent event) {
				EMMessage message = null;
				// message is set only when the event data is a single EMMessage; offline events
				// carry a list, which is cast separately below.
				if (event.getData() instanceof EMMessage) {
					message = (EMMessage) event.getData();
					EMLog.d(TAG, "receive the event : " + event.getEvent() + ",id : "
							+ message.getMsgId());
				}
				switch (event.getEvent()) {
				case EventNewMessage:
				  
					// Only with no registered activity is the notifier asked to show the message.
					if (activityList.size() <= 0) {
						HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
					}

					break;

				case EventNewCMDMessage:
					EMLog.d(TAG, "收到透传消息");
					try {
						String ucid = message.getStringAttribute("ucid");
						String type = message.getStringAttribute("type");
						String department_id = message.getStringAttribute("department_id");
						String cuid = message.getStringAttribute("cuid");
						
						// Type 1 removes the user keyed cuid_ucid. Type 2 removes the department
						// keyed cuid_department_id. Type 3 loads department department_id for cuid
						// and adds it when found. Other types are ignored, and any exception, such
						// as a missing type attribute, is printed and the event dropped.
						if(type.equals("1")){
							BuApplication.getInstance().delUser(cuid+"_"+ ucid); //删除这个用户，使UI知道，这个用户对应的会话已经不处于有效状态
						}else if(type.equals("2")){
							BuApplication.getInstance().delDept(cuid+"_"+department_id);
						}else if(type.equals("3")){
							DepartmentParser parser = new DepartmentParser(); //新加入组的新会话
							DepartmentVo dept = parser.getDepartmentVo(department_id, cuid);
							if(dept != null){
								BuApplication.getInstance().addNewDept(dept); //刷新群聊和会话对话比
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				// Marks the message carried by the event as read by, or delivered to, the peer.
				case EventReadAck:
				     message.setAcked(true);
					break;
				case EventDeliveryAck:
					message.setDelivered(true);
					break;
				case EventOfflineMessage: //离线消息
					// Offline messages arrive as a list and, like single new messages, are
					// notified only when no activity is registered.
					if (activityList.size() <= 0) {
						EMLog.d(TAG, "received offline messages");
						@SuppressWarnings("unchecked")
						List<EMMessage> messages = (List<EMMessage>)event.getData();
						HXSDKHelper.getInstance().getNotifier().onNewMesg(messages);
					}
					break;
				default:
					break;
				}

			}
		};
		EMChatManager.getInstance().registerEventListener(eventListener);
	}

	@Override
	protected HXNotifier.HXNotificationInfoProvider getNotificationListener() {
		// 可以覆盖默认的设置
		return new HXNotifier.HXNotificationInfoProvider() {

			@Override
			public String getTitle(EMMessage message) {
				// 修改标题,这里使用默认
				return null;
			}

			@Override
			public int getSmallIcon(EMMessage message) {
				// 设置小图标，这里为默认
				return 0;
			}

			// For text messages, bracketed tokens of two or three characters, such as [ab], become
			// [表情]. The sender's name from userDao prefixes the text, and unknown senders are
			// shown as 系统管理员.
			@Override
			public String getDisplayedText(EMMessage message) {
				// 设置状态栏的消息提示，可以根据 message 的类型做相应提示
				String ticker = CommonUtils.getMessageDigest(message, appContext);
				if (message.getType() == EMMessage.Type.TXT) {
					ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
				}
				UserVo user = userDao.getUserVoByID(message.getFrom());
				
				if (user != null) {
					return user.getName() + ": " + ticker;
				} else {
					ticker ="系统管理员: " + ticker ;
					return ticker;
				}
			}

			@Override
			public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
				return null;
			}

			@Override
			public Intent getLaunchIntent(EMMessage message) {
				// 设置点击通知栏跳转事件
				Intent intent = null;
				// A single chat from admin opens CommonsActivity with tag NoticeSmsFm, and one
				// from 100 opens it with BussSmsFm. A single chat from anyone else opens
				// ChatSingleActivity with chatType 1. Every other chat type opens
				// ChatGroupActivity for message.getTo() with chatType 2.
				EMMessage.ChatType chatType = message.getChatType();

				if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
					
					String username = message.getFrom();// 发送者用户名
					if(username.equals("admin")){
						 intent = new Intent(appContext, CommonsActivity.class);
						 Bundle bundle = new Bundle();
						 bundle.putString("tag", "NoticeSmsFm");
						 bundle.putString("username", username);
						 intent.putExtras(bundle);
					}else if(username.equals("100")){
						 intent = new Intent(appContext, CommonsActivity.class);
						 Bundle bundle = new Bundle();
						 bundle.putString("tag", "BussSmsFm");
						 bundle.putString("username", username);
						 intent.putExtras(bundle);	
					}else{
						 intent = new Intent(appContext, ChatSingleActivity.class);
						 intent.putExtra("userid", message.getFrom());
						 intent.putExtra("chatType", 1);
					}
					

				} else { // 群聊信息
							// message.getTo()为群聊id
					 intent = new Intent(appContext, ChatGroupActivity.class);
					 intent.putExtra("groupid", message.getTo());
					 intent.putExtra("chatType", 2);
				}

				return intent;
			}
		};
	}

	@Override
	protected void onConnectionConflict() {
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
		// context rather than from an activity. The conflict extra lets MainActivity tell this
		// case apart from account removal.
		Intent intent = new Intent(appContext, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("conflict", true);
		appContext.startActivity(intent);
	}

	@Override
	protected void onCurrentAccountRemoved() {
		Intent intent = new Intent(appContext, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("account_removed", true);
		appContext.startActivity(intent);
	}

	@Override
	protected HXSDKModel createModel() {
		return new BuHXSDKModel(appContext);
	}

	@Override
	public HXNotifier createNotifier() {
		return new HXNotifier(){
			
			// Skips silent messages, senders whose from_3 preference is true and group chats whose
			// group_3 preference is true. Otherwise it sends a notification marked as foreground
			// or background, then vibrates or plays a tone.
			@Override
			public synchronized void onNewMsg(EMMessage message) {

				if (EMChatManager.getInstance().isSlientMessage(message)) {
					return;
				}

				String chatUsename = null;
				List<String> notNotifyIds = null;

				// 发送者
				String from = message.getFrom();
				
				PreferencesUtil pref = new PreferencesUtil(appContext);
				
				if (pref.getBoolean(from+"_3", false)) {  //如果拉黑单聊用户 拒绝接受
					return;
				}
				// 群消息免打扰
				if (message.getChatType() == EMMessage.ChatType.GroupChat && pref.getBoolean(message.getTo() + "_3", false)) {
					return;
				}

				if (notNotifyIds == null || !notNotifyIds.contains(chatUsename)) {
					if (!EasyUtils.isAppRunningForeground(appContext)) {
						EMLog.d(TAG, "app is running in backgroud");
						sendNotification(message, false);
					} else {
						sendNotification(message, true);
					}
					viberateAndPlayTone(message);
				}

			}
		};
	}

	/**
	 * The cast relies on hxModel being the BuHXSDKModel returned by createModel.
	 */
	@Override
	public BuHXSDKModel getModel() {
		return (BuHXSDKModel) hxModel;
	}

	@Override
	public void logout(final EMCallBack callback) {
		// Wraps the caller's callback so that a null callback is allowed; each SDK result is
		// forwarded unchanged.
		super.logout(new EMCallBack(){
			@Override
			public void onSuccess() {
				if(callback!=null){
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if(callback!=null){
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {    //传入进度
				if(callback!=null){
					callback.onProgress(progress, status);  
				}
			}
			
		});
	}

}
