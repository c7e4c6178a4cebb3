/*
 * Sets up Robolectric's shadows so that the test application looks like a phone with one active
 * carrier subscription. The phone-state permission is granted, subscription 1 in slot 0 has a
 * known number, and the telephony manager returns fixed operator codes, MDN, IMEI, subscriber id
 * and SIM serial. The RDD tests call setUp from their own setUp, then compare request headers
 * against MDN and IMEI. It also empties JobIntentService's static enqueuer map, so each test's
 * enqueues go to that test's job scheduler.
 */
package com.cybemex.hss.myverizon.rdd;

import android.Manifest;
import android.app.Application;
import android.os.PowerManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.robolectric.Shadows.shadowOf;

/** The device's part in the RDD tests: a phone with one carrier SIM whose MDN and IMEI can be read. */
final class CarrierPhone {
    static final String MDN = "5551234567";
    static final String IMEI = "356938035643809";

    static void setUp(Application app) throws Exception {
        // JobIntentService keeps the job scheduler of the first test's application in a static map.
        java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // setAccessible lets the test read the static field by reflection whatever its declared
        // access.
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        // On the platform, reading the phone number and device ids requires this permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SubscriptionManager subscriptions = app.getSystemService(SubscriptionManager.class);
        ShadowSubscriptionManager shadowSubscriptions = shadowOf(subscriptions);
        shadowSubscriptions.setActiveSubscriptionInfos(ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                .setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        // Integer.MAX_VALUE is the platform's default subscription id, so a lookup for the default
        // subscription gets the same number as subscription 1.
        shadowSubscriptions.setPhoneNumber(Integer.MAX_VALUE, "+1" + MDN);
        shadowSubscriptions.setPhoneNumber(1, "+1" + MDN);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        ShadowTelephonyManager shadowTelephony = shadowOf(telephony);
        shadowTelephony.setSimOperator("311480");
        shadowTelephony.setNetworkOperator("311480");
        // The number is given here as "1" + MDN and above as "+1" + MDN; the tests expect the bare
        // ten-digit MDN in request headers.
        shadowTelephony.setLine1Number("1" + MDN);
        shadowTelephony.setImei(IMEI);
        shadowTelephony.setSubscriberId("311480123456789");
        shadowTelephony.setSimSerialNumber("89148000001234567890");
        shadowTelephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // The manager created for subscription 1 is this configured instance, so per-subscription
        // reads see the same values.
        shadowTelephony.setTelephonyManagerForSubscriptionId(1, telephony);
        // The package is reported as exempt from battery optimisations.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }
}
