package com.cybemex.hss.myverizon.rdd.locationrequest;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import unnamed.LocationReporter;
import unnamed.Log2;

/**
 * Gets one fused location for the request in the xid/cmd extras. It waits up to 60 s and falls
 * back to RDDLocationRequestService if no fix arrives.
 */
public class RDDFusedLocationRequestService extends IntentService implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public GoogleApiClient apiClient;
    public FusedLocationProviderApi fusedLocationApi;
    public boolean gpsEnabled = false;
    public LocationManager locationManager;
    public boolean networkEnabled = false;
    public String xid;
    public String cmd;
    public Location lastLocation;
    public Object lock;
    public LocationRequest locationRequest;
    public Looper looper;

    public RDDFusedLocationRequestService() {
        super("RDDLocationRequestService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.locationManager = (LocationManager) getSystemService("location");
        this.gpsEnabled = this.locationManager.isProviderEnabled("gps");
        this.networkEnabled = this.locationManager.isProviderEnabled("network");
        this.lock = new Object();
        // Location callbacks are delivered on this looper's thread. onHandleIntent blocks its own
        // worker thread in wait, so the callbacks need a different thread to run on.
        HandlerThread thread = new HandlerThread("RDDFusedLocationRequestServiceHandlerThread");
        thread.start();
        this.looper = thread.getLooper();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Log2.info("RDDFusedLocationRequestService onHandleIntent");
        try {
            this.lastLocation = null;
            if (this.looper == null) {
                HandlerThread thread = new HandlerThread("RDDFusedLocationRequestServiceHandlerThread");
                thread.start();
                this.looper = thread.getLooper();
            }
            this.xid = intent.getStringExtra("xid");
            this.cmd = intent.getStringExtra("cmd");
            Log2.info(this.xid + " " + this.cmd);
            this.fusedLocationApi = LocationServices.FusedLocationApi;
            // The lock is held from before connect() until wait() releases it. A callback that
            // fires early blocks on the lock and cannot notify before the wait begins.
            synchronized (this.lock) {
                try {
                    this.locationRequest = new LocationRequest();
                    this.locationRequest.setInterval(30000);
                    this.locationRequest.setFastestInterval(5000);
                    this.locationRequest.setPriority(102);
                    Log2.info("mGoogleApiClient");
                    this.apiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
                    this.apiClient.connect();
                    // Wait up to a minute for a location or a failed connection
                    this.lock.wait(60000L);
                } catch (Exception e) {
                    Log2.info("Exception: " + e.getMessage());
                }
            }
            if (this.lastLocation != null) {
                LocationReporter.reportLocation(this, this.xid, this.cmd, this.lastLocation, this.gpsEnabled, this.networkEnabled);
            } else {
                Log2.info("Try non-fused location way");
                Intent i = new Intent(this, RDDLocationRequestService.class);
                i.putExtra("xid", this.xid);
                i.putExtra("cmd", this.cmd);
                startService(i);
            }
        } catch (Exception e2) {
            Log2.info("Exception: " + e2.getMessage());
            Intent i2 = new Intent(this, RDDLocationRequestService.class);
            i2.putExtra("xid", this.xid);
            i2.putExtra("cmd", this.cmd);
            startService(i2);
        } finally {
            try {
                // Cleanup also runs when an exception occurred. If apiClient was never built, the
                // call throws and that is logged. The looper is quit here, so a later intent to
                // this instance starts a new callback thread.
                this.fusedLocationApi.removeLocationUpdates(this.apiClient, this);
                this.apiClient.disconnect();
                this.looper.quit();
                this.looper = null;
            } catch (Exception e3) {
                Log2.info("Exception: " + e3.getMessage());
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log2.info("onLocationChanged");
        this.lastLocation = location;
        Log2.info(location.toString());
        synchronized (this.lock) {
            this.lock.notify();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log2.info("onConnected");
        Location lastKnownLoc = this.fusedLocationApi.getLastLocation(this.apiClient);
        // A last known fix is used only if it is under 30 s old and its accuracy is under 100 m.
        // Otherwise a fresh update is requested on the handler looper.
        if (lastKnownLoc == null || System.currentTimeMillis() - lastKnownLoc.getTime() >= 30000L || lastKnownLoc.getAccuracy() >= 100.0f) {
            Log2.info("Did not get a valid Last Known Fused Location, request it now");
            this.fusedLocationApi.requestLocationUpdates(this.apiClient, this.locationRequest, this, this.looper);
            return;
        }
        Log2.info("Got a valid Last Known Fused Location, Fused");
        this.lastLocation = lastKnownLoc;
        synchronized (this.lock) {
            this.lock.notify();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Wakes the waiting thread early, so the fallback starts without waiting the full minute.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log2.info("onConnectionFailed");
        synchronized (this.lock) {
            this.lock.notify();
        }
    }
}
