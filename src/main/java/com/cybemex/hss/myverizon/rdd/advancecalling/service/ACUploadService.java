/*
 * Uploads locally recorded phone state and connectivity history as one JSON POST and, after a 200
 * response, clears history and stores values from the reply in preferences. enqueueUpload queues
 * the work; onHandleWork skips it when roaming or unsupported, records the upload time, builds the
 * body with buildUploadPayload (which first prunes each history to roughly the last three days and
 * then reads it) and executes an ApiRequest whose callback does the cleanup. That callback shares
 * state with the clean methods through uploadCutoffTime: it is set to a time taken before the
 * payload was built while phone state and connectivity are cleaned, then reset to 0 so other
 * callers fall back to the current time. The reply body is read by parseAndSavePreferences through
 * readIntOrDefault and readLongOrDefault, whose defaults apply when a key is missing or
 * unreadable.
 */
package com.cybemex.hss.myverizon.rdd.advancecalling.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AcPreferences;
import unnamed.ApiRequest;
import unnamed.BaseJobIntentService;
import unnamed.ConnectivityChangeHistory;
import unnamed.DeviceInfoUtils;
import unnamed.LabyrinthUtils;
import unnamed.Log2;
import unnamed.NetworkUtils;
import unnamed.PhoneConstants;
import unnamed.PhoneStateHistory;
import unnamed.ResponseCallback;
import unnamed.SettingsChangeHistory;
import unnamed.SettingsHistory;
import unnamed.ConnectivityUtils;
import unnamed.TimeUtils;

public class ACUploadService extends BaseJobIntentService {

    /**
     * Time taken before the upload payload is built; 0 when no upload cleanup is running.
     */
    private volatile long uploadCutoffTime;

    /**
     * Resolves the bound used by the phone state and connectivity cleanups: the stored upload time
     * while the response callback has one set, otherwise the current time.
     */
    private long cleanupCutoff() {
        // The volatile field is read once into a local so the test and the returned value see the
        // same number even if the callback resets the field in between.
        final long cutoff = uploadCutoffTime;
        return cutoff > 0 ? cutoff : System.currentTimeMillis();
    }

    /**
     * Accessor used by the upload response callback.
     */
    public static void invokeCleanConnectivityHistory(final ACUploadService acUploadService) {
        acUploadService.cleanConnectivityChangeHistory();
    }

    /**
     * Accessor used by the upload response callback.
     */
    public static void invokeCleanSettingsChangeHistory(final ACUploadService acUploadService) {
        acUploadService.cleanSettingsChangeHistory();
    }

    /**
     * Accessor used by the upload response callback.
     */
    public static void invokeCleanPhoneStateHistory(final ACUploadService acUploadService) {
        acUploadService.cleanPhoneStateHistory();
    }

    /**
     * Accessor used by the upload response callback.
     */
    public static void invokeCleanSettingsHistory(final ACUploadService acUploadService) {
        acUploadService.cleanSettingsHistory();
    }

    /**
     * Accessor used by the upload response callback.
     */
    public static void applyUploadResponse(final ACUploadService acUploadService, final JSONObject jsonObject) {
        acUploadService.parseAndSavePreferences(jsonObject);
    }

    /**
     * Enqueues the upload work.
     */
    public static void enqueueUpload(final Context context) {
        Log2.i("RDD_AdvanceCalling", "Starting AC Upload Service");
        final Intent i = new Intent(context, ACUploadService.class);
        Log2.i("RDD_AdvanceCalling", "Enqueue AC Upload Service");
        // 13010 is the job id passed with every enqueue of this class; the intent carries no
        // extras, so every run does the same work.
        enqueueWork(context, ACUploadService.class, 13010, i);
    }

    /**
     * Deletes every connectivity change record older than the upload cutoff, or now when none is
     * set. Any failure is logged and
     * swallowed, so this never throws to the response callback.
     */
    public final void cleanConnectivityChangeHistory() {
        try {
            final ConnectivityChangeHistory connectivityChangeHistory = new ConnectivityChangeHistory(
                    this);
            connectivityChangeHistory.open();
            try {
                connectivityChangeHistory.deleteRecordsBefore(cleanupCutoff());
            } finally {
                connectivityChangeHistory.close();
            }
        } catch (final Throwable t) {
            Log2.e("RDD_AdvanceCalling", "Exception in ACUploadService cleanConnectivityChangeHistory: "
                    + t);
        }
    }


    /**
     * Clears settings change records up to the current time rather than the upload cutoff, so it
     * ignores uploadCutoffTime; failures are logged and swallowed like the other clean methods.
     */
    public final void cleanSettingsChangeHistory() {
        try {
            final SettingsChangeHistory settingsChangeHistory = new SettingsChangeHistory(this);
            settingsChangeHistory.open();
            try {
                settingsChangeHistory.deleteRecordsBefore(System.currentTimeMillis());
            } finally {
                settingsChangeHistory.close();
            }
        } catch (final Throwable t) {
            Log2.e("RDD_AdvanceCalling", "Exception in ACUploadService cleanSettingsHistory: " + t);
        }
    }


    /**
     * Deletes every phone state record older than the upload cutoff, or now when none is set.
     * Failures are logged, not rethrown.
     */
    public final void cleanPhoneStateHistory() {
        try {
            final PhoneStateHistory phoneHistory = new PhoneStateHistory(this);
            phoneHistory.open();
            try {
                phoneHistory.deleteRecordsBefore(cleanupCutoff());
            } finally {
                phoneHistory.close();
            }
        } catch (final Throwable t) {
            Log2.e("RDD_AdvanceCalling", "Exception in ACUploadService cleanPhoneStateHistory: " + t);
        }
    }

    /**
     * Same pattern as cleanSettingsChangeHistory for the settings history store: bound is always
     * the current time, store closed in finally, any Throwable logged, never rethrown.
     */
    public final void cleanSettingsHistory() {
        try {
            final SettingsHistory settingsChangeHistory = new SettingsHistory(this);
            settingsChangeHistory.open();
            try {
                settingsChangeHistory.deleteRecordsBefore(System.currentTimeMillis());
            } finally {
                settingsChangeHistory.close();
            }
        } catch (final Throwable t) {
            Log2.e("RDD_AdvanceCalling", "Exception in ACUploadService cleanSettingsHistory: " + t);
        }
    }


    /**
     * Returns the stored connectivity change records in JSON, or null on failure.
     */
    public final JSONObject getConnectivityChangeRecords() {
        JSONObject connectivityChangeRecords = null;
        try {
            final ConnectivityChangeHistory connectivityChangeHistory = new ConnectivityChangeHistory(
                    this);
            connectivityChangeHistory.open();
            try {
                // three days back
                final long timeInMillis = System.currentTimeMillis()
                        - 259200000L;

                // Get the time in long format.
                long longValue = TimeUtils
                        .getCutoffTime(timeInMillis);
                // The prune bound is moved 100 ms earlier than the value getCutoffTime returns for
                // now minus 259200000 ms.
                longValue = longValue - 100L;

                // Pruning happens before reading, so the returned records hold only entries at or
                // after that bound; a failure here skips getRecords and the method returns null.
                connectivityChangeHistory.deleteRecordsBefore(longValue);
                connectivityChangeRecords = connectivityChangeHistory.getRecords();
            } finally {
                connectivityChangeHistory.close();
            }

            // Inside the try, a null from getRecords is passed through unchanged; the null at the
            // end of the method is reached only after an exception.
            return connectivityChangeRecords;
        } catch (final Throwable e) {
            Log2.e("RDD_AdvanceCalling", "Exception in getConnectivityChangeRecords: " + e);
        }

        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log2.i("RDD_AdvanceCalling", "*************ACUploadService onDestroy()*************");
    }

    @Override
    public void onHandleWork(final Intent intent) {
        Log2.i("RDD_AdvanceCalling", "**************Upload service started. - onHandleWork***********");
        try {

            // Returning here happens before the last upload time is saved, so a skipped run leaves
            // the previous upload time in preferences.
            if (ConnectivityUtils.isRoaming(this) || !NetworkUtils.isNetworkSupported(this)) {
                Log2.i("RDD_AdvanceCalling", "Roaming. Can't connect. or unified settings not supported.");
                return;
            }


            // Primary URL first, backup second; both are handed to ApiRequest together with the
            // callback below.
            final String[] urlList = new String[]{PhoneConstants.UPLOAD_URL,
                    PhoneConstants.UPLOAD_URL_BACKUP};
            // The last upload time is saved before the payload is built or sent, so it is updated
            // even when the request later fails or the payload is null.
            AcPreferences.setLastUploadTime(this, System.currentTimeMillis());
            // Captured before buildUploadPayload reads the histories; the callback uses it as the
            // delete bound so records written after this moment are not removed with the uploaded
            // ones.
            final long payloadTime = System.currentTimeMillis();

            final ApiRequest request = new ApiRequest("RDD_AdvanceCalling", urlList, this,
                    new ResponseCallback() {
                        @Override
                        public void run() {
                            Log2.i("RDD_AdvanceCalling", "Handling AC response.");
                            Log2.i("RDD_AdvanceCalling", "Handling AC response.");
                            // Every cleanup and the preference update run only on status 200; any
                            // other status just logs the code and leaves all histories intact.
                            if (getStatusCode() == 200) {
                                invokeCleanSettingsChangeHistory(ACUploadService.this);
                                invokeCleanSettingsHistory(ACUploadService.this);
                                // Must be set before the two calls below, since cleanupCutoff
                                // reads it; the two settings cleanups above run before it and so
                                // use the current time.
                                uploadCutoffTime = payloadTime;
                                invokeCleanPhoneStateHistory(ACUploadService.this);
                                invokeCleanConnectivityHistory(ACUploadService.this);
                                // Reset to 0 so later direct calls to the clean methods use the
                                // current time; it is always reached because each clean method
                                // catches every Throwable itself.
                                uploadCutoffTime = 0L;

                                Log2.i("RDD_AdvanceCalling", "Response: " + getBody());
                                try {
                                    // A body that is not valid JSON throws here and is logged, so
                                    // no preference is written even though histories were already
                                    // cleaned.
                                    final JSONObject jsonObject = new JSONObject(getBody());
                                    applyUploadResponse(ACUploadService.this, jsonObject);
                                } catch (JSONException e) {
                                    Log2.printStackTrace("RDD_AdvanceCalling", e);
                                }
                            } else {
                                Log2.i("RDD_AdvanceCalling",
                                        "Error while uploading data: --> " + getStatusCode());
                            }

                        }
                    }
            );

            // All request options, headers and the body are configured on the request before
            // execute is called.
            request.setRetryOnFailure(true);
            request.setFollowRedirects(true);
            request.setMethod("POST");
            request.setCache(false);

            final Map<String, String> headers = new HashMap<String, String>();
            // The same app version string is sent as a header and in the payload's appversion
            // field.
            headers.put("APPVERSION", LabyrinthUtils.getAppVersion(this));
            headers.put("Content-Type", "application/json");

            request.setHeaders(headers);
            final String data = buildUploadPayload();
            request.setBody(data);
            request.execute();

        } catch (final Throwable t) {
            Log2.e("RDD_AdvanceCalling", "Exception in ACUploadService: " + t);
        }
    }

    /**
     * Construct the uploadable json data payload.
     */
    public final String buildUploadPayload() {
        try {
            final JSONObject phoneStateObject = getPhoneStateRecords();
            final JSONObject connectivityObject = getConnectivityChangeRecords();

            // Only when both reads fail or return null is no payload built; if just one is null
            // the payload is still produced without that section.
            if (phoneStateObject == null && connectivityObject == null) {
                Log2.i("RDD_AdvanceCalling", "Settings change and snapshot both empty.");
                return null;
            }

            final JSONObject data = new JSONObject();

            final String uid = AcPreferences.getUid(this);
            data.put("uid", uid);

            final String osVersion = DeviceInfoUtils.getOsVersion();
            data.put("osversion", osVersion);

            final String deviceModel = ConnectivityUtils.getModel();
            data.put("model", deviceModel);

            final String manufacturer = ConnectivityUtils.getManufacturer();
            data.put("manufacturer", manufacturer);

            final String osName = ConnectivityUtils.getOsName();
            data.put("osname", osName);

            final int sdkint = Build.VERSION.SDK_INT;
            data.put("sdkint", sdkint);

            final String appVersion = LabyrinthUtils.getAppVersion(this);
            data.put("appversion", appVersion);

            // always put dataversion.
            final int dataversion = 7;
            data.put("dataversion", dataversion);


            // The stored calling state decides the payload shape: 0 sends the raw record sections,
            // any other value replaces them with a status snapshot.
            final int previousServerCode = AcPreferences.getAdvanceCallingState(this);

            // With a nonzero state the phone state records are left out even when present.
            if (phoneStateObject != null
                    && previousServerCode == 0) {
                data.put("phonestate", phoneStateObject);
            }


            if (connectivityObject != null
                    && previousServerCode == 0) {
                data.put("connectivitystate", connectivityObject);
            } else if (previousServerCode != 0) {
                final JSONArray snapshotArray = new JSONArray();

                final JSONObject statusObject = new JSONObject();
                statusObject.put("ADVANCE CALLING STATUS", previousServerCode);
                snapshotArray.put(statusObject);
                final JSONObject snapshot = new JSONObject();
                snapshot.put("snapshot", snapshotArray);

                data.put("snapshot", snapshot);
            }

            final String uuid = ConnectivityUtils.getUuid(this);
            Log2.i("RDD_AdvanceCalling", "uuid: " + uuid);

            data.put("uuid", uuid);


            Log2.i("RDD_AdvanceCalling", "request : " + data.toString());

            // The returned string becomes the request body directly; on any exception the method
            // logs and returns null instead.
            return data.toString();
        } catch (final Throwable e) {
            Log2.e("RDD_AdvanceCalling", "Exception in getData : ACUploadService: " + e);
        }

        return null;
    }

    /**
     * Returns the int under key, or defaultValue whenever getInt throws, for example when the key
     * is absent; the failure is logged with its message.
     */
    public final int readIntOrDefault(final JSONObject jsonObject, final String key,
                                      final int defaultValue) {
        try {
            return jsonObject.getInt(key);
        } catch (final Exception e) {
            Log2.e("RDD_AdvanceCalling", "Exception in getInt : " + e.getMessage());
            return defaultValue;
        }
    }

    /**
     * The second parameter, named defaultValue, is used as the key; on any exception the method
     * returns 0, so there is no caller-chosen fallback.
     */
    public final long readLongOrDefault(final JSONObject jsonObject, final String
            defaultValue) {
        try {
            return jsonObject.getLong(defaultValue);
        } catch (final Exception e) {
            Log2.e("RDD_AdvanceCalling", "Exception in getLong : " + e.getMessage());
            return 0l;
        }
    }

    /**
     * Returns the stored phone state records in JSON, or null on failure.
     */
    public final JSONObject getPhoneStateRecords() {
        JSONObject phoneStateRecords = null;
        try {
            final PhoneStateHistory phoneHistory = new PhoneStateHistory(this);
            phoneHistory.open();
            try {

                // three days back
                final long timeInMillis = System.currentTimeMillis() - 259200000L;
                long longValue = TimeUtils.getCutoffTime(timeInMillis);
                longValue = longValue - 100L;

                // Same three-day pruning as the connectivity history, with the bound 100 ms before
                // the getCutoffTime result, done before the records are read.
                phoneHistory.deleteRecordsBefore(longValue);
                phoneStateRecords = phoneHistory.getRecords();
            } finally {
                phoneHistory.close();
            }
            return phoneStateRecords;
        } catch (final Throwable t) {
            Log2.e("RDD_AdvanceCalling", "Exception in getPhoneStateRecords: " + t);
        }
        return null;
    }


    /**
     * Expects a reply whose "c" object carries "s" and "d", with "m" at the top level; if "c" is
     * absent getJSONObject throws and none of the three values is saved.
     */
    public final void parseAndSavePreferences(final JSONObject jsonObject) {
        try {
            final JSONObject callBackObject = jsonObject.getJSONObject("c");

            final int serverCode = readIntOrDefault(callBackObject, "s", 0);
            final long serverTime = readLongOrDefault(callBackObject, "d");
            // "m" is read from the outer object, not from "c", and defaults to 1 where the other
            // two default to 0. Example: {"c": {"s": 2}} saves code 2, time 0 and flag 1.
            final int serverFlag = readIntOrDefault(jsonObject, "m", 1);

            // All three values are written only after every read has finished, and the readers do
            // not throw, so once "c" is found all three are saved together.
            AcPreferences.setServerCode(this, serverCode);
            AcPreferences.setServerTime(this, serverTime);
            AcPreferences.setServerFlag(this, serverFlag);
        } catch (final Exception e) {
            Log2.e("RDD_AdvanceCalling", "Exception in parseJsonAndSaveToPreference : " + e);
        }
    }

}
