/*
 * Shows the screen reached when the user declines the diagnostics prompt. The OK button closes it,
 * and so does any pause.
 */
package com.cybemex.hss.myverizon.rdd.pounddiag;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cybemex.hss.myverizon.rdd.views.RoundRectButton;

import unnamed.LayoutRes;
import unnamed.ViewIds2;

public class RDDPoundDiagCancelledActivity extends Activity {

    public RoundRectButton okButton;

    /**
     * Closes the screen only when the view passed in is the OK button. Any other view is ignored.
     */
    public void onButtonClick(View v) {
        if (v.getId() == ViewIds2.buttonok) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.pdcancelled);
        okButton = ((RoundRectButton) findViewById(ViewIds2.buttonok));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on pause keeps this screen from lingering once anything else comes to the
        // front.
        finish();
    }
}
