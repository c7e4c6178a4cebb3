package com.zaltavo.verizon.loginclient.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zaltavo.verizon.loginclient.util.LcAppLogger;

import androidx.core.app.ActivityCompat;
import unnamed.Dispatcher2;
import unnamed.TrackingSignatures;
import unnamed.ButtonListener;
import unnamed.ByteUtils;
import unnamed.PackageTrustChecker;
import unnamed.BaseActivity;
import unnamed.BaseEngineService;
import unnamed.CarrierPrivileges;
import unnamed.Config;
import unnamed.PhonePermissions;
import unnamed.MessageDialogFragment;

/**
 * Requests the runtime permissions needed for the requested operation before forwarding the request.
 */
public class PermissionsActivity extends BaseActivity {


    public String[] permissions = null;

    public int operationType = -1;

    public final boolean isEntryPointAllowed() {
        boolean isAllowed = true;

        final Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entryPoint")) {
            final String entryPoint = intent.getStringExtra("entryPoint");
            try {
                // A bad or missing entry point leaves the default of allowed in place.
                isAllowed = !Config.needsUserInteraction(Config.EntryPoint.valueOf(entryPoint));
            } catch (IllegalArgumentException aiE) {
                // bad entry point, assume allowed
            } catch (NullPointerException npE) {
                // missing entry point, assume allowed
            }
        }
        return isAllowed;
    }

    public final void forwardExtras() {
        final Bundle extras = getIntent().getExtras();

        // remove the UIOPERATION and UISUBSCRIBER_ID params before forwarding
        if (extras != null && extras.containsKey("UIOPERATION")) {
            extras.remove("UIOPERATION");
        }
        if (extras != null && extras.containsKey("UISUBSCRIBER_ID")) {
            extras.remove("UISUBSCRIBER_ID");
        }
        // Extras are forwarded without the UI operation and subscriber id keys; a null bundle is
        // passed on as is.
        Dispatcher2.dispatch(this, ByteUtils.toPersistableBundle(extras, false));
    }

    public final boolean isRequestValid() {
        final Intent intent = getIntent();
        if (intent == null) {
            // A missing intent, or a bundle that is not valid for dispatch, is let through without
            // any checks.
            return true;
        }

        final Bundle bundle = intent.getExtras();
        if (!Dispatcher2.isBundleValid(bundle)) {
            // nothing to check for this bundle, so the request is processed
            return true;
        }

        if (!Dispatcher2.hasRequiredFields(bundle)) {
            return false;
        }

        // the entry point must be known and required
        final String entryPoint = intent.getStringExtra("entryPoint");
        final boolean required;
        try {
            // Unlike isEntryPointAllowed, an unknown or missing entry point rejects the request
            // here.
            required = Config.isUserOperation(Config.EntryPoint.valueOf(entryPoint));
        } catch (IllegalArgumentException aiE) {
            // bad entry point, assume not required to be sure
            return false;
        } catch (NullPointerException npE) {
            // missing entry point, assume not required to be sure
            return false;
        }
        if (!required) {
            return false;
        }

        // verify the tracking signature of the request
        if (!TrackingSignatures.getInstance().verifyTrackingSignature(this, intent)) {
            return false;
        }
        return true;
    }

    // Interface methods.
    @Override
    public void onDialogButton(MessageDialogFragment dialog, ButtonListener.ButtonType button) {
        // only dismiss the dialog if it is visible or not already being removed
        if (dialog.isVisible() || !dialog.isRemoving()) {
            dialog.dismiss();
        }
        // Button 1: cancel action.
        if (button == ButtonListener.ButtonType.BUTTON1) {
            LcAppLogger.error("Result Code: 5003");
            BaseEngineService.reportDenied();
            finishFlow();
        }
        // Button 2: request the permissions again.
        if (button == ButtonListener.ButtonType.BUTTON2) {
            // Falls back to the current privilege state when the permission list was never filled,
            // for example when the error was shown before any request.
            if (permissions == null || permissions.length == 0) {
                permissions = CarrierPrivileges.getState(this, operationType).permissions;
            }
            // Request code 3 must match the check in onRequestPermissionsResult, or the result is
            // ignored.
            ActivityCompat.requestPermissions(this, permissions, 3);
        }
        return;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // Call parent logic.
        super.onCreate(savedInstanceState);
        // Resolved before validation because the button handler and the privilege lookups use it
        // later.
        operationType = resolveOperationType();
        if (!isRequestValid()) {
            finishFlow();
            return;
        }
        final PhonePermissions.PermissionResult state = CarrierPrivileges.getState(this, operationType);
        if (state.noPermissionsRequired && state.allowed) {
            // everything is in place, forward the request and we are done.
            forwardExtras();
            BaseEngineService.reportGranted();
            finishFlow();
            return;
        }
        // permissions are missing: show the error if they are permanently denied, else request them.
        if (state.allowed) {
            permissions = state.permissions;
            if (CarrierPrivileges.isPermanentlyDenied(this, permissions)) {
                showResultError(95003);
            } else {
                ActivityCompat.requestPermissions(this, permissions, 3);
            }
            return;
        }
        // not allowed: forward the request and report it as denied.
        forwardExtras();
        BaseEngineService.reportDenied();
        finishFlow();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 3) {
            // Silently capture this event.
            return;
        }

        // An empty result, such as a cancelled request, counts as not granted.
        boolean allGranted = permissions.length != 0;
        for (int i = 0; i < permissions.length; i++) {
            allGranted = allGranted && (grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }

        if (allGranted) {
            PackageTrustChecker.markTrusted(this);
            forwardExtras();
            BaseEngineService.reportGranted();
            finishFlow();
            return;
        }

        // Permissions were not granted.
        BaseEngineService.reportDenied();
        // Allowed entry points end silently after logging. The others show the 5003 error dialog.
        if (isEntryPointAllowed()) {
            LcAppLogger.error("Result Code: 5003");

            finishFlow();
        } else {
            // Show the result error.
            showResultError(5003);
        }
    }
}
