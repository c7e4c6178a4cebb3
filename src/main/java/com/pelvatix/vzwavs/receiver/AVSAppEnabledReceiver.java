package com.pelvatix.vzwavs.receiver;

/** com.google.android.carrier.action.APP_ENABLED: the carrier enabled the app, which syncs then. */
public class AVSAppEnabledReceiver extends AVSBaseReceiver {
}
