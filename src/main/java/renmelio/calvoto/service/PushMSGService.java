/*
 * Polls for push messages each time the service is started and shows a new one as a notification.
 * onStart launches a MessageListRequest whose callback holds this service. showPushNotification
 * compares a message id with the one saved in AppPreferences, and only for a different id does it
 * save the id and post a custom-layout notification that opens BookMallActivity with that id.
 */
package renmelio.calvoto.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.calvoto.net.MessageListRequest;
import com.calvoto.util.AppPreferences;

import renmelio.calvoto.R;
import renmelio.calvoto.ui.activity.BookMallActivity;

public class PushMSGService extends Service {

	private String notificationServiceName = "notification";
	/**
	 * Every notification uses this one id, so a new message replaces the one already shown.
	 */
	private static int notificationId = 1;
	private NotificationManager notificationManager;
	private Notification notification;

	public final void showPushNotification(String pushid, String content) {

		String oldpushID = AppPreferences
				.getInstance()
				.getPushMsgId(this.getApplicationContext());
		Log.i("push", "Notification---old----->" + oldpushID + "----new --->"
				+ pushid);
		// A repeated id is skipped, so the same message is not shown twice across polls.
		if (!oldpushID.equals(pushid) && oldpushID != pushid) {

			// 存储新的PushMsgId
			Log.i("push", "Notification--->" + pushid + "::" + content);

			// The id is saved before the notification is built, so it counts as seen even if
			// posting fails below.
			AppPreferences.getInstance().setPushMsgId(
					this.getApplicationContext(), pushid);

			notificationManager = (NotificationManager) this
					.getSystemService(notificationServiceName);
			notification = new Notification(R.drawable.icon, "看书网资讯",
					System.currentTimeMillis());
			// Auto-cancel clears the notification when it is tapped, and the ongoing flag keeps
			// the user from swiping it away.
			notification.flags |= Notification.FLAG_ONGOING_EVENT
					| Notification.FLAG_AUTO_CANCEL;

			notification.contentView = new RemoteViews(this.getPackageName(),
					R.layout.notification_layout);

			Intent intent = new Intent(this, BookMallActivity.class);
			// 設置Flag說明，FLAG_ACTIVITY_CLEAR_TOP，如果Activity在Task的堆疊中已經存在，則在它之上器Activity都將被清理掉
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("id", pushid);
			// The pending intent is kept between messages, so its extras are updated to this one's id.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;
			notification.contentView.setImageViewResource(
					R.id.notification_content_img, R.drawable.icon);
			notification.contentView.setTextViewText(
					R.id.notification_content_title, "看书网最新消息");
			notification.contentView.setTextViewText(
					R.id.notification_content_msg, content);

			// 發出通知
			notificationManager.notify(notificationId, notification);
		}
	}

	/**
	 * Binding returns no binder, and the service does its work in onStart.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Each start, which the alarm triggers every 30 minutes, polls the server for messages
		// once. A process the alarm starts afresh reads the saved user id first.
		AppPreferences.getUserId(this);
		new MessageListRequest(
				new PushMessageCallback(this)).execute();
		super.onStart(intent, startId);
	}
}
