/*
 * Shows a guided-navigation prompt with accept and decline buttons and reports the user's choice
 * to a server through AssistiveMessenger, using the xid, cmd and response parcel taken from the
 * launching intent. Accepting starts an AssistiveClient on a background thread and then sends the
 * response. Declining, pressing back, leaving the screen or letting a 60-second timer run out
 * sends a decline or timeout code instead. The timer is posted in onCreate and cancelled by each
 * of these user actions; onResume posts it again only after onUserLeaveHint stopped it.
 */
package com.cybemex.hss.myverizon.rdd.guidednav;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import android.view.ViewGroup;

import com.cybemex.hss.myverizon.rdd.views.MFTextView;

import unnamed.AssistiveClient;
import unnamed.AssistiveMessenger;
import unnamed.AssistiveResponse;
import unnamed.LayoutRes;
import unnamed.Log2;
import unnamed.ViewIds2;

public class GuidedNavActivity extends Activity implements View.OnClickListener {
    private Button acceptButton;
    private Button declineButton;
    private MFTextView titleView;
    private String xid = null;
    private String cmd = null;
    private AssistiveResponse responseData;
    private ViewGroup footerContainer;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    /**
     * Set only by onUserLeaveHint, so the first onResume after onCreate does not post a second
     * timer.
     */
    private boolean timeoutStopped;

    //onClick callback
    @Override
    public void onClick(View v) {
        // Cancelling first keeps the timeout runnable from also sending GN005 after the user has
        // answered.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        if (v.getId() == ViewIds2.btn_right) {
            // User clicked Yes.
            responseData.setCode("GN000");
            Log2.info("RDD_ASSISTIVE", "User accepted");
            responseData.setStatus("Accepted");

            // finish() below runs without waiting for this thread, so the client work continues
            // while the activity closes.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AssistiveClient client = new AssistiveClient();
                        if (client.connect(GuidedNavActivity.this))
                        {
                            Log2.info("RDD_ASSISTIVE", "json passed to assistive : " + responseData.getJson(2));
                            boolean startAssistiveClient = client.startClient(GuidedNavActivity.this,responseData.getJson(2));
                            Log2.info("RDD_ASSISTIVE", "startAssistiveClient : "+startAssistiveClient);
                            // The client is stopped before any result is sent, whether or not
                            // startClient succeeded.
                            client.stop(GuidedNavActivity.this);
                            // sendAssistiveMessage keeps the code already set, so a successful
                            // start reports GN000.
                            if (startAssistiveClient)
                                sendAssistiveMessage();
                            else
                            {
                                // A failed start sends result "failure" with code GN000, unlike a
                                // failed connection, which sends GN001 through submitCode.
                                responseData.setResult("failure");
                                sendAssistiveMessage();
                            }
                        }
                        else {
                            Log2.warn("RDD_ASSISTIVE", "assistive connection failed.");
                            responseData.setResult("failure");
                            submitCode("GN001");
                        }
                    } catch (Throwable t) {
                        Log2.error("RDD_ASSISTIVE", t);
                    }
                }
            });
            t.start();
        } else if (v.getId() == ViewIds2.btn_left) {
            // User clicked No.
            responseData.setStatus("Declined");
            Log2.info("RDD_ASSISTIVE", "User declined");
            submitCode("GN003");

        }
        // Runs for both buttons and for any other clicked view, closing the screen after one
        // click.
        finish();
    }

    /**
     * Sets the reply code on the response and sends the response to the server.
     */
    private void submitCode(String code) {
        // Overwrites whatever code was set earlier, so callers' own setCode values are replaced by
        // this argument.
        try {
            responseData.setCode(code);
            Log2.info("RDD_ASSISTIVE", "message sent to server : " + responseData.getJson(1));
            AssistiveMessenger.send(this, xid, cmd, responseData.getJson(1));
        } catch (Throwable t) {
            Log2.info("RDD_ASSISTIVE", "sending data to server  failed.");
            Log2.error("RDD_ASSISTIVE", t);
        }
    }
    /**
     * Unlike submitCode, sends the response with its current code unchanged.
     */
    private void sendAssistiveMessage() {
        try {
            Log2.info("RDD_ASSISTIVE", "message sent to server : " + responseData.getJson(1));
            AssistiveMessenger.send(this, xid, cmd, responseData.getJson(1));
        } catch (Throwable t) {
            Log2.info("RDD_ASSISTIVE", "sending data to server  failed.");
            Log2.error("RDD_ASSISTIVE", t);
        }
    }

    @Override
    public void onBackPressed() {
        Log2.info("RDD_ASSISTIVE", "User declined back pressed");
        timeoutHandler.removeCallbacks(timeoutRunnable);
        responseData.setStatus("Declined");
        responseData.setCode("GN000");
        submitCode("GN003");

        // The default back handling finishes the activity after the decline has been sent.
        super.onBackPressed();
    }

    @Override
    public void onUserLeaveHint() {
        Log2.info("RDD_ASSISTIVE", "onUserLeaveHint");
        timeoutHandler.removeCallbacks(timeoutRunnable);
        // Leaving the screen counts as a decline, yet the activity stays open, so the flag lets
        // onResume restart the timer.
        timeoutStopped = true;
        responseData.setStatus("Declined");
        responseData.setCode("GN000");
        submitCode("GN003");

        super.onUserLeaveHint();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timeout stopped when the user left starts again when the screen comes back.
        if (timeoutStopped) {
            timeoutStopped = false;
            // Restarts the full 60 seconds, not the time that remained when the user left.
            timeoutHandler.postDelayed(timeoutRunnable, 60000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.guidednav_activity);

        footerContainer = (ViewGroup)findViewById(ViewIds2.footerBtnContainer);
        acceptButton = footerContainer.findViewById(ViewIds2.btn_right);
        declineButton = footerContainer.findViewById(ViewIds2.btn_left);
        titleView = (MFTextView) findViewById(ViewIds2.guidedNavTitle);
        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);

        Log2.info("RDD_ASSISTIVE", "GuidedNavActivity onCreate");

        //get handle to the extras passed via parcel
        Bundle extras = getIntent().getExtras();
        // Without extras, xid, cmd and responseData stay null, and every handler here calls
        // methods on responseData.
        if (extras != null) {
            xid = extras.getString("xid");
            cmd = extras.getString("cmd");
            responseData = extras.getParcelable("response");
        }

        //timeout on user input
        timeoutHandler = new Handler(this.getMainLooper());
        // The runnable is kept in a field so the click, back and leave handlers can remove this
        // exact callback; it runs on the main looper.
        timeoutHandler.postDelayed(timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Log2.info("RDD_ASSISTIVE", "User didn't provide input. Timing out.");
                responseData.setStatus("timedout");
                Log2.info("RDD_ASSISTIVE", "User declined");
                submitCode("GN005");
                finish();
            }
        }, 60000);


    }


}
