package com.pelvatix.vzwavs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvatix.vzwavs.AVSImplicitBroadcastService;

import unnamed.VzwLogger;

/**
 * Receives the implicit system broadcasts that trusted apps can no longer register for, and has
 * AVSImplicitBroadcastService send them on: extras "intent" (the broadcast), "BASE_INTENT_PKG"
 * (the package it names) and EXTRA_REPLACING.
 */
public class AVSImplicitBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        VzwLogger.logWithTag("AVSImplicitBroadcastReceiver", "received " + intent.getAction());
        Intent service = new Intent(context, AVSImplicitBroadcastService.class);
        service.putExtra("intent", intent);
        service.putExtra("BASE_INTENT_PKG", intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null);
        service.putExtra(Intent.EXTRA_REPLACING, intent.getBooleanExtra(Intent.EXTRA_REPLACING, false));
        context.startService(service);
    }
}
