package com.pelvatix.mips.remote.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.pelvatix.mips.remote.receiver.RemoteWAPMessageReceiver;
import com.cybemex.hss.myverizon.rdd.views.MFTextView;
import com.cybemex.hss.myverizon.rdd.views.RoundRectButton;

import unnamed.Channels;
import unnamed.ConnectivityUtils;
import unnamed.RemoteIds;
import unnamed.RemoteLayouts;
import unnamed.RemoteLog;
import unnamed.RemoteSessionManager;
import unnamed.RemoteStrings;
import unnamed.SessionUtils;

/**
 * The DataUsageActivity asks the user for consent to a remote session request.
 * The request is declined automatically when the user does not answer within a minute.
 * It extends the Activity class.
 * It implements the OnClickListener of the clicking buttons
 */
public class DataUsageActivity extends Activity implements OnClickListener {
    
    /**
     * represents the round rect view of right button
     */
    public RoundRectButton rightButton;
    
    /**
     * represents the round rect view of left button
     */
    public RoundRectButton leftButton;
    
    /**
     * represents the context object of the datausageactivity
     */
    public Context context;
    
    /**
     * represents the runnable that declines the request on timeout
     */
    public DeclineRequestRunnable declineRequest;
    
    /**
     * represents the object of the handler
     */
    public Handler handler;
    
    /**
     * represents the view of the mftextview
     */
    public MFTextView messageTextView;
    
    /**
     * represents the view of the consent message
     */
    public MFTextView consentMessageView;
    
    /**
     * represents the source type of the uri
     */
    public String source = "";
    
    /**
     * represents the token of the uri
     */
    public String token = "";
    
    /**
     * represents the extravalue of the uri
     */
    public String extraValue = "";

	/**
	 * represents the redirect of the uri
	 */
	public String redirect = "";

	/**
	 * represents the channel data string
	 */
	public String channel = "";
    
    /**
     * represents the remotetype of the data usage
     */
    public static String remoteType = "";
    
    /**
     * represents the session manager used to answer the request
     */
    public RemoteSessionManager session = null;
    
    
    /**
     * Sets up the consent screen: reads the request from the intent, wires the
     * buttons, picks the consent message and, when needed, listens for the session
     * broadcast. The request is declined automatically after a minute.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(RemoteLayouts.rsdatausage);
               
        context = this;
        // Parsing runs before the views are set up, so source, token and channel are ready when a
        // button is clicked.
        parseIntent(getIntent());
        rightButton = (RoundRectButton)findViewById(RemoteIds.btn_right);
        leftButton = (RoundRectButton)findViewById(RemoteIds.btn_left);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        messageTextView = (MFTextView)findViewById(RemoteIds.messageTextView);
        consentMessageView  = (MFTextView) findViewById(RemoteIds.messageTextView2);
        // Only the mode "d" shows the full consent text; any other mode, including an unknown one,
        // shows the restricted text.
        if(RemoteWAPMessageReceiver.getConsentMode().equals("d"))
            consentMessageView.setText(getResources().getString(RemoteStrings.rv_consent_message));
        else
            consentMessageView.setText(getResources().getString(RemoteStrings.rv_consent_message_restricted));
        
        // The receiver is registered only here; it is unregistered when the session broadcast
        // arrives or when the activity is destroyed.
        if (ConnectivityUtils.isSessionCheckEnabled() && !SessionUtils.isSessionActive(context)) {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(SessionUtils.SESSION_ACTION);
                registerReceiver(sessionReceiver, intentFilter);
                RemoteLog.log("Created session broadcast receiver");
            } catch (Throwable e) {
                RemoteLog.log("DataUsageActivity broadcast receiver creation error: " + e.getMessage());
            }
        }
        
		handler = new Handler(getMainLooper());
		declineRequest = new DeclineRequestRunnable();
		// 60000 ms is one minute; if no button is clicked by then, DeclineRequestRunnable reports
		// "TimedOut".
		handler.postDelayed(declineRequest, 60000L);
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(sessionReceiver);
        } catch (IllegalArgumentException e) {
            // not registered, or already unregistered in onReceive
        }
        super.onDestroy();
    }
    
    /**
     * assigning the values to the source, token, redirect, channel and remotetype based on the parameter.
     * @param intent
     */
    public final void parseIntent(Intent intent) {
        if(intent != null) {
	        Uri uri = intent.getData();
	        if (uri != null) {
				// getQueryParameter returns null for a missing parameter, so these fields can
				// become null and replace their "" defaults.
				source = uri.getQueryParameter("s");
				token = uri.getQueryParameter("t");
				redirect = uri.getQueryParameter("r");
				if (source != null) {
					// remoteType is static, so it keeps the last value across instances and is not
					// reset when the source is neither "e" nor "w".
					if ("e".equals(source)) {
						remoteType = "RMT-E";
					} else if ("w".equals(source)) {
						remoteType = "RMT-W";
					}
				}
	        } else {
	        	RemoteLog.log("URI is null");
	        }
        }
        // The channel is reset on every parse, so a source that matches none of the names below
        // leaves it empty.
        channel = "";
        // The source parameter is compared here against the long names and the one-letter
        // sources "w" and "e".
        if ("RDD-W".equalsIgnoreCase(source)) {
            channel = Channels.CHANNEL_W;
        } else if ("RDD-E".equalsIgnoreCase(source)) {
            channel = Channels.CHANNEL_E;
		} else if ("RMT-W".equalsIgnoreCase(source) || "w".equalsIgnoreCase(source)) {
			channel = Channels.CHANNEL_W;
		} else if ("RMT-E".equalsIgnoreCase(source) || "e".equalsIgnoreCase(source)) {
			channel = Channels.CHANNEL_E;
		}
    }

    /**
     * sessionReceiver finishes the activity once the session broadcast arrives
     */
    public BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String intentAction = intent.getAction();
                // The filter registers only SESSION_ACTION, so this check guards against a call
                // with any other action.
                if (intentAction.equals(SessionUtils.SESSION_ACTION)) {
                    RemoteLog.log("Received :" + SessionUtils.SESSION_ACTION);
                    // The receiver unregisters itself before finishing, so a second broadcast is
                    // not handled by a finished activity.
                    DataUsageActivity.this.unregisterReceiver(sessionReceiver);
                    finish();
                }
            } catch(Throwable err) {
                 RemoteLog.log("DataUsageActivity onReceive error: " + err.getMessage());
            }
        }
    };
    
    /**
     * This method is called when user clicks the button. The right button accepts the
     * request, the left button declines it. Either way the timeout is cancelled.
     * After accepting, the activity stays open until the session broadcast arrives
     * when the session check is enabled and no session is active yet.
     */
    @Override
    public void onClick(View v) {
    	RemoteLog.log("onButtonClick start");
        if(v.getId() == RemoteIds.btn_right){
            session = RemoteSessionManager.getInstance();
            session.acceptRequest(source, token,getApplicationContext(), redirect);
            // The timeout is cancelled right after accepting, so the request cannot also be
            // reported as timed out.
            handler.removeCallbacks(declineRequest);
            if (ConnectivityUtils.isSessionCheckEnabled()) {
                if (!SessionUtils.isSessionActive(context)) {
                    // The activity stays open, and sessionReceiver finishes it once the session
                    // broadcast arrives.
                    rightButton.setEnabled(false);
                    leftButton.setEnabled(false);
                    return;
                }
            }
            finish();
            
        } else if(v.getId() == RemoteIds.btn_left){
        	RemoteLog.log(" DataUsageActivity onButtonClick button no");
            session = RemoteSessionManager.getInstance();
            session.sendResponse("Declined", channel, token,context);
            handler.removeCallbacks(declineRequest);
            finish();
        }
    }
    
    /**
     * Closes the activity and reports the request as timed out.
     */
    public class DeclineRequestRunnable implements Runnable {
		@Override
		public void run() {
			// The activity finishes first; the timeout response is then sent with the channel and
			// token from the intent.
			finish();
			RemoteLog.log("running DeclineRequestRunnable");
			session = RemoteSessionManager.getInstance();
			session.sendResponse("TimedOut", channel, token, context);
		}
    }
    
}
