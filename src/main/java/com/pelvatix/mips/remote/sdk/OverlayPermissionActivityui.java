package com.pelvatix.mips.remote.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;

import unnamed.RemoteLog;
import unnamed.RemoteSessionManager;

/**
 * The OverlayPermissionActivityui asks the user for the permission to draw over other apps.
 * It extends the Activity class.
 */
public class OverlayPermissionActivityui extends Activity {
	
	/**
	 * request code passed to startActivityForResult when asking for the overlay permission
	 */
	public static int overlayRequestCode = 100;
	
	/**
	 * Opens the system screen where the user can allow this app to draw over other apps.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The result comes back in onActivityResult with this request code.
		startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                Uri.parse("package:" + getPackageName())), overlayRequestCode);
	}
	
	/**
	 * Closes the activity and starts the view once the overlay permission has been granted.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The activity finishes on every result, whatever the request code or whether the
		// permission was granted.
		finish();
		if( requestCode==overlayRequestCode){
			// The result code is ignored; only the current permission state decides whether the
			// view starts.
			if(Settings.canDrawOverlays(getApplicationContext()))
				RemoteSessionManager.getInstance().getViewController().startView();
		}	
		RemoteLog.log("OverlayPermissionActivityui onActivityResult uis called ============ "+requestCode +"//"+resultCode);
		
	}
	/**
	 * This method is callback called when our activity will be displayed to the user.
	 */
	@Override
	public void onResume() {
		super.onResume();
		RemoteLog.log("OverlayPermissionActivityui onResume is called ===================== ");
	}

}
