/*
 * Runs one server exchange for a setup flow, chosen by the action of the intent passed to execute.
 * execute builds an SsoTokenTask and may hand the work to a JobScheduler job when no network is
 * connected; it then starts token retrieval, whose listener callbacks lead into dispatchByAction,
 * which sends one of four TandCServerRequest calls. Each IServerResponse handler reads an
 * svcHdr/svcBdy JSON envelope and stores what it gets in a cache file, SharedPreferences or
 * TandCNetworkUtils flags. On a "13000" code or a null response, a handler dispatches the whole
 * action again, up to RETRY_COUNT times. execute must run first, because every other method reads
 * the context and intent it stores, and accessToken is static, so all instances share it.
 */
package com.pelvatix.mips.tandc.services;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.pelvatix.mips.tandc.model.MVSSUWSettingsPreference;
import com.pelvatix.mips.tandc.request.SetupWizardTandCConstants;
import com.pelvatix.mips.tandc.request.TandCRequest;
import com.pelvatix.mips.tandc.request.TandCServerRequest;
import com.pelvatix.mips.tandc.request.svcBodyResponse;
import com.pelvatix.mips.tandc.request.svcResponseComponentArrayEntryWrapper;
import com.pelvatix.mips.tandc.request.svcResponseElement;
import com.pelvatix.mips.tandc.sso.Sso;
import com.pelvatix.mips.tandc.utils.SUWLog;
import com.pelvatix.mips.tandc.utils.TandCNetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectivityUtils;
import unnamed.DeviceInfoProvider;
import unnamed.SsoTokenTask;
import unnamed.SubscriberInfo;

/**
 * Implements SsoTokenTask.Listener so that tokenClient.start() reports back through onTokenResult
 * or onErrorResult. Both callbacks end in dispatchByAction or in a retry.
 */
public class MVSTandCSetupWizardServerRequestExecution implements SsoTokenTask.Listener
{
   /**
    * Passed to tokenClient.setTimeout before each start. 45000 ms is 45 seconds.
    */
   public static final int TIMEOUT_MS = 45000;
   public Context context;
   /**
    * Raw map from switch element id to the string value delivered in the intent.
    * generateSettingsMapFromResponseIntent fills it during the setup-complete action, and
    * requestUpdateSettings uploads it only when it is non-empty. It stays null for the other
    * actions.
    */
   public HashMap settingsMap;
   public String serviceName = MVSTandCSetupWizardService.class.getSimpleName();
   public Intent intent;
   /**
    * One counter shared by all four response handlers. A retry spent by one request leaves fewer
    * for any later request made by the same instance.
    */
   public int retryAttempts = 0;
   /**
    * Built in execute and rebuilt on each timeout retry in onErrorResult, so the listener always
    * points back at this instance.
    */
   public SsoTokenTask tokenClient;
   /**
    * Static, so its value survives across instances. onTokenResult sets it, onErrorResult clears
    * it, and createSso reads it when building each request.
    */
   public static String accessToken;

    /**
     * Stores context and intent for later callbacks, creates the token task, then branches on the
     * action with a case-insensitive match. An action that matches none of the three constants
     * only creates the token task.
     */
    public void execute(Context context,  Intent intent) {

       SUWLog.d("Server request service is now starting");
       this.context = context;
       this.intent = intent;


       try {


          SUWLog.d( "Intent action: " + intent.getAction());
          
          // On DSDS devices the token task is tied to the subscription id that TandCNetworkUtils
          // returns; otherwise the two-argument constructor is used. A failure here is only
          // logged, and execution carries on to the action branches.
          if(TandCNetworkUtils.isDSDSDevice(context))
           tokenClient = new SsoTokenTask(context, this, null,TandCNetworkUtils.getVerizonSubscriptionId(context));
          else
            tokenClient = new SsoTokenTask(context, this);
          
       }catch (Exception e) {
          SUWLog.e("Exception thrown: " + e.getMessage());
       }
       // Activation-screen action: only the network gate runs here, and the actual requests are
       // chosen later in dispatchByAction.
       if (SetupWizardTandCConstants.INTENT_ACTION_SUW_ACTIVATION_SCREEN_STATUS.equalsIgnoreCase(intent.getAction())) {

          // lower environments and devices without a SIM card go through the retry job check first
          boolean canNetworkConnnect = true;
          // Only lower environments and devices without a SIM are checked for a network.
          // scheduleRetryJob returns true only when a network is connected. For example, on a
          // lower environment with no network, a job is scheduled, false comes back, and token
          // retrieval is skipped for now.
          if(SetupWizardTandCConstants.isLowerEnv()
                  || !ConnectivityUtils.isSimCardPresent(this.context.getApplicationContext()))
          {
             canNetworkConnnect =scheduleRetryJob(context, intent);
          }
          if (canNetworkConnnect)
          {
             startSsoService();
          }
       }
       else if (SetupWizardTandCConstants.INTENT_ACTION_PAGE_SETUP_COMPLETE.equalsIgnoreCase(intent.getAction()))
       {
          // Settings already uploaded: the only work left is to switch off the retry component.
          // Nothing is read or sent again.
          if(TandCNetworkUtils.isUploaded(context))
          {
             if(TandCNetworkUtils.isRetryComponentEnabled(context))
             {
                TandCNetworkUtils.setRetryComponent(context, false);
                SUWLog.d( "isUploaded is: " + TandCNetworkUtils.isUploaded(context));
             }
          } else{
             Bundle extras = intent.getExtras();
             // When the caller names a setupSourceType, the flow goes on only if TandCNetworkUtils
             // reports setup wizards supported. Without that extra, the user-updated-setup flag is
             // recorded as "yes" instead.
             if(extras != null && extras.containsKey("setupSourceType")) {

             boolean isPermissionGranted = TandCNetworkUtils.isSetupWizardsSupported(context);
             SUWLog.d("isPermissionGranted : " + isPermissionGranted);
                if(!isPermissionGranted){
                   return;
                }
             }else{
                TandCNetworkUtils.setUserUpdatedSetup(context, "yes");
             }

             // A fresh map for each run, so values from an earlier intent never leak into this
             // upload.
             settingsMap = new HashMap();

             // The cache file is the one termsConditionsResponse writes. When it does not exist,
             // TandCNetworkUtils supplies a default JSON to learn the element ids from.
             File mvsFile = new File(this.context.getCacheDir(), "mvsTandCFile.json");
             StringBuilder fileContent = new StringBuilder();
             String jsonString = null;
             if (mvsFile.exists()) {
                String text = "";
                BufferedReader br = null;
                try {

                   br = new BufferedReader(new FileReader(mvsFile));

                   // Lines are joined with '\n'. On an IOException the text read so far is still
                   // parsed.
                   while ((text = br.readLine()) != null) {
                      fileContent.append(text).append('\n');
                   }
                   br.close();

                }catch (IOException exc) {
                   SUWLog.e("Exception thrown: " + exc.getMessage());
                }
                jsonString = fileContent.toString();
             }else
             {
                jsonString = TandCNetworkUtils.getDefaultJson(context);
             }

             // Only element ids found in the JSON are looked up as intent extras, so extras with
             // other keys are ignored.
             generateSettingsMapFromResponseIntent(jsonString);
             // If no switch values arrived, nothing is persisted and no server call is made for
             // this action.
             if(settingsMap != null && !settingsMap.isEmpty()) {
                SUWLog.d("Preferencesmap valid, starting flow");

                // The choices are saved locally and broadcast before any upload is tried, so local
                // state reflects them even if the upload is deferred or fails.
                ArrayList<MVSSUWSettingsPreference> settings = getSettingsPreferencesFromMap(settingsMap);
                if(settings != null) {
                   persistAndBroadcastSettings(settings);
                }

                // The same network gate as the activation branch. On false, the scheduled job
                // carries the intent's extras and action for a later attempt.
                boolean canNetworkConnnect = true;
                if(SetupWizardTandCConstants.isLowerEnv()
                        || !ConnectivityUtils.isSimCardPresent(this.context.getApplicationContext()))
                {
                   canNetworkConnnect =scheduleRetryJob(context, intent);
                }
                if (canNetworkConnnect)
                {
                   startSsoService();
                }
             }
          }

       }else if (SetupWizardTandCConstants.INTENT_ACTION_GET_SETTINGS.equalsIgnoreCase(intent.getAction()))  {

             // GET_SETTINGS action: when setup wizards are not supported, no server call is made.
             // The sync, upload and retry-component flags are set as if done, and both preferences
             // are enabled.
             if(TandCNetworkUtils.isSetupWizardsSupported(context)) {
                SUWLog.d("GETSETTINGPERMISSION" ,"permission for FILE_ACCESS granted to setup wizard, start server process");
                startSsoService();
             }else{
                SUWLog.d("GETSETTINGPERMISSION","permission for FILE_ACCESS NOT GRANTED to setup wizard, STOP DON'T CALL SERVER");
                TandCNetworkUtils.setIsAlreadySynced(context, true);
                TandCNetworkUtils.setUploaded(context, true);
                TandCNetworkUtils.setRetryComponent(context, false);
                enableMvsPreferences();
             }

       }
    }

   /**
    * Accepts either a full envelope (svcBdy.svcResp.components) or an object with components at
    * the top level, which is the shape termsConditionsResponse saves to the cache file. Only the
    * elements of the first component are read. Requires settingsMap to exist and intent to be set;
    * execute creates the map just before calling this. Any error, such as an empty components
    * array, is logged, and the map keeps whatever entries were put before it.
    */
   public void generateSettingsMapFromResponseIntent(String jsonString) {
      try {
         svcResponseComponentArrayEntryWrapper[] responseWrapper = null;

         JSONObject svcRespJSONObject = new JSONObject(jsonString);

         JSONArray componentsArray = null;
         if(svcRespJSONObject.has("svcBdy")) {
            componentsArray = svcRespJSONObject.getJSONObject("svcBdy").getJSONObject(
                    "svcResp").getJSONArray("components");
         }else{
            componentsArray = svcRespJSONObject.getJSONArray("components");

         }

         Gson gson = new Gson();
         responseWrapper = gson.fromJson(componentsArray.toString(),
                 svcResponseComponentArrayEntryWrapper[].class);
         svcResponseComponentArrayEntryWrapper tabComponentArrayEntryWrapper = responseWrapper[0];
         // getting the items on the tab
         svcResponseElement[] elements = tabComponentArrayEntryWrapper.getElements();
         for (svcResponseElement el : elements) {
            if(el != null) {
               // Example: an element whose type matches
               // TERMS_AND_CONDITIONS_SETTING_TYPE_SWITCHBOX with id "a", plus an intent extra "a"
               // = "true", gives the entry a→"true". A missing extra adds nothing.
               if (SetupWizardTandCConstants.TERMS_AND_CONDITIONS_SETTING_TYPE_SWITCHBOX.equalsIgnoreCase(el.getType())) {
                  String value =
                          intent.getStringExtra(el.getId());

                  SUWLog.d("SETUP_PAGE_COMPLETE Flow: intent key is: " + el.getId() + " and intent delivered value is: " + value);
                  if (value != null)
                     settingsMap.put(el.getId(), value);
               }
            }
         }

      }
      catch (JSONException e) {
         SUWLog.e("Exception thrown: " + e.getMessage());
      }
      catch (Exception e)
      {
         SUWLog.e("Exception thrown: " + e.getMessage());
      }
   }
   /**
    * Builds one MVSSUWSettingsPreference per key, in the unspecified iteration order of the map's
    * key set. An empty map gives an empty list. null is returned only when an exception occurs,
    * for example when the map itself is null.
    */
   public ArrayList<MVSSUWSettingsPreference> getSettingsPreferencesFromMap(Map<String, String> mvsFileMap)
   {
      try {
         ArrayList<String> preferences = new ArrayList<String>(mvsFileMap.keySet());
         ArrayList<MVSSUWSettingsPreference> settings = new ArrayList<MVSSUWSettingsPreference>();

         for (String pref : preferences)
         {
            settings.add(new MVSSUWSettingsPreference(pref, mvsFileMap.get(pref)));
         }

         return settings;
      }
      catch (Exception exc)
      {
         SUWLog.e("Exception thrown: " + exc.getMessage());
         return null;
      }
   }

    /**
     * Needs svcBdy.svcResp in the response. Gson maps that object to svcBodyResponse and the flags
     * map is returned from it. A JSONException returns null, while errors thrown by Gson reach the
     * caller, which catches them.
     */
    public final Map parseMvsFlags(String jsonString)
    {
        try
        {
            JSONObject mvsRespJSONObject = new JSONObject(jsonString);
            mvsRespJSONObject = mvsRespJSONObject.getJSONObject("svcBdy");

            mvsRespJSONObject = mvsRespJSONObject.getJSONObject("svcResp");

            Gson gson = new Gson();
            svcBodyResponse response = gson.fromJson(mvsRespJSONObject.toString(), svcBodyResponse.class);
            return response.getMvsFlags();
        }
        catch (JSONException e)
        {
            SUWLog.e("Exception thrown: " + e.getMessage());
            return null;
        }
    }

    /**
     * The token may be null when dispatch ran without a token, or may hold a value from an earlier
     * success, since accessToken is static.
     */
    public final Sso createSso() {
        return new Sso(SubscriberInfo.getDeviceId(this.context), accessToken);

    }

    /**
     * Writes the fixed value "enabled" for both keys. commit is synchronous, so the values are on
     * disk before the method returns.
     */
    public final void enableMvsPreferences()
    {
       try {
          SharedPreferences preferences = this.context.getApplicationContext().getSharedPreferences(
                  SetupWizardTandCConstants.MVS_SUW_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

          SharedPreferences.Editor editor = preferences.edit();
          editor.putString("mvslocation", "enabled");
          editor.putString("mvsappinfo", "enabled");
          editor.commit();
       }catch (Exception exc)
       {
          SUWLog.e("Exception thrown: " + exc.getMessage());
       }
    }

    /**
     * Returns true only when a network is connected, which tells the caller to go on now. It
     * returns false after scheduling a job, and also on any exception, in which case the caller
     * skips token retrieval.
     */
    public final boolean scheduleRetryJob(Context context, Intent intent) {
       try {
          // No connection, start the job service to retry later
          ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
          boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
          if (isConnected) {
             // Connected, do nothing, but return from this method
             activeNetwork = cm.getActiveNetworkInfo();
             isConnected = activeNetwork != null && activeNetwork.isConnected();
             if (isConnected) {
                SUWLog.e("Job unnecessary");
             }
             return true;
          } else {
             // Copies the intent's extras into a PersistableBundle and adds an "action" key, so
             // MVSSUWJobService can tell which flow to replay.
             PersistableBundle intentData = new PersistableBundle();
             if (intent != null) {
                if (intent.getExtras() != null) {
                   TandCNetworkUtils.convertBundleToPersistantBundle(intentData, intent.getExtras());
                }
             }
             intentData.putString("action", intent.getAction()); // add the action for how to process after re-scheduled.
             ComponentName mosjob = new ComponentName(context.getApplicationContext(), MVSSUWJobService.class);

             // The same SUW_JOB_ID is used here, in onErrorResult and in the cancel in
             // updateSettingsResponse. Scheduling replaces any pending job with that id, and a
             // successful upload removes it.
             JobInfo.Builder builder = new JobInfo.Builder(SetupWizardTandCConstants.SUW_JOB_ID, mosjob);

             // A 1 ms minimum latency together with NETWORK_TYPE_ANY lets the job run as soon as
             // any network comes up. Persisting keeps it pending across reboots.
             builder.setExtras(intentData) // Extras
                     .setMinimumLatency(1) // Wait at least 1 ms
                     .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                     .setPersisted(true); // Persist through boot

             JobScheduler js = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
             js.schedule(builder.build());

             SUWLog.e("Scheduling job for " + intent.getAction());
          }
       }catch (Exception exc)
       {
          SUWLog.e( "Exception throw in serverrequestexecution: " + exc.getMessage());
          return false;
       }

       return false;
    }

    /**
     * Writes every preference in one commit, clears the settings flag in DeviceInfoProvider, then
     * broadcasts the same key/value pairs as extras. setPackage limits delivery to this app's own
     * package, and FLAG_INCLUDE_STOPPED_PACKAGES lets it reach the package even when it is
     * stopped.
     */
    public final void persistAndBroadcastSettings(ArrayList<MVSSUWSettingsPreference> settings)
    {
       SharedPreferences preferences = this.context.getApplicationContext().getSharedPreferences(SetupWizardTandCConstants.MVS_SUW_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
       SharedPreferences.Editor editor = preferences.edit();
       for (MVSSUWSettingsPreference setting : settings)
       {
          editor.putString(setting.getPreference(), setting.getValue());
       }

       editor.commit();
       DeviceInfoProvider.updateSettingsFlag(this.context, false);

        SUWLog.d("MVSI Preferences updated");

       // send a broadcast with settings
       Intent settingsIntent = new Intent();
       settingsIntent.setPackage(this.context.getPackageName());
       settingsIntent.setAction(SetupWizardTandCConstants.INTENT_ACTION_BROADCAST_SEND_SETTINGS);
       // put the settings into the intent extras
       for (MVSSUWSettingsPreference setting : settings) {
          settingsIntent.putExtra(setting.getPreference(), setting.getValue());
       }
       settingsIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
       this.context.sendBroadcast(settingsIntent);
    }


    /**
     * Without a SIM or silent SSO, it dispatches at once with whatever accessToken already holds.
     * Otherwise the token task starts, and dispatch happens later from a listener callback.
     */
    public void startSsoService() {

       SUWLog.d("trigger startSSOService");
       if (!ConnectivityUtils.isSimCardPresent(this.context.getApplicationContext())
            || !ConnectivityUtils.isSilentSsoAvailable(this.context.getApplicationContext())) {
           SUWLog.e("SIM card not present OR silent SSO unavailable");
           dispatchByAction();
       }
       else {
          try {
             tokenClient.setTimeout(TIMEOUT_MS);
             tokenClient.start();
          } catch(Exception exc) {
             SUWLog.e("Exception thrown: " + exc.getMessage());
          }
       }
    }

   /**
    * Only a timeout leads to a retry; any other status clears the token and ends the flow without
    * dispatching. The timeout count is kept in TandCNetworkUtils rather than in this object, so it
    * builds up across instances.
    */
   @Override
   public void onErrorResult(SsoTokenTask.SsoStatus status, Throwable error)
   {
      try {

         if (status == SsoTokenTask.SsoStatus.timeout) {
            SUWLog.d("onTokenTimeout");
            accessToken = null;
            final int timeOutRetryAttemptCount = TandCNetworkUtils.getTimeOutRetryAttemptCount(this.context);
            SUWLog.d("onTokenTimeout tokenTimeoutRetryCount " + timeOutRetryAttemptCount);
            // Example with a maximum of 3: counts 0, 1 and 2 each rebuild the task and retry. At
            // 3, a job is scheduled and the count goes back to 0.
            if(timeOutRetryAttemptCount < SetupWizardTandCConstants.TIMEOUT_MAX_RETRY_COUNT)
            {
               TandCNetworkUtils.setTimeOutRetryAttemptCount(this.context, timeOutRetryAttemptCount+ 1);

               // The rebuilt task is initialised and started on the AsyncTask executor, off the
               // calling thread.
               AsyncTask.execute(new Runnable() {

                  @Override public void run() {
                     if(TandCNetworkUtils.isDSDSDevice(context))
                        tokenClient = new SsoTokenTask(context.getApplicationContext(), MVSTandCSetupWizardServerRequestExecution.this, null, TandCNetworkUtils.getVerizonSubscriptionId(context));
                     else
                        tokenClient = new SsoTokenTask(context.getApplicationContext(), MVSTandCSetupWizardServerRequestExecution.this);
                     tokenClient.initialize();

                     startSsoService();
                     SUWLog.d("onTokenTimeout startSSOService ");
                  }
               });
            }else {
               // Checked so that repeated timeouts do not schedule the day-long job more than
               // once.
               if(!TandCNetworkUtils.isJobAllReadyScheduled(this.context)) {

                  if(this.intent != null && this.intent.getAction() != null) {

                     SUWLog.d("onTokenTimeout Scheduling start ");
                     // reset tokenTimeoutRetryCount
                     TandCNetworkUtils.setTimeOutRetryAttemptCount(this.context, 0);
                     // startJob
                     PersistableBundle intentData = new PersistableBundle();
                     if (this.intent != null) {
                        if (this.intent.getExtras() != null) {
                           TandCNetworkUtils.convertBundleToPersistantBundle(intentData, this.intent.getExtras());
                        }
                     }
                     intentData.putString("action", this.intent.getAction()); // add the action for how to process after re-scheduled.
                     ComponentName mosjob = new ComponentName(this.context.getApplicationContext(), MVSSUWJobService.class);

                     JobInfo.Builder builder = new JobInfo.Builder(SetupWizardTandCConstants.SUW_JOB_ID, mosjob);

                     // 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day and fits in an int.
                     builder.setExtras(intentData) // Extras
                             .setMinimumLatency(24 * 60 * 60 * 1000) // Wait 1 day
                             .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                             .setPersisted(true); // Persist through boot

                     JobScheduler js = (JobScheduler) this.context.getApplicationContext()
                             .getSystemService(Context.JOB_SCHEDULER_SERVICE);

                     js.schedule(builder.build());

                     SUWLog.d("onTokenTimeout Scheduling job for " + this.intent.getAction());
                  }else {
                     SUWLog.d("onTokenTimeout mIntent is null or no action ");
                  }
               }else {
                  SUWLog.d("onTokenTimeout job all ready Scheduled ");
               }
            }
         }else {
            accessToken = null;
         }
      }catch (Exception e) {

         SUWLog.e("onTokenTimeout exception " + e.getMessage());

      }
   }

   /**
    * Stores the token in the static field first, because createSso reads it from there when
    * dispatchByAction builds the request.
    */
   @Override
   public void onTokenResult(SsoTokenTask.Result result)
   {
      SUWLog.d("onTokenSuccess");
      accessToken = result.token;
      dispatchByAction();
   }

   /**
    * Routes on the same actions as execute, and is also the re-entry point for every retry. For
    * the activation action, the terms request is always sent first and the MBA request only when
    * checkMVAEligibility is true. So a retry from either response handler sends both again.
    */
   public final void dispatchByAction() {

      if (SetupWizardTandCConstants.INTENT_ACTION_SUW_ACTIVATION_SCREEN_STATUS.equalsIgnoreCase(intent.getAction())) {

         requestTermsConditions();

         Bundle extras = intent.getExtras();
         SUWLog.d("extras: " + extras);
         if (extras != null && extras.containsKey("checkMVAEligibility")) {
            boolean checkMVAEligibility = extras.getBoolean("checkMVAEligibility", false);
            SUWLog.d("checkMVAEligibility: " + checkMVAEligibility);
            if (checkMVAEligibility) {
               requestMbaValue();
            }
         }
      } else if (SetupWizardTandCConstants.INTENT_ACTION_PAGE_SETUP_COMPLETE.equalsIgnoreCase(intent.getAction())) {

         requestUpdateSettings();

      } else if (SetupWizardTandCConstants.INTENT_ACTION_GET_SETTINGS.equalsIgnoreCase(intent.getAction())) {

         requestSettings();
      }

   }

    /**
     * Same eligibility test as the other three request methods: a non-empty TelephonyManager list
     * from TandCNetworkUtils on DSDS devices, or the DeviceInfoProvider device check. When neither
     * passes, nothing is sent and no callback ever comes, so no retry happens either.
     */
    public final void requestMbaValue() {

       boolean isEligibleToDownloadSuw = false;
       List<TelephonyManager> vzwSimList = null;
       if(TandCNetworkUtils.isDSDSDevice(this.context) ) {
          vzwSimList = TandCNetworkUtils.getVerizonSimTMs(this.context);

       }
       if ((vzwSimList != null && vzwSimList.size() > 0)  || DeviceInfoProvider.isVerizonDevice(this.context))
       {
          isEligibleToDownloadSuw = true;
       }

       if (isEligibleToDownloadSuw) {

          // TandCServerRequest takes a two-element array: the API name in slot 0 and the Gson JSON
          // of the TandCRequest in slot 1.
          String[] req = new String[2];
          TandCRequest r = TandCRequest.getNewInstance(SetupWizardTandCConstants.CMD_TANDC,
                  SetupWizardTandCConstants.GET_MBA_VALUE, "00000", "0", this.context, createSso(), null);
          String reqJsonStr = new Gson().toJson(r);
          req[0] = SetupWizardTandCConstants.GET_MBA_VALUE;
          req[1] = reqJsonStr;
          SUWLog.d("this is the request: " + req[0]);

          //execute in background
          TandCServerRequest tandCServerRequest = new TandCServerRequest(this.context, accountEligibilityResponse, null);
          tandCServerRequest.execute(req);
       }
    }


    /**
     * Fetches the server-side settings; getSettingsResponse handles the reply.
     */
    public final void requestSettings() {

       boolean isEligibleToDownloadSuw = false;
       List<TelephonyManager> vzwSimList = null;
       if(TandCNetworkUtils.isDSDSDevice(this.context) ) {
          vzwSimList = TandCNetworkUtils.getVerizonSimTMs(this.context);

       }
       if ((vzwSimList != null && vzwSimList.size() > 0)  || DeviceInfoProvider.isVerizonDevice(this.context))
       {
          isEligibleToDownloadSuw = true;
       }

       if (isEligibleToDownloadSuw) {

          String[] req = new String[2];
          TandCRequest r = TandCRequest.getNewInstance(SetupWizardTandCConstants.CMD_TANDC,
                  SetupWizardTandCConstants.GET_SETTINGS_API, "00000", "0", this.context, createSso(), null);
          String reqJsonStr = new Gson().toJson(r);
          req[0] = SetupWizardTandCConstants.GET_SETTINGS_API;
          req[1] = reqJsonStr;
          SUWLog.d("this is the request: " + req[0]);

          //execute in background
          TandCServerRequest tandCServerRequest = new TandCServerRequest(this.context, getSettingsResponse, null);
          tandCServerRequest.execute(req);
       }
    }

    /**
     * Fetches the terms content that termsConditionsResponse saves to the cache file, which later
     * setup-complete runs read to learn the switch ids.
     */
    public final void requestTermsConditions() {

       boolean isEligibleToDownloadSuw = false;
       List<TelephonyManager> vzwSimList = null;
       if(TandCNetworkUtils.isDSDSDevice(this.context) ) {
          vzwSimList = TandCNetworkUtils.getVerizonSimTMs(this.context);

       }
       if ((vzwSimList != null && vzwSimList.size() > 0)  || DeviceInfoProvider.isVerizonDevice(this.context))
          {
             isEligibleToDownloadSuw = true;
          }

       if (isEligibleToDownloadSuw) {

          SUWLog.d("startTokenFlow");
          String[] req = new String[2];
          TandCRequest r = TandCRequest.getNewInstance(SetupWizardTandCConstants.CMD_TANDC,
                  SetupWizardTandCConstants.GET_TERMS_CONDITIONS_API, "00000", "0", this.context, createSso(), null);
          String reqJsonStr = new Gson().toJson(r);
          req[0] = SetupWizardTandCConstants.GET_TERMS_CONDITIONS_API;
          req[1] = reqJsonStr;
          SUWLog.d("this is the request: " + req[0]);

          //execute in background
          TandCServerRequest tandCServerRequest = new TandCServerRequest(this.context, termsConditionsResponse, null);
          tandCServerRequest.execute(req);
       }
    }

    /**
     * Uploads settingsMap. Besides eligibility, this needs a non-empty map, which only the
     * setup-complete branch of execute fills on this same instance.
     */
    public final void requestUpdateSettings() {

       boolean isEligibleToDownloadSuw = false;
       List<TelephonyManager> vzwSimList = null;
       if(TandCNetworkUtils.isDSDSDevice(this.context) ) {
          vzwSimList = TandCNetworkUtils.getVerizonSimTMs(this.context);

       }
       if ((vzwSimList != null && vzwSimList.size() > 0)  || DeviceInfoProvider.isVerizonDevice(this.context))
       {
          isEligibleToDownloadSuw = true;
       }

       if (isEligibleToDownloadSuw) {

          if (settingsMap != null && !settingsMap.isEmpty()) {
             String[] req = new String[2];

             TandCRequest r = TandCRequest.getNewInstance(SetupWizardTandCConstants.CMD_TANDC,
                     SetupWizardTandCConstants.UPDATE_SETTINGS_API, "00000", "0", this.context, createSso(), settingsMap);
             String reqJsonStr = new Gson().toJson(r);
             req[0] = SetupWizardTandCConstants.UPDATE_SETTINGS_API;
             req[1] = reqJsonStr;
             SUWLog.d("this is the request: " + req[0]);

             //execute in background
             TandCServerRequest tandCServerRequest = new TandCServerRequest(this.context, updateSettingsResponse, null);
             tandCServerRequest.execute(req);
          }
       }
    }

   /**
    * Handles the MBA reply. A null response is retried. Error codes are read only when svcHdr
    * contains errInfo.
    */
   public TandCServerRequest.IServerResponse accountEligibilityResponse = new TandCServerRequest.IServerResponse()
   {


      @Override
      public void onServerResponse(String response, String errorCode)
      {
         if(response != null) {

            try {
               JSONObject responseJObject = new JSONObject(response);
               JSONObject svcHdrObject = responseJObject.getJSONObject("svcHdr");
               // getJSONObject throws when svcBdy is missing, even for error replies. Such a reply
               // is logged without a retry.
               JSONObject svcRespJObject = responseJObject.getJSONObject("svcBdy");
               String errInfoErrorCodeString = null;
               if (svcHdrObject.has("errInfo"))
               {
                  JSONObject errInfoJObj = svcHdrObject.getJSONObject("errInfo");
                  errInfoErrorCodeString = errInfoJObj.getString("errCd");
                  SUWLog.d("response errorCode: " + errInfoErrorCodeString);


                  if (errInfoJObj.has("errMsg"))
                  {
                     SUWLog.d("response errMsg: " + errInfoJObj.getString("errMsg"));
                  }

                  
                  if (errInfoErrorCodeString != null && errInfoErrorCodeString.equalsIgnoreCase("00000"))
                  {
                    if (svcRespJObject != null && svcRespJObject.has("svcResp"))
                    {
                      JSONObject svcRespContentJObject = svcRespJObject.getJSONObject("svcResp");

                      SUWLog.d("svcRespContent: " + svcRespContentJObject.toString());

                      // read the plan and eligibility flags from the response content
                      if (svcRespContentJObject.has("isAccountEligible") && svcRespContentJObject.has("isKidsPlan"))
                      {
                        boolean isKidsPlan = svcRespContentJObject.getBoolean("isKidsPlan");
                        boolean mbaEligible = svcRespContentJObject.getBoolean("isAccountEligible");

                        SUWLog.d("isKidsPlan: " + isKidsPlan);
                        SUWLog.d("isAccountEligible: " + mbaEligible);
                        
                        // Example: isKidsPlan false and isAccountEligible true stores 0; any other
                        // combination stores 1. If either key is missing, nothing is stored.
                        if (!isKidsPlan && mbaEligible)
                        {
                          TandCNetworkUtils.setAccountEligibleForMVAValue(context, 0);
                        }else{
                          TandCNetworkUtils.setAccountEligibleForMVAValue(context, 1);
                        }

                      }
                    }
                  }
                  else if (errInfoErrorCodeString != null && errInfoErrorCodeString.equalsIgnoreCase("13000"))
                  {
                      // Dispatching again for the activation action sends the terms request again
                      // as well as this one.
                      if (retryAttempts < SetupWizardTandCConstants.RETRY_COUNT)
                      {
                          retryAttempts++;
                          dispatchByAction();
                      }
                  }
               }
            }  catch (JSONException e) {
               SUWLog.e("Exception thrown: " + e.getMessage());
            } catch (Exception e) {
               SUWLog.e("Exception thrown: " + e.getMessage());
            }
         }else{
            if (retryAttempts < SetupWizardTandCConstants.RETRY_COUNT)
            {
               retryAttempts++;
               dispatchByAction();//try request again
            }
         }

      }
      @Override
      public void onServerCancel()
      {


      }


   };

   /**
    * Saves the svcResp object of a "00000" reply to mvsTandCFile.json in the cache directory,
    * overwriting any earlier copy. The "13000" code and null responses dispatch the action again.
    */
   public TandCServerRequest.IServerResponse termsConditionsResponse = new TandCServerRequest.IServerResponse()
   {

      @Override
      public void onServerResponse(String response, String errorCode)
      {
         if(response != null) {

            try {
               FileOutputStream outputStream = null;

               JSONObject responseJObject = new JSONObject(response);
               JSONObject svcHdrObject = responseJObject.getJSONObject("svcHdr");
               JSONObject svcRespJObject = responseJObject.getJSONObject("svcBdy");
               if (svcHdrObject.has("errInfo"))
               {
                  JSONObject errInfoJObj = svcHdrObject.getJSONObject("errInfo");
                  String errInfoErrorCodeString = errInfoJObj.getString("errCd");
                  SUWLog.d("response errorCode: " + errInfoErrorCodeString);


                  if (errInfoJObj.has("errMsg"))
                  {
                     SUWLog.d("response errMsg: " + errInfoJObj.getString("errMsg"));
                  }

                  
                  if (errInfoErrorCodeString != null && errInfoErrorCodeString.equalsIgnoreCase("00000"))
                  {
                    if (svcRespJObject != null && svcRespJObject.has("svcResp"))
                    {
                      JSONObject svcRespContentJObject = svcRespJObject.getJSONObject("svcResp");

                      String svcRespContentStr = svcRespContentJObject.toString();


                      File settingsFile = new File(context.getCacheDir(), "mvsTandCFile.json");
                      settingsFile.setReadable(true);
                      SUWLog.d("file path is: " + settingsFile.getAbsolutePath());
                      try {
                        outputStream = new FileOutputStream(settingsFile);
                        // getBytes uses the platform default charset, which is UTF-8 on Android. A
                        // write failure is logged, and the stream is still closed in finally.
                        outputStream.write(svcRespContentStr.getBytes());
                      } catch (Exception exc) {
                        SUWLog.e(exc.getMessage());
                      } finally {
                        if (outputStream != null) {
                          try {
                            outputStream.close();
                          } catch (Exception exc) {
                            SUWLog.e(exc.getMessage());
                          }
                        }
                      }
                    }
                  }
                  else if (errInfoErrorCodeString != null && errInfoErrorCodeString.equalsIgnoreCase("13000"))
                  {
                      if (retryAttempts < SetupWizardTandCConstants.RETRY_COUNT)
                      {
                        retryAttempts++;
                        dispatchByAction();
                      }
                  }
               }
            }  catch (JSONException e) {
               SUWLog.e("Exception thrown: " + e.getMessage());
            } catch (Exception e) {
               SUWLog.e("Exception thrown: " + e.getMessage());
            }
         }else{
            if (retryAttempts < SetupWizardTandCConstants.RETRY_COUNT)
            {
               retryAttempts++;
               dispatchByAction();//try request again
            }
         }

      }
      @Override
      public void onServerCancel()
      {


      }


   };

   /**
    * Handles the upload reply; svcBdy is not required here. On "00000", marking the settings
    * uploaded makes later setup-complete runs of execute skip resending them. Disabling the retry
    * component and cancelling SUW_JOB_ID then stops any deferred attempt.
    */
   public TandCServerRequest.IServerResponse updateSettingsResponse = new TandCServerRequest.IServerResponse() {

      @Override
      public void onServerResponse(String response, String errorCode) {
         SUWLog.d("response received: " + response);
         if(response != null) {

            try {
               JSONObject responseJObject = new JSONObject(response);
               JSONObject svcHdrObject = responseJObject.getJSONObject("svcHdr");
               String errInfoErrorCodeString = null;
               if (svcHdrObject.has("errInfo"))
               {
                  JSONObject errInfoJObj = svcHdrObject.getJSONObject("errInfo");
                  errInfoErrorCodeString = errInfoJObj.getString("errCd");
                  SUWLog.d("response errorCode: " + errInfoErrorCodeString);

                  if (errInfoJObj.has("errMsg"))
                  {
                     SUWLog.d("response errMsg: " + errInfoJObj.getString("errMsg"));
                  }

                  
                  if (errInfoErrorCodeString != null && errInfoErrorCodeString.equalsIgnoreCase("00000"))
                  {
                      // Updates successful
                      TandCNetworkUtils.setUndefinedDisableComponentState(context.getApplicationContext(), false);
                      // mark the settings as uploaded
                      TandCNetworkUtils.setUploaded(context, true);

                      // Disabled existing Retry component if enabled
                      if(TandCNetworkUtils.isRetryComponentEnabled(context))
                      {
                         TandCNetworkUtils.setRetryComponent(context, false);
                      }
                      try{
                        JobScheduler mJobScheduler = (JobScheduler)context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);

                        int jobId = SetupWizardTandCConstants.SUW_JOB_ID;
                        // Cancelling an id with no pending job is harmless; failures are only
                        // logged.
                        mJobScheduler.cancel(jobId);
                      }catch (Exception exc)
                      {
                        SUWLog.e("job cancel failed");
                      }
                  }
                  else if (errInfoErrorCodeString != null && errInfoErrorCodeString.equalsIgnoreCase("13000"))
                  {
                      if (retryAttempts < SetupWizardTandCConstants.RETRY_COUNT)
                      {
                          retryAttempts++;
                          dispatchByAction();
                      }
                  }
               }
            }  catch (JSONException e) {
               SUWLog.e("Exception thrown: " + e.getMessage());
            } catch (Exception e) {
               SUWLog.e("Exception thrown: " + e.getMessage());
            }
         }else{
            if (retryAttempts < SetupWizardTandCConstants.RETRY_COUNT)
            {
               retryAttempts++;
               dispatchByAction();//try request again
            }
         }

      }

      @Override
      public void onServerCancel() {


      }
   };
   /**
    * Works in two phases. The header check returns early unless errCd is "00000"; a missing
    * errInfo returns with no retry. Only after that are the flags parsed and applied.
    */
   public TandCServerRequest.IServerResponse getSettingsResponse = new TandCServerRequest.IServerResponse() {

      @Override
      public void onServerResponse(String response, String errorCode) {


         if (response != null) {

            try {

               JSONObject responseJObject = new JSONObject(response);
               JSONObject svcHdrObject = responseJObject.getJSONObject("svcHdr");
               if (!svcHdrObject.has("errInfo")) {
                  return;
               }
               JSONObject errInfoJObj = svcHdrObject.getJSONObject("errInfo");
               String errInfoErrorCodeString = errInfoJObj.getString("errCd");
               SUWLog.d("response errorCode: " + errInfoErrorCodeString);

               if (errInfoJObj.has("errMsg")) {
                  SUWLog.d("response errMsg: " + errInfoJObj.getString("errMsg"));
               }


               if (errInfoErrorCodeString != null && errInfoErrorCodeString.equalsIgnoreCase("00000")) {

                  // isAlreadySynced returns a string, which is compared case-insensitively with
                  // "false". Any other value, null included, leaves the flag as it is.
                  if ("false".equalsIgnoreCase(TandCNetworkUtils.isAlreadySynced(context)))  {
                     TandCNetworkUtils.setIsAlreadySynced(context, true);
                  }

               } else {

                  if (errInfoErrorCodeString != null && errInfoErrorCodeString.equalsIgnoreCase("13000")
                          && retryAttempts < SetupWizardTandCConstants.RETRY_COUNT) {
                     retryAttempts++;
                     dispatchByAction();
                  }

                  return;
               }
            } catch (JSONException e) {

               SUWLog.e("Exception thrown: " + e.getMessage());
               return;

            } catch (Exception e) {
               SUWLog.e("Exception thrown: " + e.getMessage());
               return;

            }

            try {
               // The full response string is parsed a second time, this time through Gson, to get
               // svcBdy.svcResp's flags.
               Map<String, String> mvsFlags = parseMvsFlags(response);
               if (mvsFlags != null)
               {
                  // A non-empty map is persisted and broadcast. An empty map, a null result or any
                  // exception falls back to enabling both preferences, so the device always ends
                  // with some stored values.
                  if (mvsFlags.size() > 0)
                  {
                     ArrayList<MVSSUWSettingsPreference> settings = getSettingsPreferencesFromMap(mvsFlags);
                     if(settings != null) {
                        persistAndBroadcastSettings(settings);
                     }
                  }
                  else
                  {
                      // Setup wizard flag was off, or mvs was deleted or no content, so enable settings.
                      enableMvsPreferences();
                  }
               }
               else
               {
                  // Exception when parsing json
                  enableMvsPreferences();
               }
            } catch (Exception e) {
               SUWLog.e("Exception thrown: " + e.getMessage());
               enableMvsPreferences();
            }
         }
         else {
            // A null response dispatches GET_SETTINGS again while retries remain under
            // RETRY_COUNT.
            if (retryAttempts < SetupWizardTandCConstants.RETRY_COUNT) {
               retryAttempts++;
               dispatchByAction();//try request again
            }
         }
         }

         @Override
         public void onServerCancel() {

         }
      };

}
