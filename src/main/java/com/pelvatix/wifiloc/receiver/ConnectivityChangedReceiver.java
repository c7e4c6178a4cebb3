/*
 * Turns each connectivity broadcast into a CONNECTED event when the active network is Wi-Fi, with
 * SSID and BSSID added, or else a DISCONNECTED event. Every event that survives debouncing starts
 * DataCollector with a bundle holding the timestamp and event. Static fields cache the last event
 * and broadcast time across receiver instances. They are loaded lazily through NetworkStateHelper
 * and saved back after each broadcast that passes the first check.
 */
package com.pelvatix.wifiloc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.pelvatix.wifiloc.service.DataCollector;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.Logger;
import unnamed.NetworkStateHelper;
import unnamed.StringUtils;

public final class ConnectivityChangedReceiver extends BroadcastReceiver {
   public static long lastBroadcastTime;
   public static final ConnectivityChangedReceiver.Companion Companion = new ConnectivityChangedReceiver.Companion((DefaultConstructorMarker)null);
   public static String lastEvent = "";

   @Override
   public void onReceive(Context context, Intent intent) {
      // A broadcast with no context, intent or action is ignored.
      if (context != null && intent != null && intent.getAction() != null) {
         Logger logger = Logger.instance;
         logger.debug("ConnectivityChangedReceiver", "onReceive " + intent.getAction());
         long timestamp = System.currentTimeMillis();
         ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
         Bundle bundle = new Bundle();
         bundle.putLong("timestamp", timestamp);
         NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
         WifiManager wifi = context.getSystemService(WifiManager.class);
         String event;
         // CONNECTED needs both a Wi-Fi transport on the active network and a non-null BSSID;
         // anything else counts as DISCONNECTED.
         if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                 && wifi.getConnectionInfo().getBSSID() != null) {
            logger.info("ConnectivityChangedReceiver", "activeNetwork is Wi-Fi. SSID: " + wifi.getConnectionInfo().getSSID() + ", BSSID: " + wifi.getConnectionInfo().getBSSID());
            bundle.putString("ssid", wifi.getConnectionInfo().getSSID());
            bundle.putString("bssid", wifi.getConnectionInfo().getBSSID());
            event = "CONNECTED";
         } else {
            logger.info("ConnectivityChangedReceiver", "activeNetwork is not Wi-Fi.");
            event = "DISCONNECTED";
         }

         bundle.putString("event", event);
         // A time of zero or an empty event means nothing has been loaded in this process yet, so
         // the values are restored from storage.
         if (lastBroadcastTime == 0L) {
            lastBroadcastTime = NetworkStateHelper.instance.loadLastBroadcastTime(context);
         }

         if (StringUtils.equals(lastEvent, "")) {
            String savedEvent = NetworkStateHelper.instance.loadLastEvent(context);
            lastEvent = savedEvent != null ? savedEvent : "";
         }

         // Drop repeated broadcasts of the same event within one second
         if (StringUtils.equals(lastEvent, event) && timestamp - lastBroadcastTime < 1000L) {
            logger.info("ConnectivityChangedReceiver", "Ignoring " + event + " broadcast, lastBroadcastTime = " + lastBroadcastTime);
            return;
         }

         // State is updated only after a broadcast passes the check above. For example, CONNECTED
         // at 10,000 ms and again at 10,600 ms gives 600 < 1000, so the second is dropped; the
         // stored time stays 10,000, and a third at 11,100 passes.
         lastBroadcastTime = timestamp;
         lastEvent = event;
         NetworkStateHelper helper = NetworkStateHelper.instance;
         helper.saveBroadcastTime(context, lastBroadcastTime);
         helper.saveLastEvent(context, lastEvent);
         // A second check compares against a separately saved event and time. It runs after the
         // save above, so a broadcast dropped here still updates the last broadcast time.
         if (StringUtils.equals(event, helper.loadSavedEvent(context)) && timestamp - helper.loadSavedEventTime(context) < 1000L) {
            logger.info("ConnectivityChangedReceiver", "Same event within 1000 ms ignore it");
            return;
         }

         DataCollector.Companion.start(context, bundle);
      }

   }

   public static final class Companion {
      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }

      public Companion() {
      }
   }
}
