package com.pelvatix.mips.remote.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cybemex.hss.myverizon.rdd.views.RoundRectButton;

import unnamed.RemoteIds;
import unnamed.RemoteLayouts;

/**
 * The SessionTerminatedActivity tells the user that the session has been terminated.
 * It extends the Activity class.
 */
public class SessionTerminatedActivity extends Activity {
    
    /**
     * represents the ok button view
     */
    public RoundRectButton okButton;
    
    /**
     * Sets up the layout without a title and looks up the ok button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // RemoteIds.buttonok must exist in this layout, since the click handler compares against
        // it.
        setContentView(RemoteLayouts.rssessionterminated);
        
        okButton = (RoundRectButton)findViewById(RemoteIds.buttonok);
    }
    
    /**
     * Finishes the activity when the ok button is clicked.
     */
    public void onButtonClick(View view) {
        // Any other view clicked through this handler is ignored.
        if (view.getId() == RemoteIds.buttonok) {
            finish();
        }
    }
    
}
