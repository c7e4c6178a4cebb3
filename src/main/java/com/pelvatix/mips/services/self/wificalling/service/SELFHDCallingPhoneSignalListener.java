/*
 * Takes one LTE signal strength reading in the background and uses it to decide whether to show
 * the HD calling notification. startSignalListener queues a job, and onHandleWork starts a thread
 * with its own Looper and registers a PhoneStateListener on it. The first onSignalStrengthsChanged
 * callback checks RSRP, updates preferences, unregisters the listener and quits the Looper, so the
 * thread ends. The current listener sits in a static field that stopSignalListener can use to
 * unregister it early. The pending type and reason keys and the alert flag are shared with the
 * other Wi-Fi calling services.
 */
package com.pelvatix.mips.services.self.wificalling.service;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import unnamed.BaseJobIntentService;
import unnamed.AppLogger;
import unnamed.PrefStore;
import unnamed.WifiCallingSettings;

public class SELFHDCallingPhoneSignalListener extends BaseJobIntentService {

	/**
	 * Set by startSignalListener and again by each job run; the listener thread reads it through
	 * getContext instead of capturing a context of its own.
	 */
	public static Context appContext;
	
	public static String logTag = "SELFWifiCallingPhoneSignalListener";
	
	/**
	 * Holds the listener that is registered now, or null when none is. The listener thread writes
	 * it and stopSignalListener reads it on the caller's thread, with no locking.
	 */
	public static PhoneStateListener signalListener;
	
    public static Context getContext() {
    	return appContext;
    }
    
    public static PhoneStateListener getSignalListener(){
    	return signalListener;
    }
    
    /**
     * Returns the value just stored, so onHandleWork registers the same instance it publishes.
     */
    public static PhoneStateListener setSignalListener(PhoneStateListener pslistener){
    	return signalListener = pslistener;
    }
    
    /**
     * Stores the caller's context before queuing work under the fixed HD signal job ID; errors
     * while queuing are only logged.
     */
    public static void startSignalListener(Context context) {
    	AppLogger.log("startHDCallingPhoneSignalListener : start", false);
        appContext = context;
        try {
        	Intent serviceIntent = new Intent(appContext, SELFHDCallingPhoneSignalListener.class);
            enqueueWork(appContext, SELFHDCallingPhoneSignalListener.class, WifiCallingSettings.HD_SIGNAL_JOB_ID, serviceIntent);
        } catch (Throwable thr) {
            AppLogger.log("exception in startHDCallingPhoneSignalListener : " + thr.getMessage(), false);
        }
    }
    
    public static void stopSignalListener(Context context) {
    		try {
    			// Null means no listener was registered or one already unregistered itself after
    			// its reading, so there is nothing to do.
    			if(signalListener != null) {
    				TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    				mTelephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
    				signalListener = null;
    			}
    		} catch(Throwable th) {
    			AppLogger.log("unregisterPhoneStateListener"+th.getMessage(), false);
    		}
    		
    }
 
    @Override
    public void onHandleWork(final Intent intent) {
        AppLogger.log(logTag+"  Start     ",false);
        try {
            appContext = getApplicationContext();
        	AppLogger.log("registerPhoneStateListenerForVolte signal     1111",true);
        	// The listener is created on a new thread that prepares its own Looper, so callbacks
        	// arrive on that thread rather than the job's worker thread, and the job returns while
        	// the thread keeps listening.
        	new Thread(new Runnable() { 
        	    @Override
        	    public void run() { 
        	    	Looper.prepare(); //For Preparing Message Pool for the child Thread
        	    	try {
        	    		final TelephonyManager mTelephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        	    		final PhoneStateListener ownListener = SELFHDCallingPhoneSignalListener.setSignalListener(new PhoneStateListener() {
        	    			@Override  
        	    			public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        	    				try {
        	    					super.onSignalStrengthsChanged(signalStrength);
        	    					AppLogger.log("registerPhoneStateListenerForVolte signal     2222",false);
        	    					AppLogger.log("registerPhoneStateListenerForVolte onSignalStrengthsChanged signal " + signalStrength,false);
        	    					// Worked example: a reading of -105 dBm meets the -111
        	    					// threshold and takes the notification branch, while -115 dBm
        	    					// takes the else branch, which only sets a flag.
        	    					int lteRsrpDbmValue = WifiCallingSettings.getLteRsrp(getContext(), signalStrength);
        	    					AppLogger.log("SELF_WIFI_CALLING LteRsrp signal value " + lteRsrpDbmValue,true);
        	    					String notShownType = PrefStore.getString(getContext().getApplicationContext(),"PREF_KEY_VOWIFI_NOT_SHOWN_TYPE");
        	    					String notShownReason = PrefStore.getString(getContext().getApplicationContext(),"PREF_KEY_VOWIFI_NOT_SHOWN_REASON");
        	    					if(lteRsrpDbmValue >= -111) {
        	    						// If a reason was saved earlier, it is shown and written
        	    						// back with its type, and the alert flag is set. With no
        	    						// saved reason, type and reason are both set to the VoLTE
        	    						// value before the notification is shown.
        	    						if(!TextUtils.isEmpty(notShownReason)){
            	    						WifiCallingSettings.showHdCallingNotification(getContext(), "VOLTE_NOTIFICATION", notShownReason);
    										PrefStore.putBoolean(getContext().getApplicationContext(), "PREF_KEY_VOWIFI_ALERT_DETECTED",true);
    										PrefStore.putString(getContext().getApplicationContext(),"PREF_KEY_VOWIFI_NOT_SHOWN_TYPE",notShownType);
    										PrefStore.putString(getContext().getApplicationContext(),"PREF_KEY_VOWIFI_NOT_SHOWN_REASON", notShownReason);
    										AppLogger.log("registerPhoneStateListenerForVolte signal     notification shown for   reason "
            	    								+ notShownReason, true);
        	    						}else{
        	    							//volte alert
    										PrefStore.putString(getContext().getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_TYPE", "VOLTE_NOTIFICATION");
    										PrefStore.putString(getContext().getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_REASON", "VOLTE_NOTIFICATION");
    										WifiCallingSettings.showHdCallingNotification(getContext(), "VOLTE_NOTIFICATION", "VOLTE_NOTIFICATION");
    										AppLogger.log("registerPhoneStateListenerForVolte signal     notification shown for   dbm "
            	    								+ lteRsrpDbmValue, true);
            	    						AppLogger.log("SELF_WIFI_CALLING registerPhoneStateListenerForVolte signal     notification shown for   reason "
            	    							+ notShownReason,true);
        	    						}
            	    				}//end of if signal is at least -111 dBm
        	    					else {
        	    						if(!TextUtils.isEmpty(notShownReason)){
        	    							PrefStore.putBoolean(getContext().getApplicationContext(), "PREF_KEY_VOLTE_ALERT_DETECTED",true);
            	    						AppLogger.log("SELF_WIFI_CALLING registerPhoneStateListenerForVolte signal     notification shown for   reason "
            	    								+ notShownReason, true);
        	    						}
        	    					}
        	    					// Only the first reading is used: quitting this thread's
        	    					// Looper lets Looper.loop below return so the thread ends, and
        	    					// then the listener is unregistered.
        	    					Looper.myLooper().quit(); 
        	    					mTelephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
        	    					// Clears the shared field only while it still points to this
        	    					// listener, so a listener registered by a later job is kept.
        	    					if(SELFHDCallingPhoneSignalListener.getSignalListener() == this) {
        	    						SELFHDCallingPhoneSignalListener.setSignalListener(null);
        	    					}
        	    					AppLogger.log("registerPhoneStateListenerForVolte signal     3333",false);
            	    				AppLogger.log("registerPhoneStateListenerForVolte signal     notification shown for   reason "
        	    							+ notShownReason,true);
        	    				} catch(Exception e) {
        	    					AppLogger.log("onSignalStrengthsChanged"+e.getMessage(), false);
        	    				}
        	    			}

        	    		});
        	    		mTelephonyManager.listen(ownListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
  
    	    			AppLogger.log("registerPhoneStateListenerForVolte signal     4444",false);
        	    	} catch(Exception e) {
        	    		AppLogger.log("onSignalStrengthsChanged"+e.getMessage(), false);
        	    	} 
        	    	// Blocks this thread running the message loop until the callback quits it.
        	    	Looper.loop();
        	    } 
        	}).start(); 
        } catch (Exception e) {
    		AppLogger.log("onSignalStrengthsChanged"+e.getMessage(), false);
    	}
    	AppLogger.log(logTag+"  End     ",false);
	}
}
