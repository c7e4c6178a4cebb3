package com.zaltavo.verizon.loginclient.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.fragment.app.FragmentManager;

import unnamed.ProgressDialogFragment;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a spinner until a dismiss broadcast is received.
 */
public class InitActivity extends AppCompatActivity {

    public BroadcastReceiver dismissReceiver = null;

    public boolean dismissed = false;
    public boolean stateSaved = false;

    /** time of the last dismiss broadcast that was sent */
    public static long lastDismissTime = -1;

    /**
     * Sends the broadcast that dismisses the registered InitActivity instances.
     *
     * @param context calling context
     */
    public static void sendDismissBroadcast(Context context) {
        // keep track of the dismiss time so that an activity created afterwards with an older
        // broadcast time can finish immediately
        lastDismissTime = SystemClock.elapsedRealtime();

        // Limited to this package, so only receivers in the same app see the dismiss.
        final Intent intent = new Intent("com.zaltavo.verizon.ssoclient.ui.activities.InitActivity.DISMISS").setPackage(context.getPackageName()).
                putExtra("CREATED", lastDismissTime);
        context.sendBroadcast(intent);

    }

    /**
     * determines if activity has already been dismissed, i.e. the last dismiss broadcast was sent
     * at or after the broadcast time passed in the intent.
     *
     * @return true if activity is already dismissed, false if it is not possible to determine
     *    (e.g. missing broadcast time) or if current spinner must be displayed.
     */
    public boolean isAlreadyDismissed() {

        final Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        long dismissTime = lastDismissTime;
        long createdTime = intent.getLongExtra("BD_BROADCAST_TIME", -1);
        if (createdTime == -1) {
            // no broadcast time, so we assume not dismissed
            return false;
        }
        // A dismiss sent at the same time as the creation or later counts as already dismissed.
        // Example: created at 5000 and dismissed at 5000 gives true.
        return dismissTime >= createdTime;
    }

    public final synchronized void registerDismissReceiver() {
        // Registering twice is a no-op, so only one receiver is ever active.
        if (dismissReceiver != null) {
            return;
        }
        dismissReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleDismiss();
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltavo.verizon.ssoclient.ui.activities.InitActivity.DISMISS");
        // From Tiramisu on, the receiver is registered as not exported, so only broadcasts from
        // this app can reach it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            Context context = this;
            context.registerReceiver(dismissReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        } else {
            this.registerReceiver(dismissReceiver, intentFilter);
        }
    }

    /** called when a dismiss message is received. finishes the activity unless it is already
     * closing or its state has been saved, and unregisters the receiver.
     */
    public synchronized void handleDismiss() {
        // remember the dismiss so resuming finishes the activity
        dismissed = true;
        // A closing activity needs no finish, only cleanup of the receiver.
        if (isDestroyed() || isFinishing()) {
            unregisterDismissReceiver();
            return;
        }
        // The receiver stays registered here; onResume sees the dismissed flag and finishes the
        // activity.
        if (stateSaved) {
            // state already saved; the activity finishes in onResume
            return;
        }
        // unregister the receiver before the finish call
        unregisterDismissReceiver();

        finish();
    }

    public final synchronized void showSpinner() {

        // No spinner once the activity is dismissed or closing. If a visible dialog already
        // exists, it is reused.
        if (isFinishing() || isDestroyed() || dismissed) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        ProgressDialogFragment progressDialog = (ProgressDialogFragment) fm.findFragmentByTag("initspinner");
        if (progressDialog == null || !progressDialog.isVisible()) {
            progressDialog = new ProgressDialogFragment();
            progressDialog.show(fm, "initspinner");
        }
        return;
    }

    public final synchronized void unregisterDismissReceiver() {
        if (dismissReceiver == null) {
            return;
        }
        try {
            // Unregistering an already-unregistered receiver throws IllegalArgumentException. That
            // is ignored, and the field is cleared either way so it can be registered again.
            unregisterReceiver(dismissReceiver);
        } catch (IllegalArgumentException iaE) {
        } finally {
            dismissReceiver = null;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (isAlreadyDismissed()) {
            finish();
            return;
        }
        registerDismissReceiver();
        showSpinner();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        unregisterDismissReceiver();
    }

    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Replaces the stored intent so later reads of getIntent see the newest broadcast time.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;
        if (dismissed) {
            // clean this activity as we have been dismissed before
            finish();
            return;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        stateSaved = true;
    }
}
