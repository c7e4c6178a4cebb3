/*
 * Shows a two-button screen that asks whether to share location for a request identified by the
 * xid and cmd extras. The right button checks that a provider is on and that fine location is
 * allowed, asking for it with a rationale dialog when needed. Once allowed, startLocationService
 * launches the fused service when Google Play services is available, and the plain service
 * otherwise, then closes. The left button, any denial, or having no provider on reports a failure
 * code through LocationReporter and closes.
 */
package com.cybemex.hss.myverizon.rdd.locationrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.cybemex.hss.myverizon.rdd.views.RoundRectButton;

import unnamed.LayoutRes;
import unnamed.LocationReporter;
import unnamed.Log2;
import unnamed.ViewIds2;

public class RDDLocationRequestActivity extends Activity implements View.OnClickListener {
    public String cmd;
    public boolean gpsEnabled = false;
    public RoundRectButton leftButton;
    public LocationManager locationManager;
    public boolean networkEnabled = false;
    /**
     * The literal 10 used in requestPermissions and onRequestPermissionsResult must stay equal, or
     * a grant is passed to the superclass and never starts the service.
     */
    public final int requestCode = 10;
    public RoundRectButton rightButton;
    public String xid;

    public final boolean isGooglePlayAvailable() {
        // 0 is ConnectionResult.SUCCESS. Any other status, such as an outdated Play services,
        // selects the non-fused service.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Both services receive the same xid and cmd extras. The activity finishes right after
     * starting one, so the result is reported by the service.
     */
    public final void startLocationService() {
        if (isGooglePlayAvailable()) {
            Log2.info("Start RDDFusedLocationRequestService");
            Intent i = new Intent(this, RDDFusedLocationRequestService.class);
            i.putExtra("xid", this.xid);
            i.putExtra("cmd", this.cmd);
            startService(i);
        } else {
            Log2.info("Start RDDLocationRequestService");
            Intent i2 = new Intent(this, RDDLocationRequestService.class);
            i2.putExtra("xid", this.xid);
            i2.putExtra("cmd", this.cmd);
            startService(i2);
        }
        finish();
    }

    public final void requestLocationPermission() {
        // A non-zero result means the permission is not granted yet. When it is already granted,
        // the method goes straight to startLocationService.
        if (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0) {
            // The rationale dialog appears only after an earlier denial. OK asks again, and Cancel
            // reports the failure.
            if (shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
                showPermissionDialog("Your current permissions setting denies Harbor App access to location. Please select 'OK' to change the permission", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log2.info("Requesting permission.");
                        RDDLocationRequestActivity.this.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 10);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log2.info("Permission denied.");
                        RDDLocationRequestActivity.this.reportAndFinish();
                    }
                });
                return;
            }
            requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 10);
            return;
        }
        startLocationService();
    }

    public final void showPermissionDialog(String reason, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(reason).setPositiveButton("OK", okListener).setNegativeButton("Cancel", cancelListener).create().show();
    }

    public final void reportAndFinish() {
        // "LR001" is the code sent when the user declines or permission is refused.
        LocationReporter.reportFailure(this, this.xid, this.cmd, "LR001", this.gpsEnabled, this.networkEnabled);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds2.btn_right) {
            // The permission is requested only if at least one provider is enabled. Otherwise
            // "LR003" is reported without asking.
            if (this.gpsEnabled || this.networkEnabled) {
                requestLocationPermission();
                return;
            } else {
                LocationReporter.reportFailure(this, this.xid, this.cmd, "LR003", this.gpsEnabled, this.networkEnabled);
                finish();
                return;
            }
        } else if (v.getId() == ViewIds2.btn_left) {
            reportAndFinish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView.
        requestWindowFeature(1);
        setContentView(LayoutRes.locationrequest);
        this.leftButton = (RoundRectButton) findViewById(ViewIds2.btn_left);
        this.leftButton.setOnClickListener(this);
        this.rightButton = (RoundRectButton) findViewById(ViewIds2.btn_right);
        this.rightButton.setOnClickListener(this);
        this.locationManager = (LocationManager) getSystemService("location");
        // If no LocationManager is returned, both flags stay false, and the right button reports
        // "LR003".
        if (this.locationManager != null) {
            this.gpsEnabled = this.locationManager.isProviderEnabled("gps");
            this.networkEnabled = this.locationManager.isProviderEnabled("network");
        }
        this.xid = getIntent().getStringExtra("xid");
        this.cmd = getIntent().getStringExtra("cmd");
        Log2.info(this.xid + " " + this.cmd);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        Log2.info("onStop called.");
        super.onStop();
        // Leaving the screen ends the activity, and no report is sent from this path.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log2.info("onRequestPermissionsResult method entered.");
        if (requestCode == 10) {
            // An empty grantResults, as when the request is interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                Log2.info("Permission granted.");
                startLocationService();
                return;
            }
            Log2.info("Permission not granted.");
            reportAndFinish();
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
