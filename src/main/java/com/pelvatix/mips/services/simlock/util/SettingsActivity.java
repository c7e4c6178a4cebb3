/*
 * Opens the system Wi-Fi settings over a plain screen, then closes itself and its task once the
 * user comes back or presses back. The other lifecycle methods only log.
 */
package com.pelvatix.mips.services.simlock.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import unnamed.LayoutIds;
import unnamed.Logger;

public class SettingsActivity extends Activity {
	@Override
    public void onCreate(Bundle bundle) {
		Logger.log("Starting SettingsActivity");
		super.onCreate(bundle);
        setContentView(LayoutIds.settings_layout);
		Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		// The result is not read; coming back from settings brings this activity through
		// onRestart, which closes it.
		startActivityForResult(wifiSettingsIntent, 0);
    }
	
    @Override
    public void onStart() {
        super.onStart();
        Logger.log("In the onStart() event");
    }
    
    @Override
    public void onRestart() {
        super.onRestart();
        Logger.log("In the onRestart() event");
        // Closing here means the user never sees this screen after leaving settings.
        closeActivity();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Logger.log("In the onResume() event");
    }
    
    @Override
    public void onPause() {
		super.onPause();
		Logger.log("In the onPause() event");
    }
    
    @Override
    public void onStop() {
        super.onStop();
        Logger.log("In the onStop() event");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("In the onDestroy() event");
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Logger.log("In the onBackPressed() event");
		closeActivity();
	}
	
	/**
	 * finishAndRemoveTask also drops the task from recents; errors are only logged.
	 */
	public final void closeActivity() {
		try {
			Logger.log("Calling closeActivity -> finish");
			finishAndRemoveTask();
		} catch (Throwable t) {
			Logger.error("SettingsActivity -> closeActivity -> " + t.getMessage());
		}
	}
}
