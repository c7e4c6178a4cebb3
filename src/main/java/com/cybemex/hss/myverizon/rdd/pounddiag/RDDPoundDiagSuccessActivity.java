/*
 * Shows the diagnostics success screen and puts the TITLE extra from the launching intent into the
 * header when present. The OK button or any pause closes it.
 */
package com.cybemex.hss.myverizon.rdd.pounddiag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cybemex.hss.myverizon.rdd.views.MFTextView;
import com.cybemex.hss.myverizon.rdd.views.RoundRectButton;

import unnamed.LayoutRes;
import unnamed.ViewIds2;

public class RDDPoundDiagSuccessActivity extends Activity {

    public RoundRectButton okButton;

    public void onButtonClick(View v) {
        if (v.getId() == ViewIds2.buttonok) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.pdsuccess);
        Intent intent = getIntent();

        // Without a non-null TITLE, the layout's header text stays.
        if (intent != null && intent.hasExtra("TITLE")) {
            String title = intent.getStringExtra("TITLE");
            if (title != null) {
                MFTextView titleTextView = (MFTextView) (this.findViewById(ViewIds2.pdsuccessTextHeader));
                titleTextView.setText(title);
            }
        }
        okButton = ((RoundRectButton) findViewById(ViewIds2.buttonok));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on pause keeps the result screen out of the back stack once the user leaves
        // it.
        finish();
    }
}
