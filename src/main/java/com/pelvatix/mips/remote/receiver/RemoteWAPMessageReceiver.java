package com.pelvatix.mips.remote.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvatix.mips.remote.sdk.DataUsageActivity;

import org.json.JSONObject;

import unnamed.RemoteLog;

/**
 * The remote-view request as pushed to the device: a push whose "text" is "//VZWRMT;" and the
 * request's query (s source, t token, r redirect, m consent mode). Opens the consent screen with the
 * request and holds the consent mode of the last request, "d" (full consent text, the default) or
 * "r" (restricted).
 */
public class RemoteWAPMessageReceiver extends BroadcastReceiver {
    private static final String PREFIX = "//VZWRMT;";
    private static volatile String consentMode = "d";

    public static String getConsentMode() {
        return consentMode;
    }

    public static void setConsentMode(String mode) {
        consentMode = mode == null ? "d" : mode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String packet = new JSONObject(intent.getStringExtra("content")).getString("text").trim();
            if (packet.startsWith(PREFIX)) {
                Uri request = Uri.parse("remoteview://request?" + packet.substring(PREFIX.length()));
                setConsentMode(request.getQueryParameter("m"));
                context.startActivity(new Intent(context, DataUsageActivity.class).setData(request)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            RemoteLog.log("RemoteWAPMessageReceiver: no request in the push " + e.getMessage());
        }
    }
}
