package com.cybemex.hss.myverizon.rdd;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.robolectric.shadows.ShadowSubscriptionManager;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The device's part in the RDD tests: a phone on the carrier's network in the USA. */
public final class RddDevice {
    public static final String MDN = "2125550147";

    public static void carrierPhone(Application app) throws Exception {
        // JobIntentService keeps each service's job scheduler in a static map; a new test has a new one.
        java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowSubscriptionManager subscriptions = shadowOf(app.getSystemService(SubscriptionManager.class));
        subscriptions.setActiveSubscriptionInfos(ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                .setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        subscriptions.setPhoneNumber(Integer.MAX_VALUE, "+1" + MDN);
        subscriptions.setPhoneNumber(1, "+1" + MDN);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(1, telephony);
        shadowOf(telephony).setNetworkOperator("311480");
        shadowOf(telephony).setSimOperator("311480");
        shadowOf(telephony).setNetworkCountryIso("us");
        shadowOf(telephony).setLine1Number(MDN);
    }

    /** The next service that the app started, which must be of class cls. */
    public static Intent nextService(Application app, Class<?> cls) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no service started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** What the system does with a started IntentService: create it and hand it the intent. */
    public static <T extends android.app.IntentService> void runIntentService(Class<T> cls, Intent intent) throws Exception {
        T service = Robolectric.buildService(cls, intent).create().get();
        java.lang.reflect.Method handle = cls.getMethod("onHandleIntent", Intent.class);
        handle.invoke(service, intent);
    }
}
