package com.pelvatix.mips.remote.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.cybemex.hss.myverizon.rdd.views.MFTextView;
import com.cybemex.hss.myverizon.rdd.views.RoundRectButton;

import unnamed.RemoteIds;
import unnamed.RemoteLayouts;
import unnamed.RemoteLog;
import unnamed.RemoteSessionManager;

/**
 * The TerminateRequestActivity asks the user to confirm stopping the remote view.
 */
public class TerminateRequestActivity extends Activity implements OnClickListener {
	
	/**
	 * represents the view of the yes button
	 */
	public RoundRectButton yesButton;
	
	/**
	 * represents the view of the the noButton
	 */
	public RoundRectButton noButton;
	
	/**
	 * represents the view of the messageTextView
	 */
	public MFTextView messageView;
	
	/**
	 * Sets up the layout without a title, wires the yes and no buttons and
	 * looks up the message view.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(RemoteLayouts.rsterminaterequest);
        
        yesButton = (RoundRectButton)findViewById(RemoteIds.btn_right);
        noButton = (RoundRectButton)findViewById(RemoteIds.btn_left);
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        // The button labels are set in code, replacing any text from the layout.
        yesButton.setText("Yes");
        noButton.setText("No");
        messageView = (MFTextView) findViewById(RemoteIds.messageTextView);

    }
	
	/**
	 * Yes asks the notification service to stop the session and stops the view; no just closes.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == RemoteIds.btn_right) 
		{
			final Intent intent = new Intent(this, NotificationService.class);
			// Action 1 is the extra that tells NotificationService to stop the session.
			intent.putExtra("action", 1);
			this.startService(intent);
			RemoteLog.log("Stopping Remote View through notification");
			// The view is stopped here as well, so it stops without waiting for the service.
			RemoteSessionManager.getInstance().getViewController().stopView();
			finish();
		}else if(view.getId() == RemoteIds.btn_left){
			// No only closes the screen; the session keeps running.
			finish();
		}
	}

}
