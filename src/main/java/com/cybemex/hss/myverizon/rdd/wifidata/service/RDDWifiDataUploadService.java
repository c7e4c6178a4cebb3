/*
 * Runs as a queued background job that sends device details to a server and stores the collection
 * settings from the server's reply. onHandleWork skips roaming devices, then sends a fixed raw
 * JSON marker when the stored collection status is non-zero. Otherwise it builds a DataPayload of
 * OS, model, device and app fields, records the attempt time and sends that. uploadData posts
 * through ApiRequest with two URLs from PhoneConstants and handles the reply in a callback: a 200
 * clears records, parses the reply into WifiDataPrefs and saves the upload time, while a 413 only
 * clears records. The collection status and next-check date that parseResponse stores are what
 * both receivers read to decide whether to run again.
 */
package com.cybemex.hss.myverizon.rdd.wifidata.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppInfo;
import unnamed.BaseJobIntentService;
import unnamed.ConnectivityUtils;
import unnamed.DataPayload;
import unnamed.DataVersion;
import unnamed.DeviceInfoUtils;
import unnamed.Log2;
import unnamed.PhoneConstants;
import unnamed.RecordCleaner;
import unnamed.ResponseCallback;
import unnamed.ApiRequest;
import unnamed.UrlProvider;
import unnamed.WifiDataPrefs;

public class RDDWifiDataUploadService extends BaseJobIntentService {
    /**
     * Created in buildUploadPayload only when dataUsage is non-null, and handed to the request
     * through setExtras.
     */
    public Bundle dataUsageBundle = null;
    /**
     * When non-null, it is added to the payload as "dataUsage" and also causes dataUsageBundle to
     * be created.
     */
    public JSONObject dataUsage = null;

    // unique job ID for this service
    private static final int JOB_ID = 13012;

    /**
     * Queues the given intent for onHandleWork under the fixed JOB_ID; the plugin receiver calls
     * this rather than starting the service directly.
     */
    public static void enqueueUpload(Context context, Intent work) {
        Log2.debug("RDD_WifiData", "Enqueue work for RDDWIFI Upload Service");
        enqueueWork(context, RDDWifiDataUploadService.class, JOB_ID, work);
    }

    /**
     * Called after both a 200 and a 413 reply, so the records are cleared in either case.
     */
    public final void cleanWifiDataRecords() {
        Log2.debug("RDD_WifiData", "cleanWifiDataRecords");

        RecordCleaner cleaner = new RecordCleaner(this);
        cleaner.prepare();

        // remove any records sent
        cleaner.setCutoff(System.currentTimeMillis());

        cleaner.execute();
    }

    /**
     * Only a bundle whose isDataUsageCollected flag is true updates the last-upload time behind
     * the plugin receiver's 24-hour throttle; a null bundle, or an absent or false flag, leaves it
     * unchanged.
     */
    public final void saveDataUsage(Bundle extras) {
        if (extras != null) {
            Log2.debug("RDD_WifiData", "Saving data from bundle");
            boolean isDataUsageCollected = extras.getBoolean("isDataUsageCollected");
            Log2.debug("RDD_WifiData", "isDataUsageCollected : " + isDataUsageCollected);
            if (isDataUsageCollected) {
                Log2.debug("RDD_WifiData", "Last Upload Time for Data Usage Saved");
                WifiDataPrefs.setLastUploadTime(this, System.currentTimeMillis());
            }
        } else {
            Log2.debug("RDD_WifiData", "Data Usage Time Not Saved ");
        }
    }

    /**
     * The device fields are always added; the dataUsage JSON and the extras bundle are added only
     * when dataUsage is set.
     */
    public final DataPayload buildUploadPayload() {

        DataPayload payload = new DataPayload();
        String osVersion = DeviceInfoUtils.getOsVersion();
        payload.putString("osversion", osVersion);
        payload.putString("model", ConnectivityUtils.getModel());
        payload.putString("device", ConnectivityUtils.getDeviceName());
        payload.putString("manufacturer", ConnectivityUtils.getManufacturer());
        payload.putString("osname", ConnectivityUtils.getOsName());
        payload.putInt("sdkint", android.os.Build.VERSION.SDK_INT);
        payload.putString("appnameversion", AppInfo.getAppNameVersion(this));
        payload.putInt("dataversion", DataVersion.getVersion());

        if (dataUsage != null) {
            dataUsageBundle = new Bundle();
            dataUsageBundle.putBoolean("isDataUsageCollected", true);
            payload.putJson("dataUsage", dataUsage);
        }

        return payload;
    }

    /**
     * Any parse error, missing key or bad number is caught and logged, and whatever was stored
     * before the failing step stays stored; status and next date are written first, so a reply
     * without "e" still updates them.
     */
    public final void parseResponse(String responseText) {
        try {
            int status = 0;
            // the response carries a server key, so its body is not logged
            Log2.debug("RDD_WifiData", "Response from Server received");
            JSONObject root = new JSONObject(responseText);
            JSONObject collectionConfig = root.getJSONObject("c");
            status = collectionConfig.getInt("s");
            long nextdate = 0;
            // The next-check date is read only for status 3; any other status stores 0, and the
            // plugin receiver reads that date only when the status is 3.
            if (status == 3) {
                nextdate = collectionConfig.getInt("d");
            }
            WifiDataPrefs.setCollectionStatus(this, status);
            WifiDataPrefs.setNextCheckDate(this, nextdate);

            // parse fallback URL details.
            JSONObject fallbackConfig = root.getJSONObject("e");
            String fallBackUrl = fallbackConfig.getString("i");
            String passcode = fallbackConfig.getString("k");
            String serverTime = root.getString("t");
            long lServerTime = Long.parseLong(serverTime);
            // A server time of -1 is not stored; a non-numeric value throws here and skips the
            // server id and key below.
            if (lServerTime != -1) {
                WifiDataPrefs.setServerTime(this, lServerTime);
            }
            // The values from "i" and "k" are stored together as server id and server key.
            if (fallBackUrl != null && passcode != null) {
                WifiDataPrefs.setServerId(this, fallBackUrl);
                WifiDataPrefs.setServerKey(this, passcode);
            }
        } catch (Throwable t) {
            Log2.debug("RDD_WifiData", "parseResponse in RDDWifiDataUploadService" + t.getMessage());
        }

    }

    public final void uploadData(DataPayload payload) {

        // Both endpoints are given to ApiRequest together with the callback below.
        String[] urls = {PhoneConstants.primaryUrl,PhoneConstants.fallbackUrl};

        ApiRequest request = new ApiRequest("RDD_WifiData", urls, this, new ResponseCallback() {

            @Override
            public void run() {
                Log2.debug("RDD_WifiData", "" + this.getStatusCode());

                // Only a 200 updates the stored settings and the last-upload time.
                if (this.getStatusCode() == 200) {
                    cleanWifiDataRecords();
                    parseResponse(this.getResponseText());
                    saveDataUsage(this.getResponseBundle());
                } else if (this.getStatusCode() == 413) {
                    Log2.debug("RDD_WifiData", "upload was too large...");
                    cleanWifiDataRecords();
                } else {
                    // Any other code changes nothing that is stored.
                    Log2.debug("RDD_WifiData", "Error while uploading data: -->" + this.getStatusCode());
                }
            }

        });

        request.setBackground(true);
        request.setCacheable(true);
        request.setMethod("POST");
        request.setFollowRedirects(false);

        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put("Content-Type", "application/json");

        request.setHeaders(headers);
        request.setExtras(dataUsageBundle);

        // A null payload means collection is disabled here, so a fixed raw JSON marker is sent
        // instead of a payload.
        if (payload != null) {
            Log2.debug("RDD_WifiData", "Uploading from DB");
            request.sendPayload(UrlProvider.getUploadUrl(this), payload);
        } else {
            Log2.debug("RDD_WifiData", "Uploading Raw data Collection Disabled ");
            JSONObject dataObject = null;
            try {
                dataObject = new JSONObject("{\"Wifi Data\":\"COLLECTION DISABLED\"}");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request.sendRaw(dataObject.toString());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log2.debug("RDD_WifiData", "************* RDDWifiData Service Finished ********************");
    }

    /*
     * (non-Javadoc)
     *
     * @see unnamed.BaseJobIntentService#onHandleWork(android.content.Intent)
     */
    @Override
    public void onHandleWork(Intent arg0) {
        Log2.debug("RDD_WifiData", "***************RDD WifiData Service started - OnHandle Work**************");

        if (ConnectivityUtils.isRoaming(this)) {
            Log2.debug("RDD_WifiData", "Roaming, do not upload.");
            return;
        }

        Log2.debug("RDD_WifiData", "Wifi uploading Server Status" + WifiDataPrefs.getCollectionStatus(this));
        // Any non-zero status counts as disabled here, including 3; a status-3 run that passed the
        // plugin receiver's date check therefore sends the raw marker, and its 200 reply can store
        // a new status.
        boolean isCollectionDisabled = WifiDataPrefs.getCollectionStatus(this) != 0;

        if (isCollectionDisabled) {
            uploadData(null);
        } else {
            DataPayload payload = buildUploadPayload();
            Log2.debug("RDD_WifiData", "DataHeaders: " + payload.toDebugString());
            // The attempt time is recorded before sending, while the last-upload time is written
            // only from a successful reply.
            WifiDataPrefs.setLastUploadAttempt(this, System.currentTimeMillis());
            uploadData(payload);
        }
    }

}
