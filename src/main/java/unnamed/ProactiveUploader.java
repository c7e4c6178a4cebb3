/*
 * upload builds a JSON body from device fields and the stored sample array, then posts it with
 * ApiRequest using the main and backup upload URLs and retry enabled. Nothing is sent while
 * roaming. The callback handles the answer: on HTTP 200 it records the upload time and clears the
 * samples before parsing. The samples are therefore cleared even when the answer cannot be parsed,
 * and the stored status settings then stay as they were.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sends the stored charge samples to the RDD upload server (UPLOADTYPE=PROACTIVE) and keeps its
 * answer {c:{s,d},l,m}: the upload status and check date, the MDN list and the day modulus. The
 * samples are dropped once the server has them.
 */
public class ProactiveUploader {
    public static String logTag = "RDD_PROACTIVELog";

    public void upload(final Context context) throws JSONException {
        if (ConnectivityUtils.isRoaming(context)) {
            Log2.log(logTag, "Roaming, do not upload.");
            return;
        }
        JSONObject data = new JSONObject();
        data.put("osversion", DeviceInfoUtils.getOsVersion());
        data.put("model", ConnectivityUtils.getModel());
        data.put("manufacturer", ConnectivityUtils.getManufacturer());
        data.put("osname", ConnectivityUtils.getOsName());
        data.put("sdkint", Build.VERSION.SDK_INT);
        data.put("appversion", LabyrinthUtils.getAppVersion(context));
        // Throws JSONException out of upload when the stored string is not a JSON array, before
        // any request is built.
        data.put("proactive", new JSONArray(ProactivePrefs.getProactiveJson(context)));
        ApiRequest request = new ApiRequest(logTag, new String[]{PhoneConstants.UPLOAD_URL, PhoneConstants.UPLOAD_URL_BACKUP},
                context, new ResponseCallback() {
                    @Override
                    public void run() {
                        // Any status other than 200 leaves the samples and settings untouched, so
                        // they are still there for a later upload.
                        if (getStatusCode() != 200) {
                            Log2.log(logTag, "Error while uploading data: " + getStatusCode());
                            return;
                        }
                        ProactivePrefs.setLastUploadTime(context, System.currentTimeMillis());
                        ProactivePrefs.setProactiveJson(context, "[]");
                        try {
                            JSONObject answer = new JSONObject(getBody());
                            JSONObject status = answer.getJSONObject("c");
                            // c.s is required. If it is missing, getInt throws and the check date,
                            // MDN list and day modulus are not updated either. When present, a
                            // missing d stores 0, while a missing l or m keeps the stored value.
                            ProactivePrefs.setUploadStatus(context, status.getInt("s"));
                            ProactivePrefs.setCheckDate(context, status.optLong("d", 0L));
                            ProactivePrefs.setMdnList(context, answer.optString("l", ProactivePrefs.getMdnList(context)));
                            ProactivePrefs.setDayMod(context, answer.optInt("m", ProactivePrefs.getDayMod(context)));
                        } catch (JSONException e) {
                            Log2.log(logTag, "Exception in the upload answer: " + e.getMessage());
                        }
                    }
                });
        HashMap<String, String> headers = new HashMap<>();
        headers.put("APPVERSION", LabyrinthUtils.getAppVersion(context));
        headers.put("UPLOADTYPE", "PROACTIVE");
        headers.put("Content-Type", "application/json");
        request.setHeaders(headers);
        request.setRetryOnFailure(true);
        request.setMethod("POST");
        request.sendRaw(data.toString());
    }
}
