/*
 * Relay activity for the app-to-app UAF flow. onCreate copies the received extras into a new
 * intent and hands it to UafAppSdkIntent to start the UAF client. The client's answer arrives in
 * onActivityResult, which turns it into a FidoOut and passes it to ActivityInOutParams.setResult.
 * onDestroy also reports CANCELED each time the activity is destroyed, including after a result
 * has already been set.
 */
package com.dorrotro.android.client.appsdk.commlib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dorrotro.android.client.appsdk.FidoOut;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.uaf.UafIntentParser;
import com.dorrotro.android.client.utils.ActivityInOutParams;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.uaf.framework.agent.UafAppSdkIntent;

/**
 * Activity to capture the return back of app to app activity after UAF authentication and perform the necessary actions.
 *
 */
public class IntentHelperActivity extends Activity {
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d("IntentHelperActivity", "IntentHelperActivity onConfigurationChanged");
    }

    @Override
    public void onDestroy() {
        // A CANCELED result is reported whenever the activity is destroyed, whatever happened
        // before.
        FidoOut fidoOut = new FidoOut();
        fidoOut.fidoStatus = ResultType.CANCELED;
        ActivityInOutParams.setResult(this, fidoOut);
        super.onDestroy();
    }

    /**
     * Back presses do nothing, so the activity ends only through the finish calls in this class or
     * through destruction.
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onBackPressed() {
        // Back navigation is ignored.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The UAF request is started only when ActivityInOutParams accepts the creation. Otherwise
        // the activity stays open without doing anything.
        if (ActivityInOutParams.onActivityCreate(this)) {
            Logger.d("IntentHelperActivity", "IntentHelperActivity onCreate");
            // The new intent carries only the extras, not the component or action of the intent
            // that started this activity.
            Intent switchIntent = new Intent();
            switchIntent.putExtras(intent);
            Outcome outcome = UafAppSdkIntent.instance().processUAFMessage(this, switchIntent);
            // If no UAF client is installed, the status is derived from that outcome and the
            // response is null. For other outcomes the result arrives later in onActivityResult.
            if (outcome == Outcome.NOT_INSTALLED) {
                Logger.i("IntentHelperActivity", "Return not installed error");
                finish();
                FidoOut fidoOut = new FidoOut();
                fidoOut.fidoResponse = null;
                fidoOut.fidoStatus = ResultType.fromOutcome(outcome);
                ActivityInOutParams.setResult(this, fidoOut);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent switchBack) {
        super.onActivityResult(requestCode, resultCode, switchBack);

        Logger.d("IntentHelperActivity", "IntentHelperActivity onActivityResult(requestCode=" + requestCode + ", resultCode=" + resultCode + ")");
        this.finish();
        FidoOut fidoOut;
        // OK and CANCELED responses are parsed. A parsed FAILURE under RESULT_CANCELED is reported
        // as CANCELED, and any other result code becomes PROTOCOL_ERROR.
        if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
            fidoOut = UafIntentParser.parseUafResponseIntent(switchBack);
            if (fidoOut.fidoStatus.equals(ResultType.FAILURE) && resultCode == RESULT_CANCELED) {
                fidoOut.fidoStatus = ResultType.CANCELED;
            }
        }
        else {
            fidoOut = new FidoOut();
            fidoOut.fidoStatus = ResultType.PROTOCOL_ERROR;
        }
        Logger.i("IntentHelperActivity", "return from onActivity Result");
        ActivityInOutParams.setResult(this, fidoOut);
    }
}
