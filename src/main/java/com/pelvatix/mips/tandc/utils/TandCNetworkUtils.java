/*
 * Gathers static helpers that the TandC classes call for stored state, device and network queries,
 * and toggling of app components. Most state lives in one private SharedPreferences file opened
 * through the application context. Paired getters and setters there store attempt timestamps, a
 * retry count, sync, upload and eligibility flags and the setup source, and the one-day checks
 * compare the stored timestamps to the clock. The JSON helpers read the cached response file, or
 * fall back to a bundled raw resource, and pull switch-box element ids out of it. The telephony
 * helpers map SIM slots 0 and 1 to subscription ids and to per-subscription TelephonyManager
 * instances, while the rest build a cached TLS socket factory, convert between Bundle and
 * PersistableBundle, and query jobs, battery optimization and two receiver components.
 */
package com.pelvatix.mips.tandc.utils;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.pelvatix.mips.tandc.R;
import com.pelvatix.mips.tandc.receiver.MVSSUWRetryReceiver;
import com.pelvatix.mips.tandc.receiver.MVSSetupWizardUndefinedHandleReceiver;
import com.pelvatix.mips.tandc.request.SetupWizardTandCConstants;
import com.pelvatix.mips.tandc.request.svcResponseComponentArrayEntryWrapper;
import com.pelvatix.mips.tandc.request.svcResponseElement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectivityUtils;
import unnamed.SubscriberInfo;

/**
 * This is the Utility class for TandC
 */
public class TandCNetworkUtils {
    public static final String TAG = "TandCNetworkUtils";
    public static final String INTENT_EXTRA_SCENARIO = "scenario";

    /**
     * Set by getSSLSocketFactory after the first successful build and handed back on later calls;
     * it stays null after a failed attempt, so the next call tries the build again.
     */
    public static SSLSocketFactory sslSocketFactory = null;

    /**
     * To get the instance of Last Get Settings Attempted date
     * @param context
     * @return
     */
    public static long getLastGetSettingsAttemptedDate(Context context) {
        // Returns 0 when no attempt was ever recorded, which makes
        // wasLastGetSettingsAttemptOverOneDay report true on the first run.
        long lastGetSettingsAttemptedDate = context.getApplicationContext().getSharedPreferences(SetupWizardTandCConstants.MVS_SUW_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getLong(SetupWizardTandCConstants.GET_SETTINGS_LAST_ATTEMPTED_DATE,0);
        return lastGetSettingsAttemptedDate;
    }

    /**
     * To get the instance of Last UpdateSettings Attempted date
     * @param context
     * @return
     */
    public static long getLastUpdateSettingsAttemptedDate(Context context) {
        // Returns 0 when setLastUpdateSettingsAttemptedDate has never run, so the matching one-day
        // check reports true until a date is stored.
        long lastUpdateSettingsAttemptedDate = context.getApplicationContext().getSharedPreferences(SetupWizardTandCConstants.MVS_SUW_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getLong(SetupWizardTandCConstants.UPDATE_SETTINGS_LAST_ATTEMPTED_DATE,0);
        return lastUpdateSettingsAttemptedDate;
    }

    /**
     * To get the timeout retry attempt count
     * @param context
     * @return
     */
    public static int getTimeOutRetryAttemptCount(Context context) {
        // Returns 0 until setTimeOutRetryAttemptCount stores a value; reading the count never
        // changes it.
        int timeOutRetryAttemptCount = context.getApplicationContext().getSharedPreferences(SetupWizardTandCConstants.MVS_SUW_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(SetupWizardTandCConstants.MVS_SUW_TIMEOUT_RETRY_COUNT, 0);
        return timeOutRetryAttemptCount;
    }

    /**
     * To set the timeout retry attempt count
     * @param context
     * @return
     */
    public static void setTimeOutRetryAttemptCount(Context context, int retryCount) {
        // Every setter in this class writes through the application context to the same
        // preferences file that the getters read.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(SetupWizardTandCConstants.MVS_SUW_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // commit() writes synchronously and blocks the calling thread until the file is saved; its
        // boolean result is not checked.
        sharedPreferences.edit().putInt(SetupWizardTandCConstants.MVS_SUW_TIMEOUT_RETRY_COUNT, retryCount).commit();
    }

    /**
     * To set the last Get settings attempted date
     * @param context
     * @return
     */
    public static void setLastGetSettingsAttemptedDate(Context context) {
        // Stores wall-clock milliseconds, so a later change to the device clock shifts the result
        // of the one-day check.
        long currentTime = System.currentTimeMillis();
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(SetupWizardTandCConstants.MVS_SUW_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(SetupWizardTandCConstants.GET_SETTINGS_LAST_ATTEMPTED_DATE, currentTime).commit();
    }

    /**
     * To set the last update settings attempted date
     * @param context
     * @return
     */
    public static void setLastUpdateSettingsAttemptedDate(Context context) {
        long currentTime = System.currentTimeMillis();
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(SetupWizardTandCConstants.MVS_SUW_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(SetupWizardTandCConstants.UPDATE_SETTINGS_LAST_ATTEMPTED_DATE, currentTime).commit();
    }

    /**
     * To check the last get settings attempted is over one day
     * @param context
     * @return
     */
    public static boolean wasLastGetSettingsAttemptOverOneDay(Context context) {
        // 86400000 ms is 24 hours. Example: last attempt stored at 1,000,000 and now 87,400,001
        // gives a gap of 86,400,001, which is over the limit, so the method returns true. A gap of
        // exactly 86,400,000 returns false, and a clock set before the stored time gives a
        // negative gap and false.
        if (((System.currentTimeMillis() - TandCNetworkUtils.getLastGetSettingsAttemptedDate(context)) > 86400000L)) {
            return true;
        }
        return false;
    }

    /**
     * To check the last update settings attempted is over one day
     * @param context
     * @return
     */
    public static boolean wasLastUpdateSettingsAttemptOverOneDay(Context context) {
        // Same 24-hour rule as the get-settings check, applied to the update-settings timestamp.
        if (((System.currentTimeMillis() - TandCNetworkUtils.getLastUpdateSettingsAttemptedDate(context)) > 86400000L)) {
            return true;
        }
        return false;
    }



    /**
     * To get the instance of SSL Socket Factory
     * @param context
     * @return
     */

    public static SSLSocketFactory getSSLSocketFactory(Context context){
        try {
            // Builds the factory once; every later call returns the cached instance without
            // reopening the asset.
            if (sslSocketFactory == null) {
                // Load CAs from an InputStream
                InputStream caInput = context.getAssets().open( "mvm_vzselects.bks" );
                // Create a KeyStore containing our trusted CAs
                KeyStore keyStore;
                try {
                    keyStore = KeyStore.getInstance( "BKS" );
                    // The bundled keystore holds the CA certificates; the finally block closes the
                    // asset stream whether or not load succeeds.
                    keyStore.load( caInput, "mipsvzselect".toCharArray() );
                } finally {
                    caInput.close();
                }

                // Create a TrustManager that trusts the CAs in our KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance( tmfAlgorithm );
                // Initialising the factory with only the bundled keystore means sockets from this
                // factory accept only server chains that lead to those CAs, not to the platform's
                // default trust store.
                tmf.init( keyStore );

                // Create an SSLContext that uses our TrustManager
                SSLContext sslContext = SSLContext.getInstance( "TLSv1.2" );
                // No key managers are passed, so no client certificate is offered, and the
                // protocol is requested by name as TLSv1.2.
                sslContext.init( null, tmf.getTrustManagers(), new SecureRandom() );

                // Return an SSLSocketFactory generated from our custom SSLContext
                sslSocketFactory = sslContext.getSocketFactory();
                return sslSocketFactory;
            } else
                return sslSocketFactory;
        }catch (Throwable ex){
            // Any failure, from a missing asset to an unsupported keystore type or protocol,
            // returns null without caching anything, so callers must handle null.
            return null;
        }
    }


    /**
     * To check the Setup wizards application is installed or not
     * @param aContext
     * @return
     */
    public static boolean isSetupWizardsSupported(Context aContext) {

        boolean isPackagesFound = false;
        try {
            final PackageManager packageManager = aContext.getPackageManager();

            // MATCH_SYSTEM_ONLY limits the scan to system-installed packages; the result is copied
            // into a new list before the loop.
            final ArrayList<PackageInfo> packages =new ArrayList<>(packageManager.getInstalledPackages(PackageManager.MATCH_SYSTEM_ONLY));
            SUWLog.d( "GETSETTINGPERMISSION", "number of packages is " +packages.size() );
            for (PackageInfo packageInfo : packages) {
                SUWLog.d( "GETSETTINGPERMISSION", "packagename: " +packageInfo.packageName );
                // The scan returns true at the first system package other than
                // com.pelvatix.mips.services that holds either of the two permissions. The loop
                // never sets isPackagesFound, so the method returns false only when no package
                // matches or the lookup throws.
                if (!"com.pelvatix.mips.services".equalsIgnoreCase(packageInfo.packageName) &&
                        ((aContext.getApplicationContext().getPackageManager().checkPermission("com.pelvatix.mips.services.FILE_ACCESS", packageInfo.packageName) == PackageManager.PERMISSION_GRANTED) || (aContext.getApplicationContext().getPackageManager().checkPermission("com.pelvatix.mips.services.RECEIVE_SUW_CARRIER_SCREENS_UPDATE", packageInfo.packageName) == PackageManager.PERMISSION_GRANTED))) {
                    SUWLog.d("GETSETTINGPERMISSION", "RUN GETSETTING");
                    return true;
                }
            }
        } catch (Exception ex) {

        }

        return isPackagesFound;
    }

    /**
     * To get the get current user setup status
     * @param aContext
     * @return
     */
    public static int isUserSetupComplete(Context aContext){
        SUWLog.d( "Starting user setup complete check" );
        aContext = aContext.getApplicationContext();
        int userSetupCompleteValue = 1;
        try {
            // Settings.Secure.getInt without a default throws SettingNotFoundException when the
            // key is absent, which lands in the catch. The raw int is returned unchanged, so
            // callers compare it, commonly 0 for not complete, rather than receive a boolean.
            userSetupCompleteValue = Settings.Secure.getInt( aContext.getContentResolver(), "user_setup_complete" );
        } catch (Throwable ex){
			userSetupCompleteValue =1; // default setting as complete
            SUWLog.e("MyVerizonServicesApplicationTANDC", "setting not found");
        }
        SUWLog.d( "user_setup_complete: " + userSetupCompleteValue );
        return  userSetupCompleteValue;
    }



    /**
     * To get the instance of already Synced value
     * @param context
     * @return
     */
    public static String isAlreadySynced(Context context){
        // Holds one of three strings: "true" or "false" once setIsAlreadySynced has run, or
        // "undefined" before that, so callers compare strings rather than parse a boolean.
        String alreadySynced = context.getApplicationContext().getSharedPreferences(SetupWizardTandCConstants.MVS_SUW_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(SetupWizardTandCConstants.IS_ALREADY_SYNCED, "undefined");
        return alreadySynced;
    }

    /**
     * To set the already synced value
     * @param context
     * @param alreadySynced
     */
    public static void setIsAlreadySynced(Context context, boolean alreadySynced){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(SetupWizardTandCConstants.MVS_SUW_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Stored as a string, which keeps "false" distinct from the getter's "undefined" default.
        if (alreadySynced){
            sharedPreferences.edit().putString(SetupWizardTandCConstants.IS_ALREADY_SYNCED, "true").commit();
        } else {
            sharedPreferences.edit().putString(SetupWizardTandCConstants.IS_ALREADY_SYNCED, "false").commit();
        }
    }

    /**
     * To get the instance of Setup resource from SUW
     * @param context
     * @return
     */
    public static String getUserUpdatedSetup(Context context) {
        // Reads the "setupSource" key that setUserUpdatedSetup writes; "na" means nothing has been
        // stored yet.
        String userUpdatedSetup = context.getApplicationContext().getSharedPreferences(SetupWizardTandCConstants.MVS_SUW_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString("setupSource", "na");
        return userUpdatedSetup;
    }

    /**
     * To set the instance of setup resource from SUW
     * @param context
     * @param userUpdatedSetup
     */
    public static void setUserUpdatedSetup(Context context, String userUpdatedSetup) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(SetupWizardTandCConstants.MVS_SUW_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // putString with a null value removes the key, after which getUserUpdatedSetup returns
        // "na" again.
        sharedPreferences.edit().putString("setupSource", userUpdatedSetup).commit();
    }

    /**
     * To check the sharedprefernces of MVS framework
     * @param context
     */
    public static void verifySharedPreferences (Context context){
        // Only logs each key and value in the preferences file; it changes nothing and returns
        // nothing.
        Map<String,?> keys = context.getApplicationContext().getSharedPreferences(SetupWizardTandCConstants.MVS_SUW_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getAll();
        for(Map.Entry<String,?> entry : keys.entrySet()){
            SUWLog.d("Key is: " + entry.getKey() + " Sharedpref value is: " + entry.getValue().toString());
        }
    }

    /**
     * To get the default data from the raw resources
     * @param context
     * @return
     */

    public static String getDefaultJson(Context context) {


        //Read text from file
        StringBuilder text = new StringBuilder();
        // The raw resource is the bundled fallback response that getSavedJson returns when no
        // cached file exists.
        InputStream is = context.getResources().openRawResource(R.raw.default_response);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        try {
            String line;
            // Each line gets a trailing newline, so the result always ends with one even if the
            // resource does not. If a read error occurs, the text read so far is still returned.
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        }
        catch (IOException e) {
            SUWLog.e("IO Exception: "+ e.getMessage());
        } catch (Exception e) {
            SUWLog.e(e.getMessage());
        }
        finally {
            try {
                // Closing the reader also closes the resource stream it wraps.
                br.close();
            } catch (Exception e) {
                SUWLog.e(e.getMessage());
            }
        }

        return text.toString() ;
    }


    /**
     * To get the Terms and conditions from local
     * @param context
     * @return
     */

    public static String getSavedJson(Context context) {
       BufferedReader br = null;
        // The cached copy lives in the app cache directory, which the system may clear; when it is
        // gone, the bundled default is returned instead.
        File file = new File(context.getCacheDir(),"mvsTandCFile.json");
        try {
            if (file.exists()) {
                br = new BufferedReader(new FileReader(file));

                String line;
                StringBuilder text = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }

                return text.toString();
            } else {
                // getDefaultJson catches its own read errors, so this branch yields the full or
                // partial default text.
                return getDefaultJson(context);
            }
        }catch(Exception e) {
            SUWLog.e(e.getMessage());
        }finally {
            try {
                if (br!= null) {
                    br.close();
                }
            } catch (Exception e) {
                SUWLog.e(e.getMessage());
            }
        }

        // Reached only when an exception escaped, while reading the cache file or while opening
        // the default resource, so callers must handle null.
        return null;
    }



    /**
     * To get the elemnt list from response
     * @param response
     * @return
     */
    public static ArrayList<String> getElementsListFromResponse(String response){

        try {
            ArrayList<String> termsAndCondition = new ArrayList<>();
            JSONObject jObj = new JSONObject(response);
            JSONArray components;
            // Accepts two shapes: a wrapped response with the array under
            // svcBdy.svcResp.components, or an object with components at the top level. A wrapped
            // response missing either inner object throws and ends in null.
            if (jObj.has("svcBdy")) {
                components = jObj.getJSONObject("svcBdy").getJSONObject("svcResp").getJSONArray(
                        "components");
            } else {
                components = jObj.getJSONArray("components");
            }
            Gson gson = new Gson();
            // Gson maps the components array onto wrapper objects, but only the first wrapper is
            // read, so an empty array throws an index exception and the method returns null.
            svcResponseComponentArrayEntryWrapper[] elemnetsWrapper =
                    gson.fromJson(components.toString(),
                            svcResponseComponentArrayEntryWrapper[].class);
            for (svcResponseElement element : elemnetsWrapper[0].getElements()) {
                // The constant is the receiver of equalsIgnoreCase, so an element with a null type
                // is skipped rather than throwing.
                if (element != null && SetupWizardTandCConstants.TERMS_AND_CONDITIONS_SETTING_TYPE_SWITCHBOX.equalsIgnoreCase(
                        element.getType())) {
                    // Ids that are null or empty are dropped; duplicate ids are kept, in the order
                    // they appear.
                    if (element.getId() != null && element.getId().length() > 0) {
                        termsAndCondition.add(element.getId());
                    }
                }
            }
            // An empty list means the response parsed but held no matching element; null means
            // parsing failed.
            return termsAndCondition;
        }catch (JSONException e){
            SUWLog.e("Exception thrown: " + e.getMessage());
        }catch (Exception e){
            SUWLog.e("Exception thrown: " + e.getMessage());
        }
        return null;
    }

    /**
     * To verify the network type in the device
     * @param context
     * @return
     */
    public static String getNetworkType (Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Returns "Wifi" or "4G" only for an active Wi-Fi or mobile network; no active network, or
        // any other type such as ethernet, gives an empty string.
        if (cm.getActiveNetworkInfo() != null) {
            if (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                return "Wifi";
            } else if (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE) {
                return "4G";
            }
        }

        return "";
    }

    /**
     * To verify the slot availability
     * @return
     */
    public static boolean isDSDSDevice(Context context){
        TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getPhoneCount reports how many modem slots the device supports, not how many SIMs are
        // inserted, so a dual-slot phone holding one SIM still returns true.
        if(tmgr.getPhoneCount() >=2){
            SUWLog.d("TelephonyManager count is >= 2");
            return true;
        }
        SUWLog.d("TelephonyManger count is less than 2");
        return false;
    }

    /**
     * To get telepohony manager list for DSDS
     * @param context
     * @return
     */
    public static ArrayList<TelephonyManager> getSimTMsListForDSDS(Context context){
        try {
            ArrayList<TelephonyManager> telephonyManagers = new ArrayList<TelephonyManager>();
            try{

                // Only slots 0 and 1 are probed. A slot with no active subscription, or read
                // without permission, comes back as -1 and is skipped below.
                int subInfo1 = getSubIdForSimSlotIndex(0, context);
                int subInfo2 = getSubIdForSimSlotIndex(1, context);
                SUWLog.d(" SubInfo1 value: "+ subInfo1);
                SUWLog.d(" SubInfo2 value: "+ subInfo2);
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if(subInfo1 != -1){

                    // The list keeps slot order, so slot 0's manager comes first when both slots
                    // have one.
                    telephonyManagers.add(tm.createForSubscriptionId(subInfo1));

                }
                if(subInfo2 != -1){

                    telephonyManagers.add(tm.createForSubscriptionId(subInfo2));
                }

            } catch (Throwable ex) {
                // A failure here keeps any managers already added and returns that partial list
                // rather than null.
                SUWLog.d("getVerizonSimTMs exception: " + ex.getMessage());

            }


            return telephonyManagers;
        } catch (Throwable ex) {
            SUWLog.d( "Exception in getVerizonSimTMs: " + ex.getMessage());
            return null;
        }
    }

    /**
     * To get Telephony manager instance for DSDS
     * @param context
     * @param slotId
     * @return
     */
    public static TelephonyManager getSimTMsForDSDS(Context context , int slotId){
        try {
            TelephonyManager tm = null;
            try{
                // The result stays null when the slot has no subscription id, when the permission
                // checks fail, or when creating the manager throws.
                int subInfo = getSubIdForSimSlotIndex(slotId, context);
                SUWLog.d(" SubInfo2 value: "+ subInfo);
                TelephonyManager tmgr = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if(subInfo != -1){

                    tm = tmgr.createForSubscriptionId(subInfo);

                }

            } catch (Throwable ex) {
                SUWLog.d("Exception in getVerizonSimTMs: " + ex.getMessage());

            }


            return tm;
        } catch (Throwable ex) {
            SUWLog.d( "Exception in getVerizonSimTMs: " + ex.getMessage());
            return null;
        }
    }

    /**
     * This function used to fetch the current installed sim subscription objects and return the telephonyManager objects.
     * @param context
     * @return
     */
    public static ArrayList<TelephonyManager> getVerizonSimTMs(Context context){
        try {
            ArrayList<TelephonyManager> telephonyManagers = new ArrayList<TelephonyManager>();
            try{

                int subInfo1 = -1;
                int subInfo2 = -1;
                subInfo1 = getSubIdForSimSlotIndex(0, context);
                subInfo2 = getSubIdForSimSlotIndex(1, context);
                SUWLog.d(" SubInfo1 value: "+ subInfo1);
                SUWLog.d(" SubInfo2 value: "+ subInfo2);
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if(subInfo1 != -1){

                    TelephonyManager subscriptionTm = tm.createForSubscriptionId(subInfo1);
                    // A slot's manager is kept only if the SubscriberInfo check accepts it, so the
                    // list may hold zero, one or two managers.
                    if (SubscriberInfo.isVerizonSubscription(context, subscriptionTm))
                    {
                        telephonyManagers.add(subscriptionTm);
                    }

                }
                if(subInfo2 != -1){

                    TelephonyManager subscriptionTm = tm.createForSubscriptionId(subInfo2);
                    if (SubscriberInfo.isVerizonSubscription(context, subscriptionTm))
                    {
                        telephonyManagers.add(subscriptionTm);
                    }
                }

            } catch (Throwable ex) {
                SUWLog.d("getVerizonSimTMs exception: " + ex.getMessage());

            }


            return telephonyManagers;
        } catch (Throwable ex) {
            SUWLog.d( "Exception in getVerizonSimTMs: " + ex.getMessage());
            return null;
        }
    }

    /**
     * @return the subscription id for the sim slot index, or -1 if there is none
     */
    @TargetApi(22)
    public static int getSubIdForSimSlotIndex(int simSlotIndex, Context context)
    {
        int retSubscription = -1;
        try
        {
            // The subscription lookup runs only if one of the two ConnectivityUtils checks passes;
            // otherwise -1 is returned without touching SubscriptionManager.
            if (ConnectivityUtils.canReadSubscriptions(context) ||
                    ConnectivityUtils.canReadSubscriptionsFallback(context))
            {
                SubscriptionManager subsMngr = SubscriptionManager.from(context);
                // Returns null for an empty or inactive slot, which leaves the result at -1.
                SubscriptionInfo subsInfoObj = subsMngr.getActiveSubscriptionInfoForSimSlotIndex(simSlotIndex);
                if (subsInfoObj != null)
                {
                    retSubscription = subsInfoObj.getSubscriptionId();
                }
            }
        }
        catch (Throwable ex)
        {
            // Any Throwable, including a SecurityException, is logged and leaves the result at -1.
            SUWLog.d("getSubIdForSimSlotIndex : " + ex.getMessage());
        }
        return retSubscription;
    }

    /**
     * This function used to fetch the current installed sim subscription objects and return the subscription id of the first Verizon sim
     * @param context
     * @return
     */
    public static int getVerizonSubscriptionId(Context context) {
        try {
            ArrayList<TelephonyManager> telephonyManagers = new ArrayList<TelephonyManager>();
            try {

                int subInfo1 = -1;
                int subInfo2 = -1;
                subInfo1 = getSubIdForSimSlotIndex(0, context);
                subInfo2 = getSubIdForSimSlotIndex(1, context);
                SUWLog.d(" SubInfo1 value: " + subInfo1);
                SUWLog.d(" SubInfo2 value: " + subInfo2);
                TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
                // Slot 0 is checked first, so when both SIMs pass the SubscriberInfo check, slot
                // 0's id is returned.
                if (subInfo1 != -1) {

                    if (SubscriberInfo.isVerizonSubscription(context, tm.createForSubscriptionId(subInfo1))) {
                        return subInfo1;
                    }

                }
                if (subInfo2 != -1) {

                    if (SubscriberInfo.isVerizonSubscription(context, tm.createForSubscriptionId(subInfo2))) {
                        return subInfo2;
                    }
                }

            } catch (Throwable ex) {
                SUWLog.d("getVerizonSimTMs exception: " + ex.getMessage());
            }
        } catch (Throwable ex) {
            SUWLog.d("Exception in getVerizonSimTMs: " + ex.getMessage());
        }

        // -1 means no slot held a subscription that the SubscriberInfo check accepts, or the
        // lookup failed.
        return -1;
    }

    /**
     * Returns a TelephonyManager bound to subId, or the device's default manager when subId is -1;
     * it returns null only if getting or creating the manager throws.
     */
    public static TelephonyManager getTmForSubscriptionId(Context context, int subId){
        try {
            TelephonyManager tm = null;
            try{

                TelephonyManager tmgr = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                SUWLog.d(" SuId value: "+ subId);
                if(subId != -1){

                    tm = tmgr.createForSubscriptionId(subId);

                }
                else{
                    tm = tmgr;
                }

            } catch (Throwable ex) {
                SUWLog.d("Exception in getVerizonSimTMs: " + ex.getMessage());

            }


            return tm;
        } catch (Throwable ex) {
            SUWLog.d( "Exception in getVerizonSimTMs: " + ex.getMessage());
            return null;
        }
    }

    /**
     * Copies each String, String[], Integer, int[], Long, long[], Double or double[] entry from
     * data into persistableBundle, overwriting any entry with the same key. Keys holding another
     * type or a null value are skipped silently. Returns false when data is null or a copy throws,
     * and true otherwise, even if keys were skipped.
     */
    public static boolean convertBundleToPersistantBundle(PersistableBundle persistableBundle, Bundle data)
    {
        boolean bSuccess = false;
        try
        {
            if (data != null)
            {
                // The keys are copied into a list first, so the loop runs over a fixed snapshot of
                // the key set.
                ArrayList<String> keySet = new ArrayList<String>(data.keySet());
                for (String key : keySet)
                {
                    if (data.get(key) instanceof String)
                    {
                        persistableBundle.putString(key, data.getString(key));
                    }
                    else if (data.get(key) instanceof String[])
                    {
                        persistableBundle.putStringArray(key, data.getStringArray(key));
                    }
                    else if (data.get(key) instanceof Integer)
                    {
                        persistableBundle.putInt(key, data.getInt(key));
                    }
                    else if (data.get(key) instanceof int[])
                    {
                        persistableBundle.putIntArray(key, data.getIntArray(key));
                    }
                    else if (data.get(key) instanceof Long)
                    {
                        persistableBundle.putLong(key, data.getLong(key));
                    }
                    else if (data.get(key) instanceof long[])
                    {
                        persistableBundle.putLongArray(key, data.getLongArray(key));
                    }
                    else if (data.get(key) instanceof Double)
                    {
                        persistableBundle.putDouble(key, data.getDouble(key));
                    }
                    else if (data.get(key) instanceof double[])
                    {
                        persistableBundle.putDoubleArray(key, data.getDoubleArray(key));
                    }
                }
                // Set only after every key has been visited without an exception.
                bSuccess = true;
            }
        }
        catch (Exception ex)
        {
            SUWLog.e("Exception thrown in converting bundle to persistant bundle: " + ex.getMessage());
            bSuccess = false;
        }
        return bSuccess;
    }

    /**
     * Copies the same eight types in the other direction and skips all others. Returns false when
     * persistableBundle is null, or when data is null and at least one key has a supported type,
     * because that put throws.
     */
    public static boolean convertPersistantBundleToBundle(PersistableBundle persistableBundle, Bundle data)
    {
        boolean bSuccess = false;
        try
        {
            if (persistableBundle != null)
            {
                ArrayList<String> keySet = new ArrayList<String>(persistableBundle.keySet());
                for (String key : keySet)
                {
                    if (persistableBundle.get(key) instanceof String)
                    {
                        data.putString(key, persistableBundle.getString(key));
                    }
                    else if (persistableBundle.get(key) instanceof String[])
                    {
                        data.putStringArray(key, persistableBundle.getStringArray(key));
                    }
                    else if (persistableBundle.get(key) instanceof Integer)
                    {
                        data.putInt(key, persistableBundle.getInt(key));
                    }
                    else if (persistableBundle.get(key) instanceof int[])
                    {
                        data.putIntArray(key, persistableBundle.getIntArray(key));
                    }
                    else if (persistableBundle.get(key) instanceof Long)
                    {
                        data.putLong(key, persistableBundle.getLong(key));
                    }
                    else if (persistableBundle.get(key) instanceof long[])
                    {
                        data.putLongArray(key, persistableBundle.getLongArray(key));
                    }
                    else if (persistableBundle.get(key) instanceof Double)
                    {
                        data.putDouble(key, persistableBundle.getDouble(key));
                    }
                    else if (persistableBundle.get(key) instanceof double[])
                    {
                        data.putDoubleArray(key, persistableBundle.getDoubleArray(key));
                    }
                }
                bSuccess = true;
            }
        }
        catch (Exception ex)
        {
            SUWLog.e("Exception thrown in converting persistant bundle to bundle: " + ex.getMessage());
            bSuccess = false;
        }
        return bSuccess;
    }


    /**
     * This function used to check whether the SUW job is already scheduled
     * @param context
     * @return
     */
    public static boolean isJobAllReadyScheduled(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        boolean hasBeenScheduled = false;

        // getAllPendingJobs lists only jobs this app has scheduled, so the loop looks for the SUW
        // job id among this app's pending jobs; an empty list gives false.
        for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == SetupWizardTandCConstants.SUW_JOB_ID) {
                hasBeenScheduled = true;
                break;
            }
        }
        return hasBeenScheduled;
    }

    /**
     * This function used to check whether battery optimization is ignored for the current app
     * @param context
     * @return
     */
    public static boolean isBatteryOptimizationIgnored(Context context){
        // Starts as true, so if the PowerManager call throws, the method reports battery
        // optimization as ignored.
        boolean isIgnoreOptimization = true;
        try {
            SUWLog.d("Checking battery Optimization");
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            String packageName = context.getPackageName();
            SUWLog.d("Package Name : " + packageName);
            isIgnoreOptimization = powerManager.isIgnoringBatteryOptimizations(packageName);
        } catch (Throwable ex) {
            SUWLog.e(ex.getMessage());
        }
        SUWLog.d("isBatteryOptimizationIgnored : " + isIgnoreOptimization);
        return isIgnoreOptimization;
    }

    /**
     * This function used to set the state of the undefined handle receiver component
     * @param context
     * @return
     */

    public static void setUndefinedDisableComponentState(Context context, boolean isDisable) {
        // Sets the undefined-handle receiver's state in the package manager, where it persists
        // until changed again; DONT_KILL_APP applies the change without stopping the app's
        // process.
        ComponentName receiver = new ComponentName(context, MVSSetupWizardUndefinedHandleReceiver.class);
        PackageManager pm = context.getPackageManager();

        if (isDisable) {
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else {
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * This function used to check the current components status
     * @param context
     * @return
     */
    public static boolean isRetryComponentEnabled(Context context) {
        ComponentName retryReceiver = new ComponentName(context, MVSSUWRetryReceiver.class);
        PackageManager pm = context.getPackageManager();
        // Only an explicit ENABLED setting counts. COMPONENT_ENABLED_STATE_DEFAULT, which applies
        // until a state has been set, returns false even if the manifest enables the receiver.
        int state = pm.getComponentEnabledSetting(retryReceiver);
        return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    /**
     * This function used to enabled the current component for retrying the TC
     * @param context
     * @return
     */
    public static void setRetryComponent(Context context, boolean isEnabled) {
        ComponentName retryReceiver = new ComponentName(context, MVSSUWRetryReceiver.class);
        PackageManager pm = context.getPackageManager();

        // The new state persists across app restarts until changed again, and DONT_KILL_APP
        // applies it without stopping the app's process.
        if (isEnabled) {
            pm.setComponentEnabledSetting(retryReceiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else {
            pm.setComponentEnabledSetting(retryReceiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public static boolean shouldRetry(Context context) {
        return false;
    }

    /**
     * This function used to set the uploaded status
     * @param context
     * @return
     */
    public static void setUploaded(Context context, boolean isUploaded) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(SetupWizardTandCConstants.MVS_SUW_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Stored as a real boolean, unlike the already-synced flag, and isUploaded reads it back
        // with false as the default.
        sharedPreferences.edit().putBoolean(SetupWizardTandCConstants.IS_UPLOADED, isUploaded).commit();
    }

    /**
     * This function used to return the uploaded status whether it is true or false.
     * @param context
     * @return
     */
    public static boolean isUploaded(Context context) {
        boolean isUploaded = context.getApplicationContext().getSharedPreferences(SetupWizardTandCConstants.MVS_SUW_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(SetupWizardTandCConstants.IS_UPLOADED, false);
        return isUploaded;
    }

    /**
     * This function used to set account eligible of current device for the MVA.
     * @param context
     * @return
     */
    public static void setAccountEligibleForMVAValue(Context context, int accountEligibileForMVA) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(SetupWizardTandCConstants.MVS_SUW_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Any int is stored without a range check; getAccountEligibleForMVAValue reads it back
        // under the same key.
        sharedPreferences.edit().putInt(SetupWizardTandCConstants.MVS_SUW_IS_ACCOUNT_ELIGIBLE_FOR_MVA, accountEligibileForMVA).commit();
    }

    /**
     * This function used to return the current device MVA account eligibility; 2 when it has not been set
     * @param context
     * @return
     */
    public static int getAccountEligibleForMVAValue(Context context) {
        int accountEligibleForMVAValue = context.getApplicationContext().getSharedPreferences(SetupWizardTandCConstants.MVS_SUW_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(SetupWizardTandCConstants.MVS_SUW_IS_ACCOUNT_ELIGIBLE_FOR_MVA, 2);
        return accountEligibleForMVAValue;
    }

}
