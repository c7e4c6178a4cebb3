/*
 * Runs the connection step of the pound-code diagnostics. While visible, it starts
 * RDDConnectionService, listens for the service's outcome broadcasts and moves on to the success
 * or failure screen. onResume arms the watch and starts the service; onPause tears both down and
 * finishes, so one instance makes a single attempt. An APN failure triggers a second service start
 * that asks for a plain internet connection. A one-minute alarm reports failure if no outcome
 * arrives first.
 */
package com.cybemex.hss.myverizon.rdd.pounddiag;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;

import com.cybemex.hss.myverizon.rdd.service.RDDConnectionService;
import com.cybemex.hss.myverizon.rdd.views.MFTextView;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import unnamed.LayoutRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.StringRes;
import unnamed.Log2;
import unnamed.ViewIds2;

/**
 * This activity is shown when user dials pound code to enter deviceHealthCheck mode
 */
public class RDDPoundDiagConnectingActivity extends Activity {
    public MaterialProgressBar progressBar;
    public BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log2.debug("RDD_POUND", intent.getAction());
            if ("intent.action.rdd.connection.established".equals(intent.getAction())) {
                //Launch same success screen in DHC
                Log2.debug("RDD_POUND", "Start RDDPoundDiagSuccessActivity");
                Intent i = new Intent(context, RDDPoundDiagSuccessActivity.class);
                i.putExtra("TITLE", context.getResources().getString(StringRes.pdwelcometomyverizondiagnostics_self));
                i.putExtra("MSG", "");
                // Starting the next screen pauses this one, and onPause then unregisters, cancels
                // the timeout and finishes.
                startActivity(i);
            } else if ("intent.action.rdd.connection.apn.failed".equals(intent.getAction())) {
                // Failed to bring apn up. Retry with just Internet.
                Intent i = new Intent(context, RDDConnectionService.class);
                i.setAction("rdd.connect.connection");
                // The watch and the timeout stay in place, so this retry shares the original
                // one-minute budget.
                i.putExtra("useinternet", true);
                i.putExtra("ispounddiag", true);
                Log2.debug("RDD_POUND", "#DIAG Start RDDConnectionService: useinternet: true");
                startService(i);
            } else if ("intent.action.rdd.connection.failed".equals(intent.getAction())) {
                Log2.debug("RDD_POUND", "INTENT_ACTION_RDD_CONNECTION_FAILED, Start RDDPoundDiagFailActivity");
                // The timeout broadcast carries no ERROR_CODE, so a timeout arrives here as -10.
                // The failure screen reads the same default.
                int error_code = intent.getIntExtra("ERROR_CODE", -10);
                Intent i = new Intent(context, RDDPoundDiagFailActivity.class);
                i.putExtra("ERROR_CODE", error_code);
                i.putExtra("TITLE", context.getResources().getString(StringRes.pdwelcometomyverizondiagnostics_self));
                i.putExtra("MSG", "");
                startActivity(i);
            }
        }
    };
    /**
     * Kept so onPause can cancel the pending timeout. Both fields stay null until
     * startConnectionWatch runs.
     */
    public AlarmManager alarmManager;
    public PendingIntent timeoutIntent;

    /**
     * Registers the receiver with both managers and arms the timeout. onPause undoes each step,
     * and Context.unregisterReceiver throws for a receiver that is not registered, so the two must
     * stay paired.
     */
    public final void startConnectionWatch() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent.action.rdd.connection.established");
        filter.addAction("intent.action.rdd.connection.apn.failed");
        filter.addAction("intent.action.rdd.connection.failed");

        LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver, filter);
        // The timeout alarm below is a global broadcast, so the failed action is heard there too.
        registerReceiver(connectionReceiver, new IntentFilter("intent.action.rdd.connection.failed"), Context.RECEIVER_NOT_EXPORTED);

        // Report a failed connection if nothing arrives within 1 min
        Intent i = new Intent("intent.action.rdd.connection.failed");
        // setPackage keeps the timeout broadcast inside this app. Newer Android requires a
        // mutability flag such as FLAG_IMMUTABLE on a PendingIntent.
        i.setPackage(this.getApplicationContext().getPackageName());
        timeoutIntent = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_IMMUTABLE);

        alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts time since boot, including sleep, but does not wake the device.
        // For example, called at 500000 ms uptime, the failure is due at 560000.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60 * 1000, timeoutIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.pdloading);

        Intent intent = getIntent();

        // The title is optional. Without it the layout's own header stays, as when the welcome
        // screen starts this activity.
        if (intent != null && intent.hasExtra("TITLE")) {
            String title = intent.getStringExtra("TITLE");
            if (title != null) {
                MFTextView titleTextView = (MFTextView) (this.findViewById(ViewIds2.pdloadingTextHeader));
                titleTextView.setText(title);
            }
        }
        progressBar = (MaterialProgressBar) (this.findViewById(ViewIds2.pdloadingProgressbar));
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
        unregisterReceiver(connectionReceiver);
        if (alarmManager != null && timeoutIntent != null) {
            alarmManager.cancel(timeoutIntent);
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        startConnectionWatch();
        // Defaults to false. The data-usage screen passes true; the welcome screen and the
        // receiver pass nothing.
        boolean useInternet = getIntent().getBooleanExtra("useinternet", false);
        Intent i = new Intent(this, RDDConnectionService.class);
        i.setAction("rdd.connect.connection");
        i.putExtra("ispounddiag", true);
        i.putExtra("useinternet", useInternet);
        Log2.debug("RDD_POUND", "#DIAG Start RDDConnectionService: useinternet: " + useInternet);
        startService(i);
    }
}
