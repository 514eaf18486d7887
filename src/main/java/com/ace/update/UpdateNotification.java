/*
 * Builds and posts the system notice of a newer app version; tapping it opens the download URL
 * with an ACTION_VIEW intent. setNotice prepares the shared builder with icons, title and
 * auto-cancel, and show, which UpdateUtils calls from its worker thread, adds the version text and
 * the tap intent and then posts the notice. setNotice must run before show, because show uses
 * builder as it stands.
 */
package com.ace.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * The notification that tells of a newer version; a tap opens its download URL.
 */
public class UpdateNotification {
	/**
	 * A fixed id, so each new notice replaces the one still showing instead of stacking beside it.
	 */
	private static final int NOTIFICATION_ID = 1;

	private Context context;
	private int notificationIcon;
	private int icon;
	private String appName;
	private Notification.Builder builder;

	public UpdateNotification(Context context, int notificationIcon, int icon, String appName) {
		this.context = context;
		this.notificationIcon = notificationIcon;
		this.icon = icon;
		this.appName = appName;
	}

	public void setNotice() {
		builder = new Notification.Builder(context)
				.setSmallIcon(notificationIcon)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
				.setContentTitle(appName)
				.setAutoCancel(true);
	}

	void show(String versionName, String downloadUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
		builder.setContentText("发现新版本 " + versionName + "，点击下载")
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_ID, builder.build());
	}
}
