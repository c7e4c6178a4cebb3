package com.dorrotro.android.client.extension;

import android.location.Location;

/**
 * Told of the device's last known location, or of the failure to get it.
 */
public interface ILocationServiceListener {
    void onSuccess(Location location);

    void onFailure(Exception error);
}
