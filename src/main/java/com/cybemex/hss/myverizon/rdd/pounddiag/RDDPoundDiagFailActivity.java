/*
 * Shows why the diagnostics connection failed. It picks a message from the error code in the
 * launching intent and, when no network is available, from the device's connectivity state. The OK
 * button or any pause closes it.
 */
package com.cybemex.hss.myverizon.rdd.pounddiag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cybemex.hss.myverizon.rdd.views.MFTextView;
import com.cybemex.hss.myverizon.rdd.views.RoundRectButton;

import unnamed.DeviceInfoUtils;
import unnamed.ConnectivityUtils;
import unnamed.LayoutRes;
import unnamed.StringRes;
import unnamed.Log2;
import unnamed.ViewIds2;

public class RDDPoundDiagFailActivity extends Activity {

    public RoundRectButton okButton;
    public MFTextView messageText;

    public void onButtonClick(View v) {
        if (v.getId() == ViewIds2.buttonok) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.pdfail);
        okButton = ((RoundRectButton) findViewById(ViewIds2.buttonok));

        Intent intent = getIntent();

        if (intent != null && intent.hasExtra("TITLE")) {
            String title = intent.getStringExtra("TITLE");
            if (title != null) {
                MFTextView titleTextView = (MFTextView) (this.findViewById(ViewIds2.pdfailTextHeader));
                titleTextView.setText(title);
            }
        }

        messageText = (MFTextView) findViewById(ViewIds2.pdfailText);
        // Gives -10 when the extra is absent, as when the welcome screen opens this activity
        // directly.
        int error_code = getIntent().getIntExtra("ERROR_CODE", -10);
        Log2.debug("RDD_POUND", "RDDPoundDiagFailActivity : onCreate : error code :" + error_code);
        // 2001 shows the not-in-call message and reveals the extra title view, whatever the
        // network state.
        if (error_code == 2001) {
            messageText.setText(StringRes.pdcannotconnect_notincall);
            TextView title = (TextView) findViewById(ViewIds2.pdfailTitle);
            title.setVisibility(View.VISIBLE);

        } else if (!ConnectivityUtils.isNetworkAvailable(this)) {
            if(DeviceInfoUtils.isAirplaneModeOn(this))
                messageText.setText(StringRes.pdcannotconnect_airplanemode_on);
            else if (DeviceInfoUtils.getNetworkMode(this) == 3
                    && !ConnectivityUtils.isMobileDataEnabled(this)) {// Network mode 3 without mobile data: not in global mode
                messageText.setText(StringRes.pdcannotconnect_notglobal_mode);
            } else if (!ConnectivityUtils.isMobileDataEnabled(this)) {
                messageText.setText(StringRes.pdcannotconnect_mobiledata_off);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        finish();
    }

}
