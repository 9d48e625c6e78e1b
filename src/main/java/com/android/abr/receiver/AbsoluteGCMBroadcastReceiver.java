/*
 * Turns incoming cloud-messaging broadcasts into a status-bar notification. Send-error and deleted
 * message types are only logged. Any other message is read from its extras, and a notification is
 * posted when it has a "message" extra. Tapping that notification opens the app's launch activity
 * with the title and message attached. onReceive stores the context in ctx, and createNotification
 * relies on that field, so it must only be called after ctx is set.
 */
package com.android.abr.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.abr.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class AbsoluteGCMBroadcastReceiver extends BroadcastReceiver {

	private final static String TAG = AbsoluteGCMBroadcastReceiver.class
			.getSimpleName();

	private Context ctx;
	private NotificationManager notificationManager;
	private PendingIntent contentIntent;
	private Intent notificationIntent;

	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "onReceive()");
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		// Kept in a field because createNotification reads ctx rather than taking the context as a
		// parameter.
		ctx = context;
		String messageType = gcm.getMessageType(intent);
		if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			Log.e(TAG, "Error: " + intent.getExtras().toString());
		} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
				.equals(messageType)) {
			Log.e(TAG, "Deleted: " + intent.getExtras().toString());
		} else {
			final String id = intent.getExtras().getString("id");
			final String title = intent.getExtras().getString("contentTitle");
			final String ticker = intent.getExtras().getString("tickerText");
			final String text = intent.getExtras().getString("message");
			Log.e(TAG, "id: " + id);
			Log.e(TAG, "title: " + title);
			Log.e(TAG, "ticker: " + ticker);
			Log.e(TAG, "message: " + text);
			// A notification appears only when the "message" extra exists; a missing ticker or
			// title falls back to the app_name string, e.g. a payload with only "message" shows
			// the app name as both ticker and title.
			if (text != null)
				createNotification(1234, (ticker == null ? context
						.getString(R.string.app_name) : ticker),
						(title == null ? context
								.getString(R.string.app_name) : title),
						(text == null ? "No message" : text));
		}
	}

	private void createNotification(int id, String ticker, String title,
			String text) {
		notificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted, so each new message replaces rather than
		// stacks on the previous one.
		notificationManager.cancelAll();
		notificationIntent = ctx.getPackageManager()
				.getLaunchIntentForPackage(ctx.getPackageName());
		// Read by the launched activity to show the message that was tapped.
		notificationIntent.putExtra("title", title);
		notificationIntent.putExtra("message", text);
		// NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK drops
		// the app's existing task so the launch begins fresh.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Request code 0 plus FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras with the newest title and message.
		contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		long when = System.currentTimeMillis();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
		builder.setContentIntent(contentIntent);
		builder.setSmallIcon(R.drawable.status);
		builder.setTicker(ticker);
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setSound(RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// Dismisses the notification once the user taps it.
		builder.setAutoCancel(true);
		builder.setOngoing(false);
		builder.setWhen(when);
		Notification notification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			notification = builder.build();
		} else {
			notification = builder.build();
			notification.flags = Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK;
		}
		notificationManager.notify(id, notification);
	}

}
