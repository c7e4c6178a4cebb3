/*
 * Shows no content of its own: it asks for the outgoing-call permission only when that permission
 * is missing and the connectivity helper says to ask, and otherwise closes at once. It then
 * records in preferences that it ran, and the permission callback logs the outcome and closes it.
 */
package com.cybemex.hss.rdd;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import unnamed.ConnectivityUtils;
import unnamed.Log2;
import unnamed.LayoutRes;
import unnamed.RddPreferences;

public class TransparentActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(LayoutRes.rddtransparent);
            Log2.debug("TransparentActivity start");
            // Both checks must pass for the prompt to appear; finishing in the else branch keeps
            // the screen from lingering when nothing is asked.
            if (checkSelfPermission(Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED && ConnectivityUtils.shouldRequestCallPermission(this)) {
                requestPermissions(new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS}, 1);
            } else {
                finish();
            }
            // Still runs after finish(), which only schedules closing; an exception above skips
            // it.
            RddPreferences.setTransparentActivityStarted(this, true);
        }catch (Throwable e){
            Log2.error("Exception in Transparent Activity: "+e.getMessage());
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case 1:
                    // An empty result array, as when the request is cancelled, counts as not
                    // granted.
                    if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log2.debug("outgoing permission granted");
                    } else {
                        Log2.debug("outgoing permission not granted");
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }catch (Throwable e){
            Log2.error("Exception in request permission result in TransparentActivity: "+e.getMessage());
        }
        // In its own try so the activity still closes when result handling threw.
        try {
            finish();
        }catch (Throwable e){
            Log2.error("Exception in finish TransparentActivity: "+e.getMessage());
        }
    }
}
