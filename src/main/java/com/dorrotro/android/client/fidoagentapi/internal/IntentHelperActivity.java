package com.dorrotro.android.client.fidoagentapi.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dorrotro.android.client.fidoagentapi.AppSDKException;
import com.dorrotro.android.client.fidoagentapi.Outcome;
import com.dorrotro.android.client.fidoagentapi.ResultType;

import unnamed.ActivityUtils;
import unnamed.DebugLog;
import unnamed.MessageEncoder;
import unnamed.ResponseListener;
import unnamed.ServiceLauncher;

/**
 * IntentHelper for intent communication with Fido service 
 * <p>This "invisible" activity plays a role of an agent: it forwards the extras of its own intent
 * to the FIDO service and receives the result of the FIDO operation as an activity result.
 * <p>Before creating this activity AppSDK must set an initial state for it through ActivityStarter.
 * If a result arrives while the state is still New, an IllegalStateException is thrown.
 */

public class IntentHelperActivity extends Activity
{
	private static final String LOG_TAG = "IntentHelperActivity";
	
	/**
	 * Routing depends on the ActivityStarter state kept in the intent, so a recreated activity
	 * does not start the FIDO operation a second time.
	 */
	@Override
	/**
	 *  Starts a parcel intent to obtain FIDO operation
	 */
	
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();

		ActivityStarter.State state = ActivityStarter.getState(intent);

		switch (state) {
			case New: {
				// The activity must be registered before the service launch, because the result is
				// handled through this same intent's state.
				ActivityStarter.setActivity(this, intent);
				DebugLog.debug(LOG_TAG, "IntentHelperActivity onCreate");
				Intent fidoIntent = new Intent();
				// All caller extras are forwarded unchanged, so the request is carried by the
				// extras rather than by this activity's fields.
				fidoIntent.putExtras(intent);
				fidoIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				if (ServiceLauncher.getInstance().start(this, fidoIntent) == Outcome.NOT_INSTALLED) {
					DebugLog.error(LOG_TAG, "Return not installed error");
					ResponseListener responseListener = ActivityStarter.getListener(intent, ResponseListener.class);
					if (responseListener != null) {
						FidoOut fidoOut = new FidoOut();
						fidoOut.fidoException = new AppSDKException(ResultType.NOT_INSTALLED);
						responseListener.onResponse(fidoOut);
					}
					else {
						DebugLog.warn(LOG_TAG, "ActivityStarter response listener is null.  cannot process create error");
					}
					// Clearing the listener means no later callback can reach the caller for this
					// intent.
					ActivityStarter.setListener(getIntent(), null);
					break;
				}
				return;
			}
			case Started:
				// On recreation while an operation is running, only re-register and wait for
				// onActivityResult; finishing here would lose the result.
				ActivityStarter.setActivity(this, intent);
				return;
			case Completed:
				// The result was already delivered, so a recreated instance just closes.
				DebugLog.info(LOG_TAG,"Activity had been recreated in Completed state and will be finished.");
				break;
			default:
				return;
		}
		finish();
		ActivityUtils.onFinished(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		  
		DebugLog.debug(LOG_TAG, "IntentHelperActivity onConfigurationChanged");
	}
	
	/**
	 * Left empty so Back cannot close the helper while the FIDO operation is pending.
	 */
	@Override
	public void onBackPressed() 
	{
	}

	/**
	 *  Handles the result of the FIDO operation
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		DebugLog.debug(LOG_TAG, "IntentHelperActivity onActivityResult(requestCode=" + requestCode + ", resultCode=" + resultCode + ")");

		if (ActivityStarter.getState(getIntent()) == ActivityStarter.State.Started) {

			FidoOut fidoOut;
			// 0 equals RESULT_CANCELED, so both OK and cancel go on to decode the payload.
			if((resultCode == Activity.RESULT_OK) || (resultCode == 0)) {

				fidoOut = MessageEncoder.decode(intent);

				if (resultCode == Activity.RESULT_CANCELED) {
					if ((fidoOut.fidoException != null) &&
						(fidoOut.fidoException.getResultType().equals(ResultType.FAILURE))) {
						// A cancel that reports a generic FAILURE is turned into CANCELED so the
						// caller sees the user's cancellation.
						fidoOut.fidoException = new AppSDKException(ResultType.CANCELED);
					}
				}
			}
			else { // invalid resultCode
				fidoOut = new FidoOut();
				fidoOut.fidoException = new AppSDKException(ResultType.PROTOCOL_ERROR, "invalid UAF response code: "+resultCode);
			}

			ResponseListener responseListener = ActivityStarter.getListener(getIntent(),ResponseListener.class);
			if (responseListener != null) {
				responseListener.onResponse(fidoOut);
			}
			else {
				DebugLog.warn(LOG_TAG, "ActivityStarter response listener is null.  cannot process activity result");
			}

			ActivityStarter.setListener(getIntent(),null);
		}
		else if (ActivityStarter.getState(getIntent()) == ActivityStarter.State.New) {
			// A result can only be handled after setActivity moved the state beyond New.
			throw new IllegalStateException("Illegal ActivityStarter state, should call ActivityStarter.setActivity first");
		}

		// Reached for Started and for Completed or other states, so the helper always closes after
		// a result.
		finish();
		ActivityUtils.onFinished(this);
	}

}
