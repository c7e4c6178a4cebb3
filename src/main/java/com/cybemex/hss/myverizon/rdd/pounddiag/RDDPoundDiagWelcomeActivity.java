/*
 * Shows the Yes/No prompt that the outgoing-call receiver opens after cancelling the pound-code
 * call. Yes goes to the connecting screen when a connection looks possible, and otherwise to the
 * failure screen. No goes to the cancelled screen, and any choice or pause closes this one.
 */
package com.cybemex.hss.myverizon.rdd.pounddiag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cybemex.hss.myverizon.rdd.views.RoundRectButton;

import unnamed.LayoutRes;
import unnamed.ConnectivityUtils;
import unnamed.ViewIds2;

/**
 * This activity is shown when user dials pound code to enter deviceHealthCheck mode
 */
public class RDDPoundDiagWelcomeActivity extends Activity implements View.OnClickListener {
    public RoundRectButton yesButton;
    public RoundRectButton noButton;

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds2.btn_right) {
            // The connecting screen gets no useinternet extra, so its first attempt uses false.
            // The failure screen gets no ERROR_CODE, so it picks its message from -10 and the
            // device's connectivity.
            if (ConnectivityUtils.canConnect(this)) {
                Intent intent = new Intent(this, RDDPoundDiagConnectingActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, RDDPoundDiagFailActivity.class);
                startActivity(intent);
            }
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
        setContentView(LayoutRes.pdwelcome);
        yesButton = (RoundRectButton) findViewById(ViewIds2.btn_right);
        noButton = (RoundRectButton) findViewById(ViewIds2.btn_left);

        String yes = "Yes";
        String no = "No";

        yesButton.setText(yes);
        noButton.setText(no);

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on pause means the prompt does not survive leaving it.
        finish();
    }
}
