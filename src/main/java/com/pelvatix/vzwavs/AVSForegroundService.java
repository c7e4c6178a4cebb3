/*
 * Runs AvsSync intent handling as a foreground IntentService. onStartCommand builds a fresh
 * AvsSync, creates the notification channel on O and later, and posts the ongoing notification
 * through startForeground. It then passes the intent to IntentService, which calls onHandleIntent
 * on its worker thread using the same intentProcessor. Intents are handled one at a time, and the
 * service stops itself when its queue is empty.
 */
package com.pelvatix.vzwavs;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import unnamed.AvsSync;
import unnamed.DrawableIds2;
import unnamed.NotificationChannelFactory;
import unnamed.VzwLogger;

public class AVSForegroundService extends IntentService {

	public final String serviceTag = "MVS_VZWAVSService";
	public AvsSync intentProcessor;
	public Notification notification = null;
	public int notificationId = 1003102;


	public AVSForegroundService() {
		super("AVSForegroundService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			VzwLogger.log("AVS Foreground is destroyed");
			// Removes the ongoing notification together with the foreground state.
			stopForeground(true);
		}
	}

	@Override
	public void onHandleIntent(Intent intent) {
		intentProcessor.handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This must be assigned before super.onStartCommand queues the intent, because
		// onHandleIntent dereferences it. Each start replaces the processor.
		intentProcessor = new AvsSync(this, serviceTag);
		VzwLogger.log("<onStartCommand>>>>");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The "my_channel_01" channel has to exist on O and later before the notification
			// built below can be shown.
			NotificationChannel chan = NotificationChannelFactory
					.create("my_channel_01", "default_channel_id", NotificationManager.IMPORTANCE_MIN);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(chan);
		}

		String text = "Syncing network operator services in the background.";
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_channel_01");
		notification = notificationBuilder.setContentTitle("Network Operator")
				.setSmallIcon(DrawableIds2.ic_stat_4udi3l)
				.setContentText(text).setPriority(
						Notification.PRIORITY_HIGH)
				.setCategory(Notification.CATEGORY_SERVICE)
				.build();

		/* Starts the foreground service. */
		startForeground(notificationId, notification);
		VzwLogger.log("startForeground is called.");
		return super.onStartCommand(intent, flags, startId);
	}
}
