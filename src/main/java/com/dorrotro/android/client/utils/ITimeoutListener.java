package com.dorrotro.android.client.utils;

/**
 * Told when a screen has waited too long for the user.
 */
public interface ITimeoutListener {
    void onTimeOut();
}
