/*
 * Shows and removes an ongoing foreground notification about an inserted SIM card from another
 * carrier, and handles taps on it. Callers start the service with an intent: an "isCancel" extra
 * removes the notification, an "isRetry" extra selects the Wi-Fi wording with two action buttons,
 * and otherwise a single tap routes back into onStartCommand. The fixed notificationId links
 * showing, cancelling and the visibility check. In retry mode a connectivity receiver is
 * registered, and cancelNotification unregisters it.
 */
package com.pelvatix.mips.services.simlock.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;

import com.pelvatix.mips.services.simlock.service.UnlockIntentService;

import unnamed.NotificationChannelFactory;
import unnamed.ColorIds;
import unnamed.DrawableIds;
import unnamed.Logger;
import unnamed.NotificationBuilderFactory;
import unnamed.UnlockConstants;
import unnamed.UnlockWorker;

public class NotificationService extends Service {
	/**
	 * Set from each start intent that neither cancels nor carries a tap action. Because it is
	 * static, it holds the last requested mode for any code that reads it.
	 */
	public static boolean isRetry;
	public NotificationManager notificationManager;
	public BroadcastReceiver connectivityReceiver;
	/**
	 * The same id is passed to startForeground, notify, cancel and the lookup in
	 * isNotificationVisible, so all four must keep using this field.
	 */
	public static int notificationId = 63874;
	public String notificationText = "Tap here to use your phone on a different network.";
	
	public NotificationService() {
		super();
		// One receiver object per instance, so the object passed to unregisterReceiver is the same
		// one that was registered.
		connectivityReceiver = new ConnectivityReceiver(this);
	}

	/**
	 * getActiveNotifications lists only this app's posted notifications, so a match on
	 * notificationId means this service's notification is showing. Any exception also yields
	 * false.
	 */
	public static boolean isNotificationVisible(Context context) {
		// to check whether notification is visible(true) or not(false)
		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			for (StatusBarNotification notification : notificationManager.getActiveNotifications()) {
				Logger.log("Notification ID." + notification.getId());
				if (notification.getId() == notificationId) {
					Logger.log("Notification is visible.");
					return true;
				}
			}
		} catch (Throwable t) {
			Logger.error("NotificationService -> startWIFISettings : " + t.getMessage());
		}
		Logger.log("Notification is not visible.");
		return false;
	}

	/**
	 * The receiver is unregistered first so no connectivity callbacks arrive after the
	 * notification is gone. stopForeground(true) removes the foreground notification, and cancel
	 * also clears an entry posted only through notify. The manager is looked up here when
	 * showNotification never ran in this instance.
	 */
	public final void cancelNotification(Context context) {
		try {
			unregisterConnectivityReceiver(context);
			stopForeground(true);
			if (notificationManager == null) {
				Logger.log("creating mNotifyMgr");
				notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
			}
			notificationManager.cancel(notificationId);
			stopSelf();
		} catch (Throwable t) {
			Logger.error("NotificationService -> cancelNotification : " + t.getMessage());
		}
	}

	public final void unregisterConnectivityReceiver(Context context) {
		try {
			Logger.log("Un Register Connectivity Change event.");
			// unregisterReceiver throws IllegalArgumentException when the receiver was never
			// registered, as in non-retry mode. The catch lets cancelNotification carry on.
			unregisterReceiver(connectivityReceiver);
		} catch (Throwable t) {
			Logger.error("unRegisterConnectivityReceiver -> error : " + t.getMessage());
		}
	}

	// Runs the unlock process again on a background thread
	public final void startUnlockAgain(Context context) {
		try {
			// The intent is not sent to UnlockIntentService. It is handed straight to
			// UnlockWorker.process with the retry action, on a new thread so the caller's thread
			// is not blocked.
			new Thread(new Runnable(){
				public void run() {
					Logger.log("Starting the unlock process again with Manual retry.");
					Intent intent = new Intent(context, UnlockIntentService.class);
					intent.setAction(UnlockConstants.ACTION_RETRY_UNLOCK);
					UnlockWorker.process(context, intent);
				}
			}).start();
		} catch (Throwable t) {
			Logger.error("NotificationService -> startUnlockAgain : " + t.getMessage());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			Logger.log("NotificationService -> onStartCommand : " + intent.getAction());
			if ("Connect to Wi-Fi".equals(intent.getAction())) {

			} else if ("Don't have Wi-Fi?".equalsIgnoreCase(intent.getAction())) {
				Logger.log("Notification -> Don't have Wi-Fi clicked");
				cancelNotification(this);
				startCustomerCareActivity(this);
			} else if ("Notification_Clicked".equals(intent.getAction())) {
				Logger.log("Notification -> Notification clicked");
				cancelNotification(this);
				startCustomerCareActivity(this);
			} else {
				Logger.log("Notification -> Start the notification.");
				// Only an explicit true cancels. A missing extra means show.
				boolean isCancel = intent.getBooleanExtra("isCancel", false);
				if (isCancel) {
					Logger.log("Notification -> Explicit cancellation");
					cancelNotification(this);
				} else {
					// Stored before showing, so a later restart or another reader sees the current
					// mode.
					isRetry = intent.getBooleanExtra("isRetry", false);
					showNotification(this, isRetry);
				}
			}
		} catch (Throwable t) {
			Logger.error("NotificationService -> onStartCommand : " + t.getMessage());
		}
		// START_STICKY asks the system to recreate the service if it is killed. A restart may
		// deliver a null intent, and the resulting exception is caught and logged.
		return START_STICKY;
	}

	// Starts this service with the "isCancel" extra so that it cancels the notification.
	public static void cancelNotificationExplicitly(Context context) {
		try {
			Logger.log("Cancelling Notification explicitly");
			Intent notificationService = new Intent(context, NotificationService.class);
			notificationService.putExtra("isCancel", true);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				Logger.log("Starting regular notification service..");
				context.startService(notificationService);
			} else {
				Logger.log("Starting regular notification service");
				context.startService(notificationService);
			}
		} catch (Throwable t) {
			Logger.error("NotificationService -> cancelNotificationExplicitly : " + t.getMessage());
		}
	}

	/**
	 * Only runs on API 26 and later, and only creates the channel when the "Diagnostics" id is not
	 * yet registered. That id must match the setChannelId call in showNotification.
	 */
	public static void createDiagnosticsChannel(Context context, NotificationManager manager) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel channel = manager.getNotificationChannel("Diagnostics");
			if (channel == null) {
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				channel = NotificationChannelFactory.create("Diagnostics", "Diagnostics", importance);
				channel.setDescription("This notification type will be displayed when you are interacting with Acme customer support representatives for device issues.");
				manager.createNotificationChannel(channel);
			}
		}
	}

	/**
	 * isRetry picks the text and the tap targets. The API 26 branch attaches the channel, big-text
	 * style, maximum priority and accent color. Older versions build without a channel.
	 */
	public final void showNotification(Context context, boolean isRetry) {
		Logger.log("startNotificationService -> isRetry : " + isRetry);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		if(isRetry) {
			notificationText = "To use this carrier’s SIM, first connect to Wi-Fi.";
		} else {
			notificationText = "Tap here to use your phone on a different network.";
		}
		Notification.Builder builder = null;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			createDiagnosticsChannel(this, notificationManager);
			builder = NotificationBuilderFactory.create(this, "Diagnostics").setChannelId("Diagnostics")
				.setContentTitle("Non-Acme SIM card inserted")
				.setContentText(notificationText)
				.setSmallIcon(DrawableIds.ic_launcher_foreground)
				.setPriority(Notification.PRIORITY_MAX).setStyle(new Notification.BigTextStyle().bigText(notificationText))
				.setColor(getResources().getColor(ColorIds.colorPrimary));
		} else {
			builder = new Notification.Builder(this).
				setContentTitle("Non-Acme SIM card inserted").
				setContentText(notificationText).
				setStyle(new Notification.BigTextStyle().bigText(notificationText)).
				setSmallIcon(DrawableIds.ic_launcher_foreground);
		}
		
		// In retry mode the notification gets two activity buttons with request codes 0 and 1, and
		// FLAG_UPDATE_CURRENT refreshes their intents on each show. "Connect to Wi-Fi" opens
		// SettingsActivity directly, so that action never reaches onStartCommand from this button.
		if(isRetry) {
			registerConnectivityReceiver(this);
			Intent wifiSettingsIntent = new Intent(context, SettingsActivity.class);
			wifiSettingsIntent.setAction("Connect to Wi-Fi");
			PendingIntent pendingWifiIntent = PendingIntent.getActivity(context, 0, wifiSettingsIntent, PendingIntent.FLAG_UPDATE_CURRENT |
			PendingIntent.FLAG_IMMUTABLE);
			
			Intent customerCareIntent = new Intent(context, CustomerCareActivity.class);
			customerCareIntent.setAction("Don't have Wi-Fi?");
			PendingIntent pendingCustomerCareIntent = PendingIntent.getActivity(context, 1, customerCareIntent, PendingIntent.FLAG_UPDATE_CURRENT |
			PendingIntent.FLAG_IMMUTABLE);
			
			builder.addAction(DrawableIds.ic_launcher_foreground, "Connect to Wi-Fi", pendingWifiIntent);
			builder.addAction(DrawableIds.ic_launcher_background, "Don't have Wi-Fi?", pendingCustomerCareIntent);
		} else {
			// In non-retry mode a tap starts this service with "Notification_Clicked".
			// onStartCommand then cancels the notification and opens customer care.
			Intent customerCareIntent = new Intent(context, NotificationService.class);
			customerCareIntent.setAction("Notification_Clicked");
			PendingIntent pendingCustomerCareIntent = PendingIntent.getService(context, 0, customerCareIntent, PendingIntent.FLAG_UPDATE_CURRENT |
			PendingIntent.FLAG_IMMUTABLE);
			
			builder.setContentIntent(pendingCustomerCareIntent);
		} 
		
		Notification notification = builder.build();
		// Assigning the flags replaces any flags set by the builder. Ongoing plus no-clear stops
		// the user from swiping the notification away, so only cancelNotification removes it.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;

		// make it foreground
		startForeground(notificationId, notification);
		Logger.log("Notification created: " + notificationId);
		// startForeground has already posted it under the same id, so this call updates that one
		// entry rather than adding a second.
		notificationManager.notify(notificationId, notification);
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported. The service is driven only by start intents.
		return null;
	}
	
	public final void startCustomerCareActivity(Context context) {
		try {
			Logger.log("starting customer care activity");
			Intent customerCare = new Intent(context, CustomerCareActivity.class);
			// NEW_TASK is needed because the activity is started from a service context, which has
			// no task of its own.
			customerCare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(customerCare);
		} catch (Throwable t) {
			Logger.error("NotificationService -> startCustomerCareActivity : " + t.getMessage());
		}
	}

	public final void registerConnectivityReceiver(Context context) {
		try {
			Logger.log("Register Connectivity Change event.");
			IntentFilter intentFilter = new IntentFilter();
			// Listens for CONNECTIVITY_ACTION broadcasts while the retry notification is shown.
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(connectivityReceiver, intentFilter);
		} catch (Throwable t) {
			Logger.error("registerConnectivityReceiver -> error : " + t.getMessage());
		}
	}

	/**
	 * Static forwarders let code that holds a service instance cancel the notification or retry
	 * the unlock.
	 */
	public static void cancelFromService(NotificationService service, Context context) {
		service.cancelNotification(context);
	}
	
	public static void retryUnlockFor(NotificationService service, Context context) {
		service.startUnlockAgain(context);
	}
}
