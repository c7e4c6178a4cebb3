/*
 * Uploads recently collected device data to a server and stores the settings the server sends
 * back. Work arrives through enqueue, and onHandleWork does nothing while the device is roaming.
 * Otherwise onHandleWork stores the attempt time and builds a payload with buildPayload, which
 * reads the store through collectRecentData and adds device fields. It then POSTs that payload
 * with ApiRequest, giving it a primary and a backup URL. On a 200 reply the callback records the
 * upload time and passes the parsed body to saveResponseToPreferences, whose lenient getters
 * replace missing keys with defaults.
 */
package com.cybemex.hss.myverizon.rdd.labyrinth.web;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseJobIntentService;
import unnamed.ConnectivityUtils;
import unnamed.DeviceInfoUtils;
import unnamed.ApiRequest;
import unnamed.LabyrinthPreferences;
import unnamed.LabyrinthUtils;
import unnamed.LabyrinthStore;
import unnamed.Log2;
import unnamed.PhoneConstants;
import unnamed.ResponseCallback;
import unnamed.TimeUtils;

/**
 * Job service that uploads recent data collected on the device with a POST, then stores the
 * settings the server sends back into LabyrinthPreferences.
 */
public class LabyrinthServerComm extends BaseJobIntentService {
    /**
     * Runs only from onUploadSucceeded, after a 200 reply, so a failed upload leaves the stored
     * upload time as collectRecentData set it.
     */
    public final void recordUploadTime() {
        LabyrinthStore store = new LabyrinthStore(this);
        store.open();
        store.setUploadTime(System.currentTimeMillis());
        store.close();
    }

    /**
     * Opens the store, moves its upload time back before reading, then closes it. The offset
     * 172800000 ms is 48 hours. That value is rounded down by TimeUtils.roundDown and then reduced
     * by a further 100 ms. The call overwrites whatever upload time was stored before, and
     * recordUploadTime later replaces it again after a successful upload.
     */
    public final JSONObject collectRecentData() {
        LabyrinthStore store = new LabyrinthStore(this);
        store.open();
        // Limit the read to the last two days
        store.setUploadTime(TimeUtils.roundDown(System.currentTimeMillis() - 172800000L) - 100);
        JSONObject data = store.readRecentData();
        store.close();
        return data;
    }

    /**
     * Returns the JSON body text, or null when the store yields nothing and collection is not
     * disabled. The body is a wrapper holding device and app fields, with the collected object
     * under "labyrinth".
     */
    public final String buildPayload() throws JSONException {
        JSONObject data;
        JSONObject top;
        JSONObject data2 = collectRecentData();
        // The disabled marker only replaces missing data. When the store returns data, it is sent
        // even if the disabled flag is set.
        if (data2 == null && LabyrinthPreferences.getDisabledFlag(this) != 0) {
            data2 = new JSONObject("{\"labyrinth\":\"COLLECTION DISABLED\"}");
        }
        if (data2 != null) {
            JSONObject top2 = new JSONObject();
            top2.put("osversion", DeviceInfoUtils.getOsVersion());
            top2.put("model", ConnectivityUtils.getModel());
            top2.put("manufacturer", ConnectivityUtils.getManufacturer());
            top2.put("osname", ConnectivityUtils.getOsName());
            top2.put("sdkint", Build.VERSION.SDK_INT);
            top2.put("appversion", LabyrinthUtils.getAppVersion(this));
            top2.put("dataversion", 10);
            top2.put("dbversion", 3);
            top2.put("threshold", LabyrinthPreferences.getThreshold(this));
            top2.put("labyrinth", data2);
            top = top2;
            data = data2;
        } else {
            top = null;
            data = data2;
        }
        // top is assigned exactly when data is non-null, so this branch never calls toString on a
        // null top.
        if (data != null) {
            return top.toString();
        }
        return null;
    }

    @Override
    public void onHandleWork(Intent intent) {
        boolean roaming;
        try {
            Log2.info("******************* Labyrinth Service started -- OnHandleWork **********************");
            // STATUS is only logged; it does not change what the method does.
            int status = intent.getIntExtra("STATUS", 0);
            Log2.debug("RDD_Labyrinth", "isLabyrinth : true");
            Log2.debug("RDD_Labyrinth", "STATUS : " + status);
            // rdth, and so roaming, is true when ConnectivityUtils.isRoaming returns false, so the
            // upload branch runs only when the device is not roaming.
            boolean rdth = false;
            if (!ConnectivityUtils.isRoaming(this)) {
                rdth = true;
            }
            roaming = rdth;
            if (roaming) {
                String[] urls = {PhoneConstants.PRIMARY_URL, PhoneConstants.BACKUP_URL};
                // The attempt time is stored before the request is built. It is therefore kept
                // even when buildPayload throws or the server rejects the upload.
                LabyrinthPreferences.setLastAttempt(this, System.currentTimeMillis());
                ApiRequest uploader = new ApiRequest("RDD_Labyrinth", urls, this, new ResponseCallback() {
                    @Override
                    public void run() {
                        Log2.debug("RDD_Labyrinth", "Handling labyrinth server response.");
                        Log2.debug("RDD_Labyrinth", "responseCode : " + getResponseCode());
                        // Only status 200 counts as success. Any other code is logged, and neither
                        // the upload time nor the preferences change.
                        if (getResponseCode() == 200) {
                            LabyrinthServerComm.onUploadSucceeded(LabyrinthServerComm.this);
                            Log2.debug("RDD_Labyrinth", "Response: " + getResponseBody());
                            try {
                                // Passing true selects the upload-reply branch of
                                // saveResponseToPreferences. A body that is not JSON throws here
                                // and is logged, after the upload time was already recorded.
                                LabyrinthServerComm.parseUploadResponse(LabyrinthServerComm.this, new JSONObject(getResponseBody()), true);
                            } catch (JSONException e) {
                                Log2.exception("RDD_Labyrinth", e);
                            }
                        } else {
                            Log2.debug("RDD_Labyrinth", "Error while uploading data: --> " + getResponseCode());
                        }
                    }
                });
                HashMap<String, String> headers = new HashMap<>();
                headers.put("APPVERSION", LabyrinthUtils.getAppVersion(this));
                headers.put("UPLOADTYPE", "LABYRINTH");
                headers.put("Content-Type", "application/json");
                uploader.setHeaders(headers);
                uploader.setRetryOnFailure(true);
                uploader.setCacheable(false);
                uploader.setMethod("POST");
                // buildPayload may return null or throw JSONException. A throw lands in the outer
                // catch, so execute is never called.
                uploader.setBody(buildPayload());
                uploader.execute();
                return;
            }
            Log2.debug("RDD_Labyrinth", "Roaming. Can't connect.");
        } catch (Exception e) {
            Log2.error("RDD_Labyrinth", " Exception in LabyrinthServerComm: " + e.getMessage());
        }
    }

    public static void onUploadSucceeded(LabyrinthServerComm labyrinthServerComm) {
        labyrinthServerComm.recordUploadTime();
    }

    /**
     * Every call uses the same job id, 13011, for this service class.
     */
    public static void enqueue(Context context, Intent work) {
        Log2.info("Enqueue work for Labyrinth");
        BaseJobIntentService.enqueueWork(context, LabyrinthServerComm.class, 13011, work);
    }

    /**
     * Returns def when the key is absent or is not an int, and logs the error. For example, a
     * reply without "m" gives a count of 1.
     */
    private int getIntOrDefault(JSONObject json, String key, int def) {
        int val = def;
        try {
            val = json.getInt(key);
            return val;
        } catch (Exception e) {
            Log2.error("RDD_Labyrinth", " Exception in getInt : " + e.getMessage());
            return val;
        }
    }

    /**
     * Same as getLongOrDefault with a default of 0. It is used for the "d" timestamp, so a missing
     * "d" is stored as 0.
     */
    private long getLongOrZero(JSONObject json, String key) {
        long val = 0;
        try {
            val = json.getLong(key);
            return val;
        } catch (Exception e) {
            Log2.error("RDD_Labyrinth", " Exception in getLong : " + e.getMessage());
            return val;
        }
    }

    public final long getLongOrDefault(JSONObject json, String key, long def) {
        long val = def;
        try {
            val = json.getLong(key);
            return val;
        } catch (Exception e) {
            Log2.error("RDD_Labyrinth", " Exception in getLong : " + e.getMessage());
            return val;
        }
    }

    /**
     * Returns "" when the key is absent, so the non-empty check in saveResponseToPreferences skips
     * saving the key.
     */
    public final String getStringOrEmpty(JSONObject json, String key) {
        String val = "";
        try {
            val = json.getString(key);
            return val;
        } catch (Exception e) {
            Log2.error("RDD_Labyrinth", " Exception in getString : " + e.getMessage());
            return val;
        }
    }

    /**
     * Static bridge that lets the anonymous callback reach the instance method.
     */
    public static void parseUploadResponse(LabyrinthServerComm labyrinthServerComm, JSONObject response, boolean isUploadResponse) {
        labyrinthServerComm.saveResponseToPreferences(response, isUploadResponse);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log2.debug("RDD_Labyrinth", "LabyrinthServerComm onDestroy()");
    }

    /**
     * There are two modes. Upload replies set status, timestamp, count, window, timeout and
     * possibly the identifier and key. Other replies set only the last status and last timestamp.
     * In both modes a missing "c" object throws before anything is written. In upload mode a
     * missing "e" object does the same. The exception is logged by the catch below. Example:
     * {"c":{"s":3,"d":500},"e":{"i":"a","k":"b"}} stores status 3, timestamp 500, count 1, window
     * 1, timeout 30000, identifier "a" and key "b".
     */
    public final void saveResponseToPreferences(JSONObject response, boolean isUploadResponse) {
        try {
            long timestamp = 0;
            if (isUploadResponse) {
                JSONObject statusJson = response.getJSONObject("c");
                int status = getIntOrDefault(statusJson, "s", 0);
                // "d" is only read for status 3
                if (status == 3) {
                    timestamp = getLongOrZero(statusJson, "d");
                }
                JSONObject keyJson = response.getJSONObject("e");
                String i = getStringOrEmpty(keyJson, "i");
                String key = getStringOrEmpty(keyJson, "k");
                // "m", "w" and "t" are read from the top level of the reply, not from "c".
                int count = getIntOrDefault(response, "m", 1);
                int window = getIntOrDefault(response, "w", 1);
                LabyrinthPreferences.setTimeout(this, getLongOrDefault(response, "t", 30000));
                LabyrinthPreferences.setStatus(this, status);
                LabyrinthPreferences.setTimestamp(this, timestamp);
                LabyrinthPreferences.setCount(this, count);
                LabyrinthPreferences.setWindow(this, window);
                // An empty or missing "k" leaves the previously stored identifier and key
                // unchanged.
                if (key != null && !key.isEmpty()) {
                    Log2.debug("RDD_Labyrinth", "i : " + i);
                    LabyrinthPreferences.setIdentifier(this, i);
                    LabyrinthPreferences.setKey(this, key);
                    return;
                }
                return;
            }
            // Inside this class only true is ever passed, so this branch runs only for callers
            // elsewhere.
            JSONObject statusJson = response.getJSONObject("c");
            int status = getIntOrDefault(statusJson, "s", 0);
            if (status == 3) {
                timestamp = getLongOrZero(statusJson, "d");
            }
            LabyrinthPreferences.setLastStatus(this, status);
            LabyrinthPreferences.setLastTimestamp(this, timestamp);
        } catch (Exception e3) {
            Log2.error("RDD_Labyrinth", " Exception in parseJsonAndSaveToPreference : " + e3);
        }
    }
}
