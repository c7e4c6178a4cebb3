/*
 * Uploads stored Wi-Fi calling records to a reporting endpoint and removes them from local storage
 * once the server accepts them. onHandleWork reads every record from UploadRecordStore, deletes
 * those with a non-zero upload state, and groups the rest into batches of eight. Each batch is
 * serialised to JSON with Gson and passed to uploadReports along with its session IDs.
 * uploadReports picks a network path from the environment and APN support, posts the JSON, and on
 * HTTP 200 saves the upload time, then marks and deletes each session's record. Every instance
 * shares the static environment and report URL set through setEnvironment.
 */
package com.pelvatix.mips.services.self.wificalling.service;

import android.content.Context;
import android.content.Intent;
import android.net.Network;

import com.google.gson.Gson;
import com.pelvatix.mips.services.self.wificalling.dto.WiFiCallingDTOInfo;
import com.pelvatix.mips.services.self.wificalling.dto.WiFiCallingNotificationDTO;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import unnamed.BaseJobIntentService;
import unnamed.AppLogger;
import unnamed.ApnChecker;
import unnamed.UploadRecordStore;
import unnamed.PrefStore;
import unnamed.ConnectivityUtils;
import unnamed.WifiCallingSettings;
import unnamed.NetworkProvider;
import unnamed.ApnConnector;

/**
 * Job Intent service that uploads stored Wi-Fi calling records
 */

public class SELFWiFiCallingReportService extends BaseJobIntentService {

    /**
     * Endpoint used by uploadReports; setEnvironment replaces it.
     */
    public static String reportUrl = "https://reports.example/upload/vowifi";

    public static String environment = "PROD";

    public static String logTag = "SELFWiFiCallingReportService";

    /**
     * Only the two known names change the URL. Any other name keeps the previous URL but still
     * updates environment, which makes isNotProduction true.
     */
    public static void setEnvironment(String env) {
        AppLogger.log("setEnvUrls "+env, false);
        environment = env;
        switch (environment) {
            case "PROD":
                reportUrl = "https://reports.example/upload/vowifi";
                break;
            case "PREPROD":
                reportUrl = "https://reports-preprod.example/upload/vowifi";
                break;
        }
    }

    /**
     * True for any environment other than exactly PROD, including null.
     */
    public final boolean isNotProduction() {
        return !"PROD".equals(environment);
    }

    /**
     * Queues a run under the report job ID; errors while queuing are logged, not thrown.
     */
    public static void startReportService(Context appContext) {
        AppLogger.log("startWiFiCallingReportService : start", false);
        try {
            Intent intent = new Intent(appContext, SELFWiFiCallingReportService.class);
            enqueueWork(appContext, SELFWiFiCallingReportService.class,WifiCallingSettings.REPORT_JOB_ID,intent);
        } catch (Throwable thr) {
            AppLogger.log("exception in startWiFiCallingReportService : "
                    + thr.getMessage(), false);
        }
    }

    /**
     * This method will upload report string to MVS service.
     *
     * @param context              Context provide by Job Scheduler Service.
     * @param reportString         JSON report to upload.
     * @param uploadResultID Session ids of the uploaded records.
     */

    public final void uploadReports(final Context context,
                               final String reportString, final ArrayList uploadResultID) {
        HttpsURLConnection httpConn = null;
        try {
            // Change encoding.
            String temp = reportString;
            // Encodes to UTF-8 and decodes with the platform default charset; the result is what
            // gets logged and sent.
            byte[] utf8Bytes = temp.getBytes("UTF-8");
            temp = new String(utf8Bytes);
            String protectedApplicationReportString = temp;
            AppLogger.log(logTag + " MVSSKUReportService started", false);
            AppLogger.log(logTag + " Report : " + protectedApplicationReportString, false);
            AppLogger.log(logTag + " reportsUrl : " + reportUrl, false);
            // Uploads go ahead unless the device is roaming without Wi-Fi; roaming while on Wi-Fi
            // still uploads.
            if (!ConnectivityUtils.isRoaming(context) || ConnectivityUtils.isWifiConnected(context)) {
                // Upload Reports here.
                URL url = new URL(reportUrl);
                // In production with app APN support, the connection opens through the app's
                // Network. A null network leaves httpConn null, and the upload is skipped.
                if (!isNotProduction() && ApnChecker.isAppApnSupported(context)) {
                    // Connect using APP APN.
                    AppLogger.log(logTag + " Using new APP APN.", false);
                    Network appNetwork = NetworkProvider.getAppNetwork(context);
                    if (appNetwork != null) {
                        AppLogger.log(logTag +
                                " network.hashCode() = " + appNetwork.hashCode(), false);
                        httpConn = (HttpsURLConnection) appNetwork.openConnection(url);
                    } else {
                        AppLogger.log(logTag + " APP APN Failed. " +
                                "network object is null.", false);
                    }
                } else {
                    // Use previous approach and start apn Connection.
                    AppLogger.log(logTag + " Using old APP APN. ", false);
                    // Otherwise ApnConnector gets the report host and must connect. Outside
                    // production this check is skipped and the default network is used.
                    ApnConnector.setHost(url.getHost());
                    if (isNotProduction() || ApnConnector.connect(context)) {
                        AppLogger.log(logTag + " APP APN started. ", false);
                        httpConn = (HttpsURLConnection) url.openConnection();
                    } else {
                        AppLogger.log(logTag+
                                " MVS uploadResults : Wifi Not connected, APN Failed", false);
                    }
                }

                // httpConn stays null when neither path produced a connection; then only a failure
                // is logged.
                if (httpConn != null) {
                    httpConn.setRequestMethod("POST");
                    httpConn.setDoOutput(true);
                    DataOutputStream wr = null;
                    wr = new DataOutputStream(httpConn.getOutputStream());
                    // The report is written as UTF-8 bytes.
                    wr.write(protectedApplicationReportString.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();

                    // Reading the response code completes the request. Any status other than 200
                    // leaves the records at state 0, so a later run picks them up again.
                    int resultCode = httpConn.getResponseCode();
                    AppLogger.log(logTag + " responseCode : " + resultCode, false);
                    if (resultCode == HttpURLConnection.HTTP_OK) {
                        AppLogger.log(logTag + " MVS Reports upload " +
                                "HttpURLConnection.HTTP_OK", false);
                        //store last upload time in preference.
                        PrefStore.putLong(context.getApplicationContext(), "PREF_KEY_LAST_UPLOAD_TIME",
                                System.currentTimeMillis());
                        // Update database for test results uploaded here.
                        if (uploadResultID != null && uploadResultID.size() > 0) {

                            // Each ID is first marked with state 1 and a timestamp, then deleted.
                            // Elements are cast to Integer, so a non-Integer entry throws, is
                            // caught below and ends the loop early.
                            for (int i = 0; i < uploadResultID.size(); i++) {
                                UploadRecordStore.getInstance().updateUploadState(
                                        context.getApplicationContext(),(Integer) uploadResultID.get(i), 1,
                                        System.currentTimeMillis());
                                UploadRecordStore.getInstance().deleteRecord((Integer) uploadResultID.get(i),context.getApplicationContext());
                            }
                        }
                    } else {
                        AppLogger.log(logTag + " MVS Reports upload failed.", false);
                    }
                } else {
                    AppLogger.log(logTag + " MVS Reports uploadResults failed.", false);
                }
            } else {
                AppLogger.log(logTag+
                        " Device is roaming and no WIFI connected", false);
            }
        } catch (Throwable thr) {
            AppLogger.log(logTag +
                    " Exception in MVSSKUReportService : " + thr.getMessage(), false);
        } finally {
            // Disconnects whenever a connection was opened, including after a failed write or
            // read.
            try {
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            } catch (Throwable thr) {
                AppLogger.log(logTag +
                        " Exception in MVSSKUReportService finally httpConn : " + thr.getMessage(), false);
            }
        }
    }

    @Override
    public void onHandleWork(Intent intent) {
        try {
            ArrayList<WiFiCallingDTOInfo> wiFiCallingDTOInfoArrayList = UploadRecordStore.getInstance().getRecords(getApplicationContext());
            AppLogger.log("wiFiCallingDTOInfoArrayList size "+wiFiCallingDTOInfoArrayList.size(), false);
            ArrayList<WiFiCallingNotificationDTO> wiFiCallingNotificationDTOS ;
            wiFiCallingNotificationDTOS = new ArrayList<WiFiCallingNotificationDTO>();
            ArrayList<Integer> sessionIds = new ArrayList<Integer>();
            for(int i = 0;i < wiFiCallingDTOInfoArrayList.size();i++){
                WiFiCallingNotificationDTO wiFiCallingNotificationDTO = ((WiFiCallingDTOInfo)wiFiCallingDTOInfoArrayList.get(i)).getWiFiCallingNotificationDTO();
                // This call sits outside the per-record try, so a record without a DTO ends the
                // whole run through the outer catch.
                AppLogger.log("wiFiCallingNotificationDTO "+wiFiCallingNotificationDTO.getReason(), false);
                try {
                    AppLogger.log("WifiCalling sessionID "+((WiFiCallingDTOInfo) wiFiCallingDTOInfoArrayList.get(i)).getSessionId()+" getUploadState "+((WiFiCallingDTOInfo) wiFiCallingDTOInfoArrayList.get(i)).getUploadState(),false);
                    // State 0 records join the current batch. Any other state, such as the 1
                    // written by uploadReports, gets the record deleted instead.
                    if (((WiFiCallingDTOInfo) wiFiCallingDTOInfoArrayList.get(i)).getUploadState() == 0) {
                        wiFiCallingNotificationDTOS.add(wiFiCallingNotificationDTO);
                        sessionIds.add(((WiFiCallingDTOInfo) wiFiCallingDTOInfoArrayList.get(i)).getSessionId());
                    } else {
                        UploadRecordStore.getInstance().deleteRecord(((WiFiCallingDTOInfo) wiFiCallingDTOInfoArrayList.get(i)).getSessionId(),getApplicationContext());
                    }
                    // upload in batches of 8 records
                    if(wiFiCallingNotificationDTOS.size() == 8){
                        String json = new Gson().toJson(wiFiCallingNotificationDTOS).toString();
                        AppLogger.log("WifiCalling Json "+json, false);
                        uploadReports(getApplicationContext(), json, sessionIds);
                        wiFiCallingNotificationDTOS = new ArrayList<WiFiCallingNotificationDTO>();
                        sessionIds = new ArrayList<Integer>();
                    }
                }catch (Exception e){
                }
            }
            // Sends the partial batch left after the loop, if any; with no pending records nothing
            // is uploaded.
            if(wiFiCallingNotificationDTOS.size() > 0){
                String json = new Gson().toJson(wiFiCallingNotificationDTOS).toString();
                AppLogger.log("WifiCalling Json "+json, false);
                uploadReports(getApplicationContext(), json, sessionIds);
            }
        }catch (Exception e){
            AppLogger.log("Exception in upload data", false);
        }
    }
}
