/*
 * Posts an ongoing prompt that asks the user to turn on Wi-Fi Calling or HD Voice, and handles
 * both the broadcasts that trigger it and the ones its buttons send back. onReceive sends the
 * trigger actions CALL_DROP, LO_SIGNAL and VOLTE_NOTIFICATION to showWifiCallingNotification or
 * showVolteNotification. It handles the click and cancel actions by uploading a
 * WiFiCallingNotificationDTO and then calling dismissNotification. Both show methods and
 * dismissNotification use the id 8001, so a newly posted prompt of either kind replaces the one
 * already showing. The type and reason attached to each report come from PrefStore keys that the
 * signal listener writes before it starts its follow-up checks.
 */
package com.pelvatix.mips.services.self.wificalling.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelvatix.mips.services.self.wificalling.activity.SELFWifiCallingEnableRequestActivity;
import com.pelvatix.mips.services.self.wificalling.activity.SELFWifiCallingVolteEnableRequestActivity;
import com.pelvatix.mips.services.self.wificalling.dto.VolteCallingAlertNotification;
import com.pelvatix.mips.services.self.wificalling.dto.WiFiCallingNotificationDTO;
import com.pelvatix.mips.services.self.wificalling.dto.WifiCallingAlertNotification;

import unnamed.AppLogger;
import unnamed.DeviceInfoProvider;
import unnamed.ConnectivityUtils;
import unnamed.PrefStore;
import unnamed.SubscriberInfo;
import unnamed.UploadRecordStore;
import unnamed.WifiCallingSettings;
import androidx.core.app.NotificationCompat;
import unnamed.DrawableIds;

/**
 * Class for handling notifications
 */
public class SELFWifiCallingNotificationService extends BroadcastReceiver {

    /**
     * Builds the HD Voice prompt and posts it under id 8001. Any exception is only logged, so the
     * caller cannot tell whether anything was posted.
     */
    public static void showVolteNotification(final Context context, String type) {

        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The target activity gets the volteEnable action, which is the same string that
            // onReceive's second branch matches.
            Intent intent = new Intent(context, SELFWifiCallingVolteEnableRequestActivity.class);
            intent.setAction("com.pelvatix.mips.services.self.wificalling.volteEnable");
            // NEW_TASK lets the activity start from the notification, outside any existing task;
            // CLEAR_TASK clears any task that already holds that activity before it starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            int version = Build.VERSION.SDK_INT;
            // As in showWifiCallingNotification, Learn More opens the HD Voice screen directly.
            // Both pending intents use request code 0; FLAG_UPDATE_CURRENT refreshes an existing
            // entry with the same target and action.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // The intent variable is reused for Cancel, an explicit broadcast to this receiver
            // that onReceive's cancel branch handles.
            intent = new Intent(context, SELFWifiCallingNotificationService.class);
            intent.setAction("com.pelvatix.mips.services.self.wificalling.cancel");
            AppLogger.log("Pending Intent SELFWifiCallingNotificationService", false);
            PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            AppLogger.log("Pending Intent SELFWifiCallingNotificationService", false);
            Notification notification = null;
            // This compat style is used only in the API 26+ branch; the older branch builds a
            // platform BigTextStyle, because Notification.Builder.setStyle accepts only a platform
            // style.
            NotificationCompat.BigTextStyle bigtextStyle = new NotificationCompat.BigTextStyle();
            bigtextStyle.setBigContentTitle("Looking for an improved call experience?");
            bigtextStyle.bigText("HD Voice provides a more natural-sounding audio experience and access to the latest network upgrades. Please turn on your HD Voice feature.");
            // On Android 8.0 and later a notification needs an existing channel, so
            // createNotificationChannel runs before the builder targets "WIFI_Calling"; that id
            // has to match the channel it creates.
            if (version >= Build.VERSION_CODES.O) {
                WifiCallingSettings.createNotificationChannel(manager);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "WIFI_Calling");
                notificationBuilder.setChannelId("WIFI_Calling");
                notificationBuilder.setContentTitle("Looking for an improved call experience?");
                notificationBuilder.setContentText("HD Voice provides a more natural-sounding audio experience and access to the latest network upgrades. Please turn on your HD Voice feature.");
                notificationBuilder.setSmallIcon(DrawableIds.wifi_calling_notification);
                notificationBuilder.addAction(0, "Learn More", pendingIntent);
                notificationBuilder.addAction(0, "Cancel", pendingIntentCancel);
                // Tapping does not remove the prompt; it goes away only through
                // dismissNotification or a later post under the same id.
                notificationBuilder.setAutoCancel(false);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setStyle(bigtextStyle);
                notificationBuilder.setColor(0xff000000);
                notification = notificationBuilder.build();
            } else {

                // Below API 26 there are no channels, so the framework builder is used without
                // one.
                Notification.Builder notificationBuilder = new Notification.Builder(context);
                notificationBuilder.setContentTitle("Looking for an improved call experience?");
                notificationBuilder.setContentText("HD Voice provides a more natural-sounding audio experience and access to the latest network upgrades. Please turn on your HD Voice feature.");
                notificationBuilder.setStyle(new Notification.BigTextStyle().bigText("HD Voice provides a more natural-sounding audio experience and access to the latest network upgrades. Please turn on your HD Voice feature."));
                notificationBuilder.setSmallIcon(DrawableIds.wifi_calling_notification);
                notificationBuilder.addAction(0, "Learn More", pendingIntent);
                notificationBuilder.addAction(0, "Cancel", pendingIntentCancel);
                notificationBuilder.setColor(0xff000000);
                notificationBuilder.setAutoCancel(false);
                notificationBuilder.setContentIntent(pendingIntent);
                notification = notificationBuilder.build();
            }
            if (notification != null) {
                // The plain assignment replaces every flag the builder set with these two:
                // NO_CLEAR keeps the prompt through "clear all", and ONGOING_EVENT marks it
                // ongoing.
                notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
                // Reusing 8001 replaces any Wi-Fi or HD Voice prompt already showing, and it is
                // the id that onReceive passes to dismissNotification.
                manager.notify(8001, notification);
            }

        } catch (Exception e) {
            AppLogger.log("startNotificationForVolteService Exception " + e.getMessage(), false);
        }
    }

    /**
     * Builds the Wi-Fi Calling prompt. Both type branches set identical title, text and actions,
     * so "CALL_DROP", "SIGNAL", any other value and null all give the same result.
     */
    public static void showWifiCallingNotification(final Context context, String type) {

        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context, SELFWifiCallingEnableRequestActivity.class);
            // This action matches onReceive's first branch, the one that records
            // "notificationClicked".
            intent.setAction("com.pelvatix.mips.services.self.wificalling.enable");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            int version = Build.VERSION.SDK_INT;
            // Learn More opens the Wi-Fi Calling screen itself, as Android 12 and later let a
            // notification start an activity only directly; the screen then reports the click
            // and takes the notification down through onReceive. Cancel goes to this receiver.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            intent = new Intent(context, SELFWifiCallingNotificationService.class);
            intent.setAction("com.pelvatix.mips.services.self.wificalling.cancel");
            PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = null;
            NotificationCompat.BigTextStyle bigtextStyle = new NotificationCompat.BigTextStyle();
            // Calling equalsIgnoreCase on the literal keeps a null type from throwing; null falls
            // to the else branch.
            if ("CALL_DROP".equalsIgnoreCase(type)) {
                bigtextStyle.setBigContentTitle("Want to improve your calling experience indoors?");
                bigtextStyle.bigText("Using Wi-Fi Calling may improve your voice calling experience. Please turn on your Wi-Fi Calling feature.");
                // Same split as in showVolteNotification: a channel and the compat builder from
                // API 26, the framework builder below it.
                if (version >= Build.VERSION_CODES.O) {
                    WifiCallingSettings.createNotificationChannel(manager);
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "WIFI_Calling");
                    notificationBuilder.setChannelId("WIFI_Calling");
                    notificationBuilder.setContentTitle("Want to improve your calling experience indoors?");
                    notificationBuilder.setContentText("Using Wi-Fi Calling may improve your voice calling experience. Please turn on your Wi-Fi Calling feature.");
                    notificationBuilder.setSmallIcon(DrawableIds.wifi_calling_notification);
                    notificationBuilder.addAction(0, "Learn More", pendingIntent);
                    notificationBuilder.addAction(0, "Cancel", pendingIntentCancel);
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setStyle(bigtextStyle);
                    notificationBuilder.setAutoCancel(false);
                    notificationBuilder.setColor(0xff000000);
                    notification = notificationBuilder.build();
                } else {

                    Notification.Builder notificationBuilder = new Notification.Builder(context);
                    notificationBuilder.setContentTitle("Want to improve your calling experience indoors?");
                    notificationBuilder.setContentText("Using Wi-Fi Calling may improve your voice calling experience. Please turn on your Wi-Fi Calling feature.");
                    notificationBuilder.setStyle(new Notification.BigTextStyle().bigText("Using Wi-Fi Calling may improve your voice calling experience. Please turn on your Wi-Fi Calling feature."));
                    notificationBuilder.setSmallIcon(DrawableIds.wifi_calling_notification);
                    notificationBuilder.addAction(0, "Learn More", pendingIntent);
                    notificationBuilder.addAction(0, "Cancel", pendingIntentCancel);
                    notificationBuilder.setColor(0xff000000);
                    notificationBuilder.setAutoCancel(false);
                    notificationBuilder.setContentIntent(pendingIntent);
                    notification = notificationBuilder.build();
                }
            } else {
                // Same title and text as the CALL_DROP branch; onReceive reaches this branch with
                // type "SIGNAL".
                bigtextStyle.setBigContentTitle("Want to improve your calling experience indoors?");
                bigtextStyle.bigText("Using Wi-Fi Calling may improve your voice calling experience. Please turn on your Wi-Fi Calling feature.");
                if (version >= Build.VERSION_CODES.O) {
                    WifiCallingSettings.createNotificationChannel(manager);
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "WIFI_Calling");
                    notificationBuilder.setChannelId("WIFI_Calling");
                    notificationBuilder.setContentTitle("Want to improve your calling experience indoors?");
                    notificationBuilder.setContentText("Using Wi-Fi Calling may improve your voice calling experience. Please turn on your Wi-Fi Calling feature.");
                    notificationBuilder.setSmallIcon(DrawableIds.wifi_calling_notification);
                    notificationBuilder.addAction(0, "Learn More", pendingIntent);
                    notificationBuilder.addAction(0, "Cancel", pendingIntentCancel);
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setStyle(bigtextStyle);
                    notificationBuilder.setAutoCancel(false);
                    notificationBuilder.setColor(0xff000000);
                    notification = notificationBuilder.build();
                } else {

                    Notification.Builder notificationBuilder = new Notification.Builder(context);
                    notificationBuilder.setContentTitle("Want to improve your calling experience indoors?");
                    notificationBuilder.setContentText("Using Wi-Fi Calling may improve your voice calling experience. Please turn on your Wi-Fi Calling feature.");
                    notificationBuilder.setStyle(new Notification.BigTextStyle().bigText("Using Wi-Fi Calling may improve your voice calling experience. Please turn on your Wi-Fi Calling feature."));
                    notificationBuilder.setSmallIcon(DrawableIds.wifi_calling_notification);
                    notificationBuilder.addAction(0, "Learn More", pendingIntent);
                    notificationBuilder.addAction(0, "Cancel", pendingIntentCancel);
                    notificationBuilder.setColor(0xff000000);
                    notificationBuilder.setAutoCancel(false);
                    notificationBuilder.setContentIntent(pendingIntent);
                    notification = notificationBuilder.build();
                }
            }
            if (notification != null) {
                // As in the HD Voice prompt, this overwrites the builder's flags so that the
                // prompt cannot be swiped or cleared.
                notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
                // Posting under 8001 replaces an HD Voice prompt if one is up, because the two
                // prompts share the id.
                manager.notify(8001, notification);
            }

        } catch (Exception e) {
            AppLogger.log("startNotificationService Exception " + e.getMessage(), false);
        }
    }


    /**
     * Cancels the prompt first, then broadcasts ACTION_CLOSE_SYSTEM_DIALOGS so that system dialogs
     * such as the notification shade close. Because of that order, the cancel has already happened
     * if the broadcast throws; exceptions are dropped without logging.
     */
    public final void dismissNotification(Context ctx, int id) {

        try {
            // A null context does nothing at all.
            if (ctx != null) {
                AppLogger.log("Broadcast for dismissNotification is called", false);
                NotificationManager manager =
                        (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(id);
                ctx.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles both the notification button actions and the trigger actions that post a prompt;
     * a Learn More click comes from the screen that the notification opened, with that screen as
     * the context. Every action is compared ignoring case. The stored type and reason are read
     * first so each click or cancel report carries the context that caused the prompt.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            String notificationType = PrefStore.getString(context.getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_TYPE");
            String notificationReason = PrefStore.getString(context.getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_REASON");
            // A null action matches none of the branches, because each comparison is called on the
            // literal, so the broadcast is ignored.
            if ("com.pelvatix.mips.services.self.wificalling.enable".equalsIgnoreCase(intent.getAction())) {

                AppLogger.log("Notification Callback for Enabling VoWifi", false);
                // The report records device make, model, firmware, the current time in
                // milliseconds, the event name, IMEI, MDN, MVS version and the prepay flag.
                WiFiCallingNotificationDTO wiFiCallingNotificationDTO = new
                        WiFiCallingNotificationDTO(WifiCallingSettings.getDeviceMake(),
                        WifiCallingSettings.getDeviceModel(), WifiCallingSettings.getFirmwareVersion(),
                        System.currentTimeMillis(), "notificationClicked",
                        ConnectivityUtils.getImei(context.getApplicationContext()),
                        SubscriberInfo.getMdn(context.getApplicationContext()), WifiCallingSettings.getMvsVersion
                        (context.getApplicationContext()), DeviceInfoProvider.isPrepayDevice(context.getApplicationContext()));
                // A Wi-Fi Calling click carries a WifiCallingAlertNotification holding the stored
                // type and reason.
                wiFiCallingNotificationDTO.setWifiNotification(new WifiCallingAlertNotification(false, notificationType, notificationReason));
                // The click is recorded before any start of the activity here, so it is still
                // reported even if that launch fails.
                UploadRecordStore.getInstance().upload(context.getApplicationContext(), wiFiCallingNotificationDTO);
                Intent dhcIntent = new Intent(context.getApplicationContext(), SELFWifiCallingEnableRequestActivity.class);
                // When the notification opened the screen, the screen itself is the context here
                // and is not started again. Otherwise the activity is started from the application
                // context, first without flags. If that throws, it is retried with
                // NEW_TASK|CLEAR_TASK, which a non-activity context needs. A second failure
                // reaches the outer catch, and the notification is then not dismissed.
                if (!(context instanceof Activity)) {
                    try {
                        context.getApplicationContext().startActivity(dhcIntent);
                    } catch (Throwable e) {
                        AppLogger.log("initializeDHCMobileFirstActivity Exception " + e.getMessage(), false);
                        dhcIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.getApplicationContext().startActivity(dhcIntent);
                    }
                }
                // Runs whether or not this branch started the activity, so a click always clears
                // prompt 8001 unless the retried start throws.
                dismissNotification(context, 8001);
                AppLogger.log("initializeDHCMobileFirstActivity end", false);
            } else if ("com.pelvatix.mips.services.self.wificalling.volteEnable".equalsIgnoreCase(intent.getAction())) {
                AppLogger.log("Notification Callback for Enabling Volte", false);
                // Same device fields as the Wi-Fi click report, with the event name
                // "volteNotificationClicked".
                WiFiCallingNotificationDTO wiFiCallingNotificationDTO = new
                        WiFiCallingNotificationDTO(WifiCallingSettings.getDeviceMake(),
                        WifiCallingSettings.getDeviceModel(), WifiCallingSettings.getFirmwareVersion(),
                        System.currentTimeMillis(), "volteNotificationClicked",
                        ConnectivityUtils.getImei(context.getApplicationContext()),
                        SubscriberInfo.getMdn(context.getApplicationContext()), WifiCallingSettings.getMvsVersion
                        (context.getApplicationContext()), DeviceInfoProvider.isPrepayDevice(context.getApplicationContext()));
                // An HD Voice click attaches a VolteCallingAlertNotification instead of the Wi-Fi
                // alert.
                wiFiCallingNotificationDTO.setVolteNotification(new VolteCallingAlertNotification(false, notificationType, notificationReason));
                UploadRecordStore.getInstance().upload(context.getApplicationContext(), wiFiCallingNotificationDTO);
                Intent dhcIntent = new Intent(context.getApplicationContext(), SELFWifiCallingVolteEnableRequestActivity.class);
                // Same launch rule as the enable branch: an Activity context is not restarted;
                // otherwise the plain start is retried with NEW_TASK|CLEAR_TASK.
                if (!(context instanceof Activity)) {
                    try {
                        context.getApplicationContext().startActivity(dhcIntent);
                    } catch (Throwable e) {
                        AppLogger.log("initializeDHCMobileFirstActivity Exception " + e.getMessage(), false);
                        dhcIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.getApplicationContext().startActivity(dhcIntent);
                    }
                }
                dismissNotification(context, 8001);
                AppLogger.log("initializeDHCMobileFirstActivity end", false);

            } else if ("com.pelvatix.mips.services.self.wificalling.cancel".equalsIgnoreCase(intent.getAction())) {
                AppLogger.log("Notification Callback for Try Cancel", false);
                WiFiCallingNotificationDTO wiFiCallingNotificationDTO = new
                        WiFiCallingNotificationDTO(WifiCallingSettings.getDeviceMake(),
                        WifiCallingSettings.getDeviceModel(), WifiCallingSettings.getFirmwareVersion(),
                        System.currentTimeMillis(), "notificationCanceled",
                        ConnectivityUtils.getImei(context.getApplicationContext()),
                        SubscriberInfo.getMdn(context.getApplicationContext()), WifiCallingSettings.getMvsVersion
                        (context.getApplicationContext()), DeviceInfoProvider.isPrepayDevice(context.getApplicationContext()));
                // The cancel action is shared by both prompts, so the stored type decides which
                // alert is attached. The comparison is case-sensitive: "VOLTE_NOTIFICATION"
                // attaches a Volte alert, while "NO_SIGNAL", "LO_SIGNAL" or null attach a Wi-Fi
                // alert.
                if("VOLTE_NOTIFICATION".equals(notificationType))
                    wiFiCallingNotificationDTO.setVolteNotification(new VolteCallingAlertNotification(false, notificationType, notificationReason));
                else
                    wiFiCallingNotificationDTO.setWifiNotification(new WifiCallingAlertNotification(false, notificationType, notificationReason));

                UploadRecordStore.getInstance().upload(context.getApplicationContext(), wiFiCallingNotificationDTO);
                // Cancel only reports and dismisses; it opens no screen.
                dismissNotification(context, 8001);
            } else if ("CALL_DROP".equalsIgnoreCase(intent.getAction())) {
                AppLogger.log("Notification Start The Notification", false);
                // Trigger actions post the prompt from the application context, so the
                // notification does not depend on the receiver's context.
                showWifiCallingNotification(context.getApplicationContext(), "CALL_DROP");
            } else if ("LO_SIGNAL".equalsIgnoreCase(intent.getAction())) {
                AppLogger.log("Notification Start The Notification", false);
                // LO_SIGNAL is passed on as "SIGNAL", which showWifiCallingNotification handles in
                // its non-CALL_DROP branch.
                showWifiCallingNotification(context.getApplicationContext(), "SIGNAL");
            } else if ("VOLTE_NOTIFICATION".equalsIgnoreCase(intent.getAction())) {
                AppLogger.log("Notification Start The Notification", false);
                // Posts the HD Voice prompt under the same id 8001, replacing any Wi-Fi prompt.
                showVolteNotification(context.getApplicationContext(), "VOLTE_NOTIFICATION");
            }
        } catch (Exception e) {
            // Any exception, such as one from a PrefStore read or an upload, is logged and the
            // receiver returns normally, so later branch steps such as the dismiss are skipped.
            AppLogger.log("Exception " + e.getMessage(), false);
        }
    }

}
