/*
 * Shows a yes/no prompt for a request identified by the "xid" and "cmd" extras of the launching
 * intent. The right button closes the screen and hands cmd and xid to DataUsageHelper.send on a
 * new background thread. The left button reports the fixed code "DU001" through
 * DataUsageHelper.report and closes. Both click paths read the fields set in onCreate.
 */
package com.cybemex.hss.myverizon.rdd.datausage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import unnamed.DataUsageHelper;
import unnamed.LayoutRes;
import unnamed.Log2;
import unnamed.ViewIds2;

public class RDDDataUsageActivity extends Activity implements View.OnClickListener {

    private Button yesButton;
    private Button noButton;
    private String xid;
    private String cmd;

    /**
     * Reports the left-button reply using the ids from the launching intent, then closes the
     * screen.
     */
    private void reportAndFinish() {
        DataUsageHelper.report(cmd, xid, "DU001", this);
        finish();
    }

    //onClick callback
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds2.btn_right) {
            // finish only schedules the close, so the thread below still starts and uses this
            // activity as its context.
            finish();
            Log2.debug("RDDDataUsageActivity start button clicked");
            final RDDDataUsageActivity activity = this;
            // send runs off the main thread; any Throwable it raises is only logged, so a failure
            // shows nothing on screen.
            Thread dataUsageThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DataUsageHelper dataUsagehelper = new DataUsageHelper();
                        dataUsagehelper.send(cmd, xid, activity);
                    } catch (Throwable t) {
                        Log2.debug("Throwable in RDDDataUsageActivity: " + t.getMessage());
                    }

                }
            });
            dataUsageThread.start();

        } else if (v.getId() == ViewIds2.btn_left) {
            reportAndFinish();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_rdddata_usage);

        //read the extras passed with the launching intent
        Intent intent = getIntent();
        // A missing extra yields null, which is passed to the helper as is.
        xid = intent.getStringExtra("xid");
        cmd = intent.getStringExtra("cmd");

        //get reference to button(s)
        yesButton = (Button) findViewById(ViewIds2.btn_right);
        noButton = (Button) findViewById(ViewIds2.btn_left);

        // Set button text.
        yesButton.setText("Yes");
        noButton.setText("No");

        //register button listeners
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }


}
