/*
 * Runs the venue event sync. requestEventDetails or requestServerRetry queues
 * VenueManagementWorkManager as unique work. fetchEventDetails downloads the events for this make
 * and model and rewrites the eventDao table with the events meant for this phone. It then stores
 * the sync time, profile version and interval in the default preferences. rescheduleAlarm and
 * cancelAlarm manage a single retry alarm through retryIntent, and the two $default bridges fill
 * in Kotlin's defaults before calling through.
 */
package com.pelvatix.mips.services.venuemanagement.network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.pelvatix.mips.services.venuemanagement.model.VenueManagementDataBase;
import com.pelvatix.mips.services.venuemanagement.receiver.VenueManagementRetryReceiver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.List;

import unnamed.VenueConstants;
import unnamed.VenueEventDao;
import unnamed.VenueLog;

/**
 * Venue event sync: queues VenueManagementWorkManager, fetches the events for this phone from the
 * venue server into venuemanagement.db (table eventDetail), and retries failed syncs by an alarm
 * that sends VENUE_MANAGEMENT_SERVER_RETRY.
 */
public final class VenueManagementUtility {
    public static final Companion Companion = new Companion();
    public static final String RETRY_ACTION = "com.pelvatix.mips.services.VENUE_MANAGEMENT_SERVER_RETRY";
    /** The venue-events server. */
    public static String serverUrl = "https://mobile.example/SSFGateway/mvs/venue/events";
    public static long retryIntervalMillis = 6 * AlarmManager.INTERVAL_HOUR;
    private static VenueManagementUtility instance;

    public static final class Companion {
        public synchronized VenueManagementUtility getInstance() {
            if (instance == null) {
                instance = new VenueManagementUtility();
            }
            return instance;
        }
    }

    /** Kotlin's default-argument bridge: bit 2 of mask leaves isRetry at its default, false. */
    public static void scheduleAlarm$default(VenueManagementUtility utility, Context context, boolean isRetry, int mask, Object marker) {
        if ((mask & 2) != 0) {
            isRetry = false;
        }
        utility.rescheduleAlarm(context, isRetry);
    }

    /** Kotlin's default-argument bridge: bit 4 of mask leaves scheduleType at its default, 0. */
    public static void requestServerRetry$default(VenueManagementUtility utility, Context context, boolean isAlarmTask, int scheduleType, int mask, Object marker) {
        if ((mask & 4) != 0) {
            scheduleType = 0;
        }
        utility.requestServerRetry(context, isAlarmTask, scheduleType);
    }

    /** The sync conditions are met: the sync is enabled and queued. */
    public void requestEventDetails(Context context, boolean isAlarmTask, int scheduleType) {
        // apply writes to disk asynchronously, but readers of these preferences see the value at
        // once, before the work runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(VenueConstants.syncEnabledKey(), true).apply();
        requestServerRetry(context, isAlarmTask, scheduleType);
    }

    public void requestServerRetry(Context context, boolean isAlarmTask, int scheduleType) {
        VenueLog.log("VenueManagementUtility request sync, alarm task " + isAlarmTask + " type " + scheduleType);
        // Only isAlarmTask reaches the worker; scheduleType goes to the log alone.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(VenueManagementWorkManager.class)
                .setInputData(new Data.Builder().putBoolean("isAlarmTask", isAlarmTask).build())
                .addTag("VenueManagementWorkManager")
                .build();
        // REPLACE under one unique name cancels any queued or running sync, so two calls in a row
        // leave only the second.
        WorkManager.getInstance(context).enqueueUniqueWork("VenueManagementWorkManager", ExistingWorkPolicy.REPLACE, request);
    }

    /** Replaces the stored events with the server's events for this phone; true when it answered. */
    public boolean fetchEventDetails(Context context) throws IOException {
        // Build.MANUFACTURER and Build.MODEL go out as the make and model query parameters,
        // encoded by the Uri builder.
        String url = Uri.parse(serverUrl).buildUpon().appendQueryParameter("make", Build.MANUFACTURER)
                .appendQueryParameter("model", Build.MODEL).build().toString();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        EventData data;
        try {
            // The timeouts must be set before getResponseCode, which opens the connection; each
            // wait is capped at 30 seconds.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // Only 200 counts: any other code, even 204, returns false and leaves the stored
            // events and preferences as they were.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                VenueLog.log("VenueManagementUtility server answered " + connection.getResponseCode());
                return false;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // Gson yields null for an empty body, which is handled below. Malformed JSON throws
            // the unchecked JsonSyntaxException before anything is deleted.
            data = new Gson().fromJson(body.toString("UTF-8"), EventData.class);
        } finally {
            connection.disconnect();
        }
        if (data == null) {
            return false;
        }
        VenueEventDao dao = VenueManagementDataBase.instanceHolder.getInstance(context).eventDao();
        // Every stored event is removed first, so a valid answer with no events, or none for this
        // phone, leaves the table empty.
        dao.deleteAll();
        if (data.getEventInfoList() != null) {
            for (Object item : data.getEventInfoList()) {
                EventInfo event = (EventInfo) item;
                if (!isForThisDevice(event.getDeviceInfoList()) || event.getVenueInfo() == null) {
                    continue;
                }
                VenueInfo venue = event.getVenueInfo();
                List actions = event.getEventActions();
                // eventId, latitude, longitude and radius must parse as numbers; otherwise an
                // exception leaves the method with the table already cleared. The radius is
                // truncated, so 12.9 becomes 12. Actions ["a","b"] are stored as a,b, and a null
                // list as an empty string.
                dao.insert(Long.parseLong(event.getEventId()), event.getEvent(), time(event.getStartDateTime()),
                        time(event.getEndDateTime()), venue.getVenue(), Double.parseDouble(venue.getVenueLatitude()),
                        Double.parseDouble(venue.getVenueLongitude()), (int) Double.parseDouble(venue.getVenueRadius()),
                        actions == null ? "" : TextUtils.join(",", actions), time(event.getEventLastUpdated()));
            }
        }
        // The sync time and profile version are stored only after the table has been rewritten.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(VenueConstants.lastSyncTimestampKey(), System.currentTimeMillis())
                .putInt(VenueConstants.profileVersionKey(), data.getProfileVersion());
        // A frequency of 0 or less keeps the interval stored by an earlier sync.
        if (data.getFrequency() > 0) {
            editor.putInt(VenueConstants.syncIntervalDaysKey(), data.getFrequency());
        }
        editor.apply();
        return true;
    }

    /** An event without device list is for every phone; otherwise the make (and model, if listed) must match. */
    static boolean isForThisDevice(List devices) {
        if (devices == null || devices.isEmpty()) {
            return true;
        }
        for (Object item : devices) {
            DeviceInfo device = (DeviceInfo) item;
            // The OEM match ignores case, so acme matches ACME, but a listed model must equal
            // Build.MODEL exactly, case included.
            if (Build.MANUFACTURER.equalsIgnoreCase(device.getOem())
                    && (device.getModels() == null || device.getModels().isEmpty() || device.getModels().contains(Build.MODEL))) {
                return true;
            }
        }
        return false;
    }

    /** Epoch milliseconds, or an ISO-8601 date-time; 0 when absent. */
    static long time(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        // A value of digits only, such as 1500, is read as 1500 epoch milliseconds. A sign or a
        // decimal point sends the value on to the date-time parsers, which then throw.
        if (TextUtils.isDigitsOnly(value)) {
            return Long.parseLong(value);
        }
        // A trailing Z goes to Instant.parse. Any other form needs an explicit offset such as
        // +02:00 for OffsetDateTime.parse, and a string without a zone throws
        // DateTimeParseException.
        return value.endsWith("Z") ? Instant.parse(value).toEpochMilli() : OffsetDateTime.parse(value).toInstant().toEpochMilli();
    }

    /** Sets the retry alarm; a retry counts one more alarm try. */
    public void rescheduleAlarm(Context context, boolean isRetry) {
        // Only a retry raises the stored alarm-retry count, starting from 0 when unset; a first
        // scheduling leaves it alone.
        if (isRetry) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            preferences.edit().putInt(VenueConstants.alarmRetryCountKey(),
                    preferences.getInt(VenueConstants.alarmRetryCountKey(), 0) + 1).apply();
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm uses retryIntent's one PendingIntent, so setting it again moves the pending
        // retry rather than adding another.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + retryIntervalMillis, retryIntent(context));
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm is cancelled by PendingIntent equality, so this removes the alarm that
        // rescheduleAlarm set.
        alarmManager.cancel(retryIntent(context));
    }

    static PendingIntent retryIntent(Context context) {
        Intent intent = new Intent(RETRY_ACTION).setClass(context, VenueManagementRetryReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
