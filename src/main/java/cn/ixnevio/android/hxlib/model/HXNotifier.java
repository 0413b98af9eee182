/*
 * Posts new-message notifications and plays vibration and sound according to the model's settings,
 * with the global notification switch gating all of it. The title, text, icon and launch intent
 * come from the provider passed to init, so init must run before any message arrives. Every
 * notification uses the same id, so a newer message replaces the earlier one instead of stacking.
 */
package cn.ixnevio.android.hxlib.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import cn.ixnevio.android.R;
import cn.ixnevio.android.hxlib.controller.HXSDKHelper;
import cn.ixnevio.android.utils.CommonUtils;

import com.easemob.chat.EMMessage;

import java.util.List;

/**
 * 新消息通知：按设置里的通知、声音、震动开关提示，点击通知打开 provider 给出的界面
 */
public class HXNotifier {

	/**
	 * Serves both as the PendingIntent request code and as the notification id; with
	 * FLAG_UPDATE_CURRENT, each new message updates the one existing notification and its intent.
	 */
	private static final int NOTIFY_ID = 341;

	protected Context appContext;

	protected HXNotificationInfoProvider notificationInfoProvider;

	public void init(Context context, HXNotificationInfoProvider provider) {
		appContext = context;
		notificationInfoProvider = provider;
	}

	/**
	 * Synchronized, so concurrent calls post and sound one at a time.
	 */
	public synchronized void onNewMsg(EMMessage message) {
		sendNotification(message, false);
		viberateAndPlayTone(message);
	}

	/**
	 * 离线消息：只提示最后一条
	 */
	public synchronized void onNewMesg(List<EMMessage> messages) {
		if (messages != null && !messages.isEmpty()) {
			// Of a batch of three messages, only the third is posted and sounded, once.
			onNewMsg(messages.get(messages.size() - 1));
		}
	}

	protected void sendNotification(EMMessage message, boolean isForeground) {
		if (!HXSDKHelper.getInstance().getModel().getSettingMsgNotification()) {
			return;
		}
		String title = notificationInfoProvider.getTitle(message);
		String text = notificationInfoProvider.getDisplayedText(message);
		int icon = notificationInfoProvider.getSmallIcon(message);
		Intent intent = notificationInfoProvider.getLaunchIntent(message);
		// Needed because the activity is started from the application context, not from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pending = PendingIntent.getActivity(appContext, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// A null title or text, or a zero icon, falls back to the app name, the message digest or
		// the app logo; the ticker keeps the provider's text even when it is null.
		Notification notification = new Notification.Builder(appContext)
				.setSmallIcon(icon != 0 ? icon : R.drawable.ic_logo)
				.setContentTitle(title != null ? title : appContext.getString(R.string.app_name))
				.setContentText(text != null ? text : CommonUtils.getMessageDigest(message, appContext))
				.setTicker(text)
				.setWhen(message.getMsgTime())
				.setAutoCancel(true)
				.setContentIntent(pending)
				.build();
		((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID, notification);
	}

	public void viberateAndPlayTone(EMMessage message) {
		HXSDKModel model = HXSDKHelper.getInstance().getModel();
		if (!model.getSettingMsgNotification()) {
			return;
		}
		// By the Vibrator pattern rules this waits 0 ms, buzzes 180, pauses 80 and buzzes 120; -1
		// plays it once without repeating.
		if (model.getSettingMsgVibrate()) {
			((Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[] { 0, 180, 80, 120 }, -1);
		}
		if (model.getSettingMsgSound()) {
			Ringtone ringtone = RingtoneManager.getRingtone(appContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			// getRingtone can return null when no default tone resolves, and then nothing is
			// played.
			if (ringtone != null) {
				ringtone.play();
			}
		}
	}

	/**
	 * 通知内容的提供者，返回 null 或 0 时用默认值
	 */
	public interface HXNotificationInfoProvider {
		String getDisplayedText(EMMessage message);

		String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

		String getTitle(EMMessage message);

		int getSmallIcon(EMMessage message);

		Intent getLaunchIntent(EMMessage message);
	}
}
