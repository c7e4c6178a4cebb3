package com.pelvatix.vzwavs.receiver;

/** com.pelvatix.avs.ACTION_RETRY: the alarm that AvsSync sets when the server could not be reached. */
public class AVSRetryReceiver extends AVSBaseReceiver {
}
