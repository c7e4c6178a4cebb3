package com.pelvatix.vzwavs.receiver;

/** BOOT_COMPLETED: the first sync after the phone starts. */
public class AVSBootCompleteReceiver extends AVSBaseReceiver {
}
