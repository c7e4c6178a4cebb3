/*
 * Runs as a short-lived screen that checks which runtime permissions a subscription still needs,
 * asks the user for them when needed, and hands the outcome to PermissionGrantHandler or
 * PermissionDenyHandler before finishing. onCreate reads the subscription id from the launch
 * intent and decides at once when nothing must be requested. Otherwise it stays open until the
 * system permission result or the rationale dialog's deny button runs a handler.
 * startPermissionsActivity builds the intent that launches it.
 */
package com.pelvatix.eps.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pelvatix.eps.util.EpsLog;

import unnamed.PermissionDenyHandler;
import unnamed.PermissionGrantHandler;
import unnamed.PhonePermissions;
import unnamed.StringResources;
import unnamed.Styles;

/**
 *  Requests the runtime permissions needed by EPS and reports whether they were granted.
 *
 */
public class EpsPermissionsActivity extends Activity {

    /**
     * Set in onCreate only when a request is needed; the rationale dialog's grant button reads it
     * later, so it must be filled before showPermissionsDialog runs.
     */
    public String[] permissions = null;
    /**
     * -1 marks a missing subscription id.
     */
    public int subscriptionId = -1;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Must run before getRequiredPermissions, which uses the id it sets.
        readSubscriptionId();

        // get the set of runtime permissions needed for the subscription
        final PhonePermissions.PermissionResult permissionResult = PhonePermissions.getRequiredPermissions( this, subscriptionId );
        // The allowed check comes first, so a disallowed result is denied before the other checks.
        if ( !permissionResult.allowed ) {
            handlePermissionDeny();
        }else if(permissionResult.noPermissionsRequired && permissionResult.allowed){
            handlePermissionsGrant();
        }
        else {
            // request the missing permissions; the result arrives in onRequestPermissionsResult
            permissions = permissionResult.permissions;
            if ( PhonePermissions.shouldShowRationale( this, permissions ) ) {
                // show rationale dialog
                showPermissionsDialog();
            }
            else {
                PhonePermissions.requestPermissions( this, permissions );
            }
            // Returning here skips finish so the activity stays alive to receive the permission
            // result or the dialog choice.
            return;
        }
        // Reached only after a deny or grant handler has already run.
        finish();
    }

    /**
     * Finishes whatever the outcome, since the decision has already been handed to one of the
     * handlers.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PhonePermissions.isRequestGranted(requestCode, permissions, grantResults)) {
            handlePermissionsGrant();
        }
        else {
            handlePermissionDeny();
        }

        finish();
    }

    public final void handlePermissionDeny() {
        EpsLog.debugTrace("EpsPermissionsActivity", "handlePermissionDeny - runtime permissions rejected.  aborting processing");

        // required permissions are not available.  report the failure
        new PermissionDenyHandler().onPermissionsDenied();
    }

    public final void handlePermissionsGrant() {
        EpsLog.debugWarning("EpsPermissionsActivity", "handlePermissionsGrant - runtime permissions accepted.  resuming processing");

        PermissionGrantHandler msgService = new PermissionGrantHandler(getApplicationContext());
        msgService.onPermissionsGranted();
    }

    public final void readSubscriptionId(){
        final Intent startIntent = getIntent();
        // Falls back to -1 when there is no intent or no subscription-id extra.
        subscriptionId = (startIntent != null) ? startIntent.getIntExtra("subscription-id", -1)
                : -1;
    }

    public final void showPermissionsDialog() {
        EpsLog.discardLog("EpsPermissionsActivity", "showPermissionsDialog...");

        // setCancelable(false) below means the dialog closes only through one of its two buttons,
        // so the user must choose grant or deny.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, Styles.Theme_AppCompat_Light_Dialog_Alert);
        builder.setMessage(StringResources.eps_permission_rationale_msg)
                .setCancelable(false)
                .setPositiveButton(StringResources.eps_permission_rationale_grant,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // The result returns through onRequestPermissionsResult, which
                                // finishes the activity.
                                PhonePermissions.requestPermissions( EpsPermissionsActivity.this, permissions );
                            }
                        });
        builder.setNegativeButton(StringResources.eps_permission_rationale_deny,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        handlePermissionDeny();
                        // Finished here because no permission result will arrive on this path.
                        EpsPermissionsActivity.this.finish();
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Launches an activity to request/obtain approval for EPS required runtime permissions.
     *
     * @param context The requesting context
     * @param subscriptionId The subscription to request permissions for
     */
    public static void startPermissionsActivity(Context context, int subscriptionId) {
        final Intent intent = new Intent(context, EpsPermissionsActivity.class);
        // The extra key must match the one readSubscriptionId reads.
        intent.putExtra("subscription-id", subscriptionId);

        // NEW_TASK lets a non-activity context start this screen, and CLEAR_TASK first removes any
        // activities already in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }
}
