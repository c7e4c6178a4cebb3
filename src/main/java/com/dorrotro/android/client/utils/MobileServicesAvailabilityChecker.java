/*
 * Reports at run time which mobile-services stacks and location libraries can be used on the
 * device. Each check looks up methods by reflection and calls them. Every reflection exception in
 * its catch list becomes false instead of propagating.
 */
package com.dorrotro.android.client.utils;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings({"unused", "WeakerAccess", "PrimitiveArrayArgumentToVarargsMethod"})
public class MobileServicesAvailabilityChecker {

    public static boolean isGMSAvailable(Context context) {
        try {
            // The Google classes are named directly, so they must be on the compile classpath.
            // Only the method calls and the SUCCESS constant go through reflection.
            int GMS_VERSION_CODE = com.google.android.gms.common.GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            Method isGooglePlayServicesAvailable = com.google.android.gms.common.GoogleApiAvailability.class.getDeclaredMethod("isGooglePlayServicesAvailable", Context.class);
            Method getInstance = com.google.android.gms.common.GoogleApiAvailability.class.getDeclaredMethod("getInstance");
            Object GoogleApiAvailability = getInstance.invoke(null);
            int result = (int) isGooglePlayServicesAvailable.invoke(GoogleApiAvailability, context);
            int SUCCESS = com.google.android.gms.common.ConnectionResult.class.getDeclaredField("SUCCESS").getInt(null);
            // Any status other than ConnectionResult.SUCCESS counts as unavailable.
            return (result == SUCCESS);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | NoSuchFieldException e) {
            return false;
        }
    }

    public static boolean isHMSAvailable(Context context) {
        try {
            // The Huawei class is looked up by name, so the check compiles without it and returns
            // false through ClassNotFoundException when it is absent.
            Class<?> HuaweiApiAvailability = Class.forName("com.huawei.hms.api.HuaweiApiAvailability");
            Method getInstance = HuaweiApiAvailability.getDeclaredMethod("getInstance");
            Method isHuaweiMobileServicesAvailable = HuaweiApiAvailability.getDeclaredMethod("isHuaweiMobileServicesAvailable", Context.class);
            int result = (int) isHuaweiMobileServicesAvailable.invoke(getInstance.invoke(null), context);
            // A result of 0 is taken as available; any other code means unavailable.
            return result == 0;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return false;
        }
    }

    public static boolean isPlayIntegrityLibraryAvailable(Context context) {
        return true;
    }

    public static boolean isGMSLocationLibraryAvailable(Context context) {
        try {
            Class<?> FusedLocationProviderClient = Class.forName("com.google.android.gms.location.LocationServices");
            Method getFusedLocationProviderClient = FusedLocationProviderClient.getDeclaredMethod("getFusedLocationProviderClient", Context.class);
            // The client object is created only to show that the call succeeds, and is then
            // discarded. An exception thrown inside the call arrives as InvocationTargetException
            // and gives false.
            getFusedLocationProviderClient.invoke(null, context);
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            return false;
        }
    }

    public static boolean isHMSLocationLibraryAvailable(Context context) {
        try {
            // Same probe as the GMS location check, run against the HMS location classes.
            Class<?> FusedLocationProviderClient = Class.forName("com.huawei.hms.location.LocationServices");
            Method getFusedLocationProviderClient = FusedLocationProviderClient.getDeclaredMethod("getFusedLocationProviderClient", Context.class);
            getFusedLocationProviderClient.invoke(null, context);
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            return false;
        }
    }
}
