/*
 * Sends a single report to one of two report servers chosen by a site code. The caller queues a
 * report text, a site code and a token as intent extras; onHandleWork maps the site to a URL, sets
 * APN routing for its host and, under a shared lock, picks either an app APN network or the
 * default route. The report travels as request headers alongside device identifiers, and the body
 * is read only for a 200 response.
 */
package com.cybemex.hss.myverizon.rdd.service;

import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import unnamed.ApnChecker;
import unnamed.ApnConnector;
import unnamed.BaseJobIntentService;
import unnamed.ConnectivityUtils;
import unnamed.DeviceInfoUtils;
import unnamed.Log2;
import unnamed.NetworkProvider;
import unnamed.PhoneConstants;
import unnamed.RddPreferences;
import unnamed.SslFactoryProvider;

public class RDDReportService extends BaseJobIntentService {
   /**
    * Static, so reports from every instance in the process are sent one at a time.
    */
   public static Object reportLock = new Object();

   /**
    * The report text is later sent as the REASON header; the site must be "e" or "w", or nothing
    * is sent.
    */
   public static void enqueueReport(Context context, String report, String site, String token) {
      Intent intent = new Intent();
      intent.putExtra("report", report);
      intent.putExtra("site", site);
      intent.putExtra("token", token);
      enqueueWork(context, RDDReportService.class, 13019, intent);
   }

   /**
    * Errors are logged and swallowed, so the caller cannot tell whether the report arrived; no
    * request body is written.
    */
   public final void sendReport(URL url, Network network, String token, String report) {
      try {
         if (url == null) {
            Log2.error("URL is null!");
            return;
         }

         SSLSocketFactory factory = SslFactoryProvider.getSslSocketFactory(this);
         if (factory == null) {
            Log2.tagged("RDD_Registration", "Exception in getting SSL factory");
            return;
         }

         HttpsURLConnection connection;
         if (network != null) {
            connection = (HttpsURLConnection)network.openConnection(url);
         } else {
            connection = (HttpsURLConnection)url.openConnection();
         }

         if (connection != null) {
            Log2.debug("Report RDD URL: " + url.toString());
            connection.setSSLSocketFactory(factory);
            connection.setRequestMethod("POST");
            // Unlike registration, identifiers here always come from the single-SIM getters, with
            // the same fallback to stored IMEI or MEID when the live value is empty.
            connection.addRequestProperty("MDN", ConnectivityUtils.getMdn(this));
            connection.addRequestProperty("TOKEN", token);
            if (DeviceInfoUtils.isGsmDevice(this)) {
               connection.addRequestProperty("IMSI", ConnectivityUtils.getImsi(this));
               connection.addRequestProperty("ICCID", ConnectivityUtils.getIccid(this));
               String imei = ConnectivityUtils.getImei(this);
               if (imei != null && !imei.isEmpty()) {
                  connection.addRequestProperty("IMEI", imei);
               } else {
                  String storedImei = RddPreferences.getImei(this);
                  if (storedImei != null && !storedImei.isEmpty()) {
                     connection.addRequestProperty("IMEI", storedImei);
                  }
               }
            } else {
               String meid = ConnectivityUtils.getMeid(this);
               if (meid != null && !meid.isEmpty()) {
                  connection.addRequestProperty("MEID", meid);
               } else {
                  String storedMeid = RddPreferences.getMeid(this);
                  if (storedMeid != null && !storedMeid.isEmpty()) {
                     connection.addRequestProperty("MEID", storedMeid);
                  }
               }
            }

            connection.addRequestProperty("REASON", report);
            int sdkInt = Build.VERSION.SDK_INT;
            connection.addRequestProperty("SDKINT", "" + sdkInt);
            connection.addRequestProperty("MODEL", ConnectivityUtils.getModel());
            connection.addRequestProperty("MAKE", Build.MANUFACTURER);
            try {
            // getResponseCode sends the request; any other status is only logged, and its body is
            // not read.
            int responseCode = connection.getResponseCode();
            Log2.debug("Report responseCode -- >: " + responseCode);
            if (responseCode == 200) {
               try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"))) {
               StringBuilder builder = new StringBuilder();

               while(true) {
                  String line = reader.readLine();
                  if (line == null) {
                     Log2.debug("Report response : " + builder.toString());
                     break;
                  }

                  builder.append(line + "\n");
                  Log2.debug(line);
               }
               }
            }
            } finally {
               // Runs whether or not reading succeeded, since it sits in the finally block of the
               // inner try.
               connection.disconnect();
            }
         }
      } catch (Throwable e) {
         Log2.error("RDD Reporting failed!");
         Log2.logException(e);
      }

   }

   @Override
   public void onHandleWork(Intent intent) {
      String report = intent.getStringExtra("report");
      String site = intent.getStringExtra("site");
      String token = intent.getStringExtra("token");
      String reportUrl;
      // Site codes are case-sensitive; any other value, including a missing extra, leaves
      // reportUrl null and sends nothing.
      if ("e".equals(site)) {
         reportUrl = PhoneConstants.reportUrlSiteE;
      } else if ("w".equals(site)) {
         reportUrl = PhoneConstants.reportUrlSiteW;
      } else {
         reportUrl = null;
      }

      if (reportUrl == null) {
         Log2.error("site for uploading report is null!");
      } else {
         // Stays null if parsing fails; the APN step below still runs and sendReport then logs
         // that the URL is null and returns.
         URL url = null;

         try {
            url = new URL(reportUrl);
            String host = url.getHost();
            ApnConnector.setRouteType(5);
            ApnConnector.setRoutingHost(host);
            Log2.debug("Set APN routing hostname: " + host);
         } catch (Throwable e) {
            Log2.logException(e);
         }

         synchronized(reportLock) {
            try {
               // Same three-way choice as registration: an app APN network when supported and not
               // bypassed, no send when that network or the old APN cannot be started, otherwise
               // the default route.
               if (!PhoneConstants.isApnBypassed() && ApnChecker.supportsAppApn(this)) {
                  Log2.debug("Using new APP APN for reporting.");
                  Network network = NetworkProvider.requestAppApnNetwork(this);
                  if (network != null) {
                     Log2.debug("network.hashCode() = " + network.hashCode());
                     Log2.debug("New APP APN started. Open url connection ");
                     this.sendReport(url, network, token, report);
                  } else {
                     Log2.debug("Can't start APN for reporting.");
                  }
               } else if (!PhoneConstants.isApnBypassed() && !ApnConnector.startApn(this)) {
                  Log2.debug("Can't start APN for reporting.");
               } else {
                  Log2.debug("APN started for reporting.");
                  this.sendReport(url, (Network)null, token, report);
               }
            } catch (Throwable e) {
               Log2.logException(e);
            }
         }
      }
   }
}
