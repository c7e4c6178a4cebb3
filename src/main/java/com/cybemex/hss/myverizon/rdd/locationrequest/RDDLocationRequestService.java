package com.cybemex.hss.myverizon.rdd.locationrequest;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import unnamed.LocationReporter;
import unnamed.Log2;

/**
 * Non-fused fallback. It tries the last known GPS fix, then the last known network fix, then live
 * single updates, each waited on for up to 60 s. It reports LR002 when nothing arrives.
 */
public class RDDLocationRequestService extends IntentService {
    public boolean gpsEnabled = false;
    public LocationManager locationManager;
    public LocationUpdateListener listener;
    public Location lastLocation;
    public Object lock;
    public Looper looper;
    public boolean networkEnabled = false;
    public String xid;
    public String cmd;

    public class LocationUpdateListener implements LocationListener {
        public LocationUpdateListener() {
        }

        @Override
        public void onLocationChanged(Location location) {
            Log2.info("onLocationChanged");
            RDDLocationRequestService.this.lastLocation = location;
            Log2.info(RDDLocationRequestService.this.lastLocation.toString());
            // Wakes the single wait in requestLocationUsing*Provider. There is only one waiter per
            // request.
            synchronized (RDDLocationRequestService.this.lock) {
                RDDLocationRequestService.this.lock.notify();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    public RDDLocationRequestService() {
        super("RDDLocationRequestService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.locationManager = (LocationManager) getSystemService("location");
        this.gpsEnabled = this.locationManager.isProviderEnabled("gps");
        this.networkEnabled = this.locationManager.isProviderEnabled("network");
        this.listener = new LocationUpdateListener();
        this.lock = new Object();
        HandlerThread thread = new HandlerThread("RDDLocationRequestServiceHandlerThread");
        thread.start();
        this.looper = thread.getLooper();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        try {
            this.lastLocation = null;
            if (this.looper == null) {
                HandlerThread thread = new HandlerThread("RDDLocationRequestServiceHandlerThread");
                thread.start();
                this.looper = thread.getLooper();
            }
            this.xid = intent.getStringExtra("xid");
            this.cmd = intent.getStringExtra("cmd");
            Log2.info(this.xid + " " + this.cmd);
            Location lastKnownLoc = this.locationManager.getLastKnownLocation("gps");
            // A fix counts as valid only if it is under 30 s old and its accuracy is under 100 m,
            // the same rule the fused service uses.
            if (lastKnownLoc == null || System.currentTimeMillis() - lastKnownLoc.getTime() >= 30000L || lastKnownLoc.getAccuracy() >= 100.0f) {
                lastKnownLoc = this.locationManager.getLastKnownLocation("network");
                if (lastKnownLoc == null || System.currentTimeMillis() - lastKnownLoc.getTime() >= 30000L || lastKnownLoc.getAccuracy() >= 100.0f) {
                    if (this.gpsEnabled) {
                        requestLocationUsingGPSProvider();
                        Log2.info("After requestLocationUsingGPSProvider");
                        // The GPS request is removed before the network request, so a late GPS fix
                        // cannot overwrite a network result or notify a wait that belongs to the
                        // network request.
                        this.locationManager.removeUpdates(this.listener);
                        // Network is tried only if GPS produced nothing. Worst case, the whole
                        // request takes about two minutes.
                        if (this.lastLocation == null) {
                            requestLocationUsingNetworkProvider();
                            Log2.info("After requestLocationUsingGPSProvider");
                        }
                    } else {
                        requestLocationUsingNetworkProvider();
                        Log2.info("After requestLocationUsingNetworkProvider");
                    }
                    this.locationManager.removeUpdates(this.listener);
                    if (this.lastLocation != null) {
                        LocationReporter.reportLocation(this, this.xid, this.cmd, this.lastLocation, this.gpsEnabled, this.networkEnabled);
                    } else {
                        LocationReporter.reportFailure(this, this.xid, this.cmd, "LR002", this.gpsEnabled, this.networkEnabled);
                    }
                } else {
                    Log2.info("Got a valid Last Known Location, Network " + lastKnownLoc.toString());
                    LocationReporter.reportLocation(this, this.xid, this.cmd, lastKnownLoc, this.gpsEnabled, this.networkEnabled);
                }
            } else {
                Log2.info("Got a valid Last Known Location, GPS " + lastKnownLoc.toString());
                LocationReporter.reportLocation(this, this.xid, this.cmd, lastKnownLoc, this.gpsEnabled, this.networkEnabled);
            }
            // The looper is quit on every exit path, so a later intent to this instance starts a
            // new callback thread.
            if (this.looper != null) {
                this.looper.quit();
                this.looper = null;
            }
        } catch (Exception e) {
            Log2.info("Exception: " + e.getMessage());
            if (this.looper != null) {
                this.looper.quit();
                this.looper = null;
            }
        } catch (Throwable th) {
            if (this.looper != null) {
                this.looper.quit();
                this.looper = null;
            }
            throw th;
        }
    }

    /**
     * Does nothing when GPS was disabled at onCreate, so lastLocation stays null.
     */
    public final void requestLocationUsingGPSProvider() {
        Log2.info("requestLocationUsingGPSProvider");
        if (this.gpsEnabled) {
            this.locationManager.requestSingleUpdate("gps", this.listener, this.looper);
            // requestSingleUpdate is registered before the lock is taken, so a very fast fix could
            // notify before the wait starts. The wait is then skipped, since lastLocation is
            // already set.
            synchronized (this.lock) {
                try {
                    if (this.lastLocation == null) {
                        this.lock.wait(60000L);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Does nothing when the network provider was disabled at onCreate.
     */
    public final void requestLocationUsingNetworkProvider() {
        Log2.info("requestLocationUsingNetworkProvider");
        if (this.networkEnabled) {
            this.locationManager.requestSingleUpdate("network", this.listener, this.looper);
            synchronized (this.lock) {
                try {
                    if (this.lastLocation == null) {
                        this.lock.wait(60000L);
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
