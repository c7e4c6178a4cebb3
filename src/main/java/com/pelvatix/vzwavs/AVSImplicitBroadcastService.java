/*
 * Relays a wrapped broadcast to a fixed list of packages. onHandleIntent unpacks the original
 * intent, the calling package and the replacing flag from extras. forwardBroadcast then sanitizes
 * the action and chooses recipients, and sendBroadcastTo sends each one an explicit broadcast
 * carrying the same extras. Two packages receive only when their installed versionCode exceeds
 * minVersionCode. The third skips the version check but receives every action except the
 * connectivity-change one.
 */
package com.pelvatix.vzwavs;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import unnamed.ActionSanitizer;
import unnamed.VzwLogger;

public class AVSImplicitBroadcastService extends IntentService {
    public static final String TAG = "AVSImplicitBroadcastService";
    public static final String[] TRUSTED_PACKAGES = {"com.asurion.android.verizon.vms", "com.securityandprivacy.android.verizon.vms",
            "com.cybemex.hss.myverizon"};
    public final long minVersionCode = 50000064;
    public AVSImplicitBroadcastService() {
        super(TAG);
    }

    /**
     * An uninstalled package makes getPackageInfo throw NameNotFoundException, which returns
     * false. The comparison is strict, so a versionCode equal to minVersionCode is rejected.
     */
    public final boolean isVersionSupported(String packageName) {
        long versionCode = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        }catch (Exception e){
            VzwLogger.log("Exception "+e.getMessage());
            return false;
        }

        if(versionCode > minVersionCode) {
            return true;
        }
        return false;
    }


    /**
     * setPackage makes the broadcast explicit, so it can reach manifest receivers in pkgName on
     * API 26 and later. The extra keys mirror those read in onHandleIntent, so a receiver sees the
     * same layout.
     */
    public final void sendBroadcastTo(Context context, String action, String pkgName, Intent intent, String callingPkg, boolean isPackageReplacedUpdate) {
        VzwLogger.logWithTag(TAG, ">>Sending broadcast to  " + pkgName);
        try {
            Intent intentBroadcast = new Intent(action);
            intentBroadcast.setPackage(pkgName);
            intentBroadcast.putExtra("intent", intent);
            intentBroadcast.putExtra("BASE_INTENT_PKG", callingPkg);
            intentBroadcast.putExtra(Intent.EXTRA_REPLACING, isPackageReplacedUpdate);
            context.sendBroadcast(intentBroadcast);
        } catch (Exception e) {
            VzwLogger.log("Exception while sending the broadcast" + e.getMessage());
        }
    }


    public final void forwardBroadcast(Context context, Intent intent, String callingPkg, boolean isPackageReplacedUpdate) {
        try {
            // A null sanitized action stops all forwarding. A null intent throws inside this try
            // and is only logged.
            String action = ActionSanitizer.sanitize(intent.getAction());
            if(action != null) {
                for (String str : TRUSTED_PACKAGES) {
                    if(str.equalsIgnoreCase("com.cybemex.hss.myverizon")){
                        if(!action.equalsIgnoreCase("com.pelvatix.net.CONNECTIVITY_CHANGE")){
                            sendBroadcastTo(context, action, str, intent, callingPkg, isPackageReplacedUpdate);
                        }
                    }else{
                        if (isVersionSupported(str))
                            sendBroadcastTo(context, action, str, intent, callingPkg, isPackageReplacedUpdate);
                    }

                }
            }

        }catch(Exception e){
            VzwLogger.log("Exception in Sending explicit Broadcasts");
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if(intent == null){
            VzwLogger.log("Intent received from AVS Broadcast receiver is null");
            return;
        }
        // A missing "intent" extra yields null here, and that failure is caught and logged in
        // forwardBroadcast.
        Intent baseIntent = intent.getParcelableExtra("intent");
        boolean isPackageReplacedUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        String callingPkg = intent.getStringExtra("BASE_INTENT_PKG");
        forwardBroadcast(getBaseContext(), baseIntent, callingPkg, isPackageReplacedUpdate);
    }
}
