/*
 * Asks the fused location provider once for the last known location and passes the outcome to one
 * ILocationServiceListener. instantiate stores the listener before registering this object on the
 * task, so the listener is already set when either callback runs.
 */
package com.dorrotro.android.client.extension;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationServices;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class GMSLocationService implements OnSuccessListener, OnFailureListener {

    public ILocationServiceListener listener;

    public GMSLocationService() {

    }

    public void onSuccess(Location location) {
        listener.onSuccess(location);
    }

    /* Success callback */
    @Override
    public void onSuccess(Object o) {
        // The task result can be null when no last location is known; the cast passes that null on
        // to the listener.
        Location location = (Location) o;
        onSuccess(location);
    }

    /* Failure callback */
    @Override
    public void onFailure(Exception error) {
        listener.onFailure(error);
    }

    @SuppressLint("MissingPermission")
    public void instantiate(ILocationServiceListener listener, Context context) {
        this.listener = listener;
        LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                .addOnSuccessListener(this)
                .addOnFailureListener(this);
    }
}
