package com.pelvatix.mips.services.featurecheck;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvatix.mips.services.featurecheck.model.MVSFeatureCheckDataBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.FeatureLog;
import unnamed.R;

/**
 * Runs the feature checks with the feature-check server: the 4G check (is this make/model a 4G or
 * 5G device, feature "4G_Device") and the DMAT check (is this IMSI a concession line, feature
 * mvs_feature_concession_device). Requested checks are kept as flags until they succeed; failed
 * runs are retried by MVSFeatureCheckWorkManager and then by an alarm (FEATURE_CHECK_SERVER_RETRY).
 */
public final class FeatureCheckManager {
    public static final Companion Companion = new Companion();
    public static final String RETRY_ACTION = "com.pelvatix.mips.services.FEATURE_CHECK_SERVER_RETRY";
    public static final String FOURG_FEATURE = "4G_Device";
    public static final int CHECK_FOURG = 1;
    public static final int CHECK_DMAT = 2;
    /** The feature-check server. */
    public static String serverUrl = "https://mobile.example/SSFGateway/mvs/featurecheck";
    public static long retryIntervalMillis = 6 * AlarmManager.INTERVAL_HOUR;
    private static FeatureCheckManager instance;

    public static final class Companion {
        public synchronized FeatureCheckManager getInstance() {
            if (instance == null) {
                instance = new FeatureCheckManager();
            }
            return instance;
        }
    }

    /** Kotlin's default-argument bridge: bit 2 of mask leaves isRetry at its default, false. */
    public static void scheduleAlarmWithDefaults(FeatureCheckManager manager, Context context, boolean isRetry, int mask, Object marker) {
        if ((mask & 2) != 0) {
            isRetry = false;
        }
        manager.scheduleAlarm(context, isRetry);
    }

    /** Kotlin's default-argument bridge: bit 4 of mask leaves checkType at its default, 0 (no new check). */
    public static void startFeatureCheckWithDefaults(FeatureCheckManager manager, Context context, boolean isAlarmTask, int checkType, int mask, Object marker) {
        if ((mask & 4) != 0) {
            checkType = 0;
        }
        manager.startFeatureCheck(context, isAlarmTask, checkType);
    }

    /** Requests the check of checkType (CHECK_FOURG, CHECK_DMAT; 0 for none new) and queues the work. */
    public void startFeatureCheck(Context context, boolean isAlarmTask, int checkType) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (checkType == CHECK_FOURG) {
            editor.putBoolean(context.getString(R.string.mvs_feature_fourg_check_request), true);
        } else if (checkType == CHECK_DMAT) {
            editor.putBoolean(context.getString(R.string.mvs_feature_dmat_check_request), true);
        }
        editor.apply();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MVSFeatureCheckWorkManager.class)
                .setInputData(new Data.Builder().putBoolean("isAlarmTask", isAlarmTask).build())
                .addTag("MVSFeatureCheckWorkManager")
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork("MVSFeatureCheckWorkManager", ExistingWorkPolicy.REPLACE, request);
    }

    /** Asks the server about this make and model; true when it answered (the value is stored). */
    public boolean checkFourG(String make, String model, Context context) throws IOException {
        Integer value = ask(Uri.parse(serverUrl + "/fourg").buildUpon()
                .appendQueryParameter("make", make).appendQueryParameter("model", model).build().toString());
        if (value == null) {
            return false;
        }
        done(context, FOURG_FEATURE, value, R.string.mvs_feature_fourg_check_request);
        return true;
    }

    /** Asks the server whether this IMSI is a concession (DMAT) line; true when it answered. */
    public boolean checkDmat(String imsi, Context context) throws IOException {
        Integer value = ask(Uri.parse(serverUrl + "/dmat").buildUpon()
                .appendQueryParameter("imsi", imsi).build().toString());
        if (value == null) {
            return false;
        }
        done(context, context.getString(R.string.mvs_feature_concession_device), value, R.string.mvs_feature_dmat_check_request);
        return true;
    }

    void done(Context context, String feature, int value, int requestKey) {
        MVSFeatureCheckDataBase.Companion.getInstance(context).getFeatureDao().setFeatureValue(feature, value);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(requestKey), false).apply();
        FeatureLog.log("FeatureCheckManager " + feature + " = " + value);
    }

    /** The "value" of the server's JSON answer, or null when it did not answer 200. */
    static Integer ask(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                FeatureLog.log("FeatureCheckManager server answered " + connection.getResponseCode());
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            JsonObject answer = JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
            return answer.get("value").getAsInt();
        } finally {
            connection.disconnect();
        }
    }

    /** Sets the retry alarm when a check is still requested; a retry counts one more alarm try. */
    public void scheduleAlarm(Context context, boolean isRetry) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (!preferences.getBoolean(context.getString(R.string.mvs_feature_fourg_check_request), false)
                && !preferences.getBoolean(context.getString(R.string.mvs_feature_dmat_check_request), false)) {
            return;
        }
        if (isRetry) {
            String key = context.getString(R.string.mvs_feature_alarm_retry_count);
            preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + retryIntervalMillis, retryIntent(context));
    }

    public void disableAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(retryIntent(context));
    }

    static PendingIntent retryIntent(Context context) {
        Intent intent = new Intent(RETRY_ACTION).setClass(context, MVSFeatureCheckRetryReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
