package com.pelvatix.vzwavs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import com.pelvatix.vzwavs.AVSForegroundService;
import com.pelvatix.vzwavs.AVSService;
import com.pelvatix.vzwavs.AVSWorkManager;

import unnamed.VzwLogger;

/**
 * Starts the AVS allow-list sync for the broadcast it receives (SIM state, package added, replaced
 * or removed, refresh): the broadcast's action goes as extra "action", its package as "package".
 * The sync runs as AVSContentProvider runs it: in AVSService when the app may run in the
 * background, else as expedited work (Android 12 on) or in AVSForegroundService.
 */
public class AVSBaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        VzwLogger.log("<AVSReceiver> " + intent.getAction());
        startSync(context, intent);
    }

    public static void startSync(Context context, Intent received) {
        String action = received.getAction();
        String pkg = received.getDataString();
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (power.isIgnoringBatteryOptimizations(context.getPackageName())) {
            context.startService(syncIntent(context, AVSService.class, received));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Data.Builder input = new Data.Builder().putString("action", action);
            if (pkg != null) {
                input.putString("package", pkg);
            }
            WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(AVSWorkManager.class)
                    .setInputData(input.build())
                    .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                    .build());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(syncIntent(context, AVSForegroundService.class, received));
        } else {
            context.startService(syncIntent(context, AVSForegroundService.class, received));
        }
    }

    static Intent syncIntent(Context context, Class<?> service, Intent received) {
        Intent i = new Intent(context, service);
        i.setAction("AVS_SERVICE");
        if (received.getExtras() != null) {
            i.putExtras(received.getExtras());
        }
        i.putExtra("action", received.getAction());
        i.putExtra("package", received.getDataString());
        i.putExtra("uid", received.getIntExtra(Intent.EXTRA_UID, -1));
        return i;
    }
}
