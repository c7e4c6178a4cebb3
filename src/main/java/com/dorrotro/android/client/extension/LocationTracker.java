/*
 * Collects one device location as the location extension. start picks a mode from the sendLocation
 * config, then checks the lock screen, the location libraries and the permission. It then asks
 * GMS, or an HMS service loaded by reflection, for the last location, and that service calls back
 * onSuccess or onFailure, each of which releases the ready semaphore. finish waits briefly on that
 * semaphore, turns the location or the failure into LocationParams JSON with a status code, and
 * adds it. collecting, status and location are instance fields shared between the calling thread
 * and the callback.
 */
package com.dorrotro.android.client.extension;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.HelperActivity;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.MobileServicesAvailabilityChecker;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import androidx.core.content.ContextCompat;

public class LocationTracker implements IExtensionProcessor, ILocationServiceListener {

    /**
     * Static with a single permit, so across all instances only one thread at a time checks and
     * requests location permission.
     */
    public static final Semaphore permitLock = new Semaphore(1);

    /**
     * Location signal parameters.
     */
    public static class LocationParams {
        /**
         * Boxed types stay null when no location is known, and Gson's default settings leave null
         * fields out of the JSON.
         */
        @Expose
        public Double longitude;

        @Expose
        public Double latitude;

        @Expose
        public Float accuracy;

        @Expose
        public String countryCode;

        /**
         * Numeric code from StatusCode; only the code, not the description, goes into the JSON.
         */
        @Expose
        public int status;
    }

    /**
     * Status code.
     */
    public enum StatusCode {
        /**
         * Codes run from 0 to 5. start sets OK and then any failure it finds before fetching;
         * finish turns OK into 2, 3 or 4 when no location arrived.
         */
        OK(0,"Location fetched successfully."),
        UNKNOWN(1, "Unknown error has occurred."),
        LOCATION_SENSOR_UNAVAILABLE(2, "Location sensor is not available."),
        LOCATION_SERVICES_NOT_INSTALLED(3, "Location services not installed."),
        LOCATION_SIGNAL_UNAVAILABLE(4, "Location signal is not available."),
        NO_APP_PERMISSION(5, "Permission denied for location signal.");

        public final int code;
        public final String description;

        StatusCode(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public int getCode() {
            return code;
        }
        public String getDescription() {
            return description;
        }
    }

    public final Context context;

    public final Semaphore ready = new Semaphore(0);
    /**
     * Gate for finish. It is true once start decides to report, even if fetching fails later, so
     * failures still produce a status; finish resets it.
     */
    public boolean collecting;
    /**
     * Written by the location callback, possibly on another thread, and read by finish after it
     * acquires ready.
     */
    public Location location = null;
    public StatusCode status;

    /**
     * Creates new instance of LocationTracker.
     *
     * @param context Application's context.
     */
    public LocationTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    /* IExtensionProcessor interface */
    @Override
    public void start(IExtensionList extensions,
                      HashMap<ExtProcParamKey, String> extProcParamsMap, ActivityProxy activityProxy) {
        collecting = false;
        boolean requested = (extensions.getExtension(ExtensionManager.LOCATION_SIGNAL_EXT_ID) != null);
        String extOpType = extProcParamsMap.get(ExtProcParamKey.EXT_OP_TYPE);

        ExtensionMode mode = ExtensionConfigHelper.getConfigExtensionMode(this.context, AppSDKConfig.Key.sendLocation.name(), extOpType);
        // never leaves collecting false. silently collects only if a location permission is
        // already held, so the dialog below never appears in that mode. always collects whether or
        // not the caller asked.
        switch (mode) {
            case requested:
                if (requested) {
                    this.collecting = true;
                }
                break;
            case silently:
                boolean locationPermitted = (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                                        (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                if (locationPermitted) {
                    this.collecting = true;
                }
                break;
            case always:
                this.collecting = true;
        }

        if (this.collecting) {
            status = StatusCode.OK;
            if (requested) {
                // The request entry is removed; finish adds the result under the same id.
                extensions.removeExtension(ExtensionManager.LOCATION_SIGNAL_EXT_ID);
            }
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // On a locked device no fetch is started. finish then sees a status other than OK,
            // skips the wait and reports code 5.
            if (km != null && km.inKeyguardRestrictedInputMode()) {
                String jsonErrorMessage = "status: NO_APP_PERMISSION, reason: " + "The device is locked";
                Logger.w("LocationTracker", jsonErrorMessage);
                status = StatusCode.NO_APP_PERMISSION;
                return;
            }

            // A location library counts only together with its platform service: GMS with the GMS
            // location library, or HMS with the HMS one.
            boolean locationLibavailable = (MobileServicesAvailabilityChecker.isGMSAvailable(context)
                    && MobileServicesAvailabilityChecker.isGMSLocationLibraryAvailable(context)) ||
                    (MobileServicesAvailabilityChecker.isHMSAvailable(context)
                            && MobileServicesAvailabilityChecker.isHMSLocationLibraryAvailable(context));

            if (!locationLibavailable) {
                String jsonErrorMessage = "status: " + StatusCode.LOCATION_SERVICES_NOT_INSTALLED + ", reason: " + "Neither GooglePlayServices nor HMS CORE is available";
                Logger.w("LocationTracker", jsonErrorMessage);
                status = StatusCode.LOCATION_SERVICES_NOT_INSTALLED;
                return;
            }

            // Serializes the permission check and the permission request dialog.
            boolean locationPermitted;
            // The lock covers the first check, the dialog and the second check. The finally block
            // releases it on every path, including the exception thrown when no Activity is
            // available.
            try {
                try {
                    LocationTracker.permitLock.acquire();
                } catch (InterruptedException e) {
                    throw new IllegalStateException("Problem during wait", e);
                }

                locationPermitted = ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                        ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                if (!locationPermitted) {
                    // Permission can only be asked through HelperActivity, so a caller without an
                    // Activity gets an IllegalArgumentException instead of a dialog.
                    if (activityProxy.hasActivity()) {
                        Intent dialogIntent = activityProxy.createIntent(HelperActivity.class);
                        activityProxy.startActivityForResult(dialogIntent, null);
                    } else {
                        throw new IllegalArgumentException("Caller Activity is required for showing request permission dialog");
                    }
                    // Read again after the helper Activity call returns; this result decides
                    // between fetching a location and reporting code 5.
                    locationPermitted = ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                        ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                }
            } finally {
                LocationTracker.permitLock.release();
            }

            if (!locationPermitted) {
                String jsonErrorMessage = "status: " + StatusCode.NO_APP_PERMISSION + ", reason: " + "User has disabled location visibility";
                Logger.w("LocationTracker", jsonErrorMessage);
                status = StatusCode.NO_APP_PERMISSION;
                return;
            }

            // GMS is used whenever it is available. Otherwise the HMS service class is looked up
            // by name at runtime, and any reflection failure reports code 3 with no fetch started.
            if (MobileServicesAvailabilityChecker.isGMSAvailable(context)) {
                GMSLocationService locationService = new GMSLocationService();
                locationService.instantiate(this, context);
            } else {
                try {
                    Class<?> clazz = Class.forName("com.dorrotro.android.client.extension.HMSLocationService");
                    Method method = clazz.getDeclaredMethod("instantiate",ILocationServiceListener.class, Context.class);
                    Constructor ctor = clazz.getConstructor();
                    Object locationService = ctor.newInstance();
                    method.invoke(locationService, this, context);
                } catch (NoSuchMethodException|ClassNotFoundException|IllegalAccessException|InstantiationException|InvocationTargetException e) {
                    status = StatusCode.LOCATION_SERVICES_NOT_INSTALLED;
                }
            }
        }
    }

    @Override
    public void finish(IExtensionList extensions,
                       HashMap<ExtProcParamKey, String> extProcParamsMap) {
        // Nothing is added when start chose not to report.
        if (!collecting) return;
        LocationParams locationParams = new LocationParams();

        // Only an OK status has a fetch in flight to wait for; any other status is reported as
        // start left it.
        if (status == StatusCode.OK) {
            try {
                // Waits at most 2000 ms. The return value is not checked, so after a timeout the
                // location field is read as it stands.
                ready.tryAcquire(2000, TimeUnit.MILLISECONDS);
            } catch(InterruptedException e) {
                throw new IllegalStateException(e);
            }

            Context context = this.context;

            if (location != null) {
                locationParams.longitude = location.getLongitude();
                locationParams.latitude = location.getLatitude();
                locationParams.accuracy = location.getAccuracy();
                Geocoder coder = new Geocoder(context, Locale.getDefault());
                try {
                    // Reverse geocoding asks for at most one address and keeps its country code.
                    // No address, or an IOException, leaves countryCode null while the status
                    // stays OK.
                    List<Address> addresses = coder.getFromLocation(locationParams.latitude, locationParams.longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        locationParams.countryCode = addresses.get(0).getCountryCode();
                    }
                }
                catch (IOException addressFetchError) {
                    Logger.w("LocationTracker", "Failed to get country code from location");
                }

                status = StatusCode.OK;
            } else {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                boolean gpsEnabled = false;
                if (locationManager != null) {
                    // No location came back. If GPS or network is enabled the status is 4, signal
                    // unavailable; if neither is, it is 2, sensor unavailable. Example: with GPS
                    // off and network on, the loop logs that GPS is disabled, breaks on network
                    // and gives 4.
                    List<String> providers = Arrays.asList(new String[]{ LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER });
                    for(String provider: providers) {
                        gpsEnabled = locationManager.isProviderEnabled(provider);
                        if (gpsEnabled) {
                            break;
                        }
                        Logger.w("LocationTracker", "Sensor " + provider + " is disabled");
                    }
                    status = (!gpsEnabled) ?
                            StatusCode.LOCATION_SENSOR_UNAVAILABLE :
                            StatusCode.LOCATION_SIGNAL_UNAVAILABLE;
                } else {
                    Logger.w("LocationTracker", "Failed to get LocationManager");
                    status = StatusCode.LOCATION_SERVICES_NOT_INSTALLED;
                }
            }
        }

        // status is never null here, because start sets it to OK whenever collecting becomes true.
        locationParams.status = status.getCode();
        extensions.addExtension(ExtensionManager.LOCATION_SIGNAL_EXT_ID,
                new Gson().toJson(locationParams), false);
        collecting = false;
    }

    @Override
    public void onSuccess(Location location) {
        this.location = location;
        // Storing the location before the release lets finish see the stored value once it has
        // acquired ready.
        ready.release();
    }

    @Override
    public void onFailure(Exception error) {
        Logger.w("LocationTracker", "Connection failed. Error Code: " + error.getMessage());
        // Releasing on failure as well spares finish the full 2000 ms wait; location is left
        // unchanged.
        ready.release();
    }
}
