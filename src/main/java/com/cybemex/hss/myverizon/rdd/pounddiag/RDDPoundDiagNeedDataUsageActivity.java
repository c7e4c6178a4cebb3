/*
 * Asks whether the diagnostics may connect over the internet. The right button opens the
 * connecting screen with useinternet set, and the left button opens the cancelled screen. Either
 * choice, or any pause, closes this one.
 */
package com.cybemex.hss.myverizon.rdd.pounddiag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cybemex.hss.myverizon.rdd.views.RoundRectButton;

import unnamed.LayoutRes;
import unnamed.ViewIds2;

/**
 * Asks the user whether the pound diag may connect over the internet
 */
public class RDDPoundDiagNeedDataUsageActivity extends Activity implements View.OnClickListener {
    public RoundRectButton yesButton;
    public RoundRectButton noButton;

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds2.btn_right) {
            Intent intent = new Intent(this, RDDPoundDiagConnectingActivity.class);
            // Makes the connecting screen request an internet connection on its first service
            // start, instead of only after an APN failure.
            intent.putExtra("useinternet", true);
            startActivity(intent);
            // Finishing after startActivity means Back from the next screen does not return here.
            finish();
        } else if (v.getId() == ViewIds2.btn_left) {
            Intent intent = new Intent(this, RDDPoundDiagCancelledActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.pddatausage);
        yesButton = (RoundRectButton) findViewById(ViewIds2.btn_right);
        noButton = (RoundRectButton) findViewById(ViewIds2.btn_left);

        String no = "No";
        String yes = "Yes";

        noButton.setText(no);
        yesButton.setText(yes);

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        finish();
    }
}
