/*
 * The tests check which SIM type the application derives from the SIM operator and GID1 values
 * that are set on the shadow TelephonyManager, and check the BYOD registration that onCreate runs
 * with that type. Each test sets the telephony state first and then reads the result from the
 * application or from ByodPreferences.
 */
package com.pelvatix.mips.services;

import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import unnamed.ByodPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SIM type read from the device's telephony state, and the BYOD registration that uses it. */
@RunWith(RobolectricTestRunner.class)
public class SimTypeTest {

    @Test
    public void simTypeFollowsOperatorThenGid1() {
        MyVerizonServicesApplication app = (MyVerizonServicesApplication) RuntimeEnvironment.getApplication();
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));

        // This operator value alone gives SIM_TYPE_VZW, without any GID1 value being set.
        telephony.setSimOperator("311480");
        assertEquals("SIM_TYPE_VZW", app.getSimType());

        // Under this other operator, the GID1 value alone decides between SIM_TYPE_VIS,
        // SIM_TYPE_WHOLE and SIM_TYPE_OTHER.
        telephony.setSimOperator("310260");
        telephony.setGroupIdLevel1("BAE1000000000000");
        assertEquals("SIM_TYPE_VIS", app.getSimType());
        telephony.setGroupIdLevel1("ba01990000000000");
        assertEquals("SIM_TYPE_WHOLE", app.getSimType());
        telephony.setGroupIdLevel1("ff00000000000000");
        assertEquals("SIM_TYPE_OTHER", app.getSimType());
    }

    @Test
    public void byodUserIsRegisteredOnceWithTheDeviceKey() {
        MyVerizonServicesApplication app = (MyVerizonServicesApplication) RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("311480");
        // A stored BYOD_USER flag is what onCreate is expected to process.
        ByodPreferences.preferences(app).edit().putBoolean("BYOD_USER", true).commit();

        // onCreate is called again here so that it sees the flag and operator that were just set.
        app.onCreate();

        // Processing removes the flag, marks it processed, and stores a device key that begins
        // with the SIM type and 1000.
        assertFalse(ByodPreferences.contains(app, "BYOD_USER"));
        assertTrue(ByodPreferences.preferences(app).getBoolean("BYOD_USER_processed", false));
        assertTrue(ByodPreferences.preferences(app).getString("BYOD_USER_device_key", "")
                .startsWith("SIM_TYPE_VZW:1000:"));
    }
}
