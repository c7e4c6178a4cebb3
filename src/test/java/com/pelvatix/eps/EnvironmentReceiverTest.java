/*
 * Sends EnvironmentReceiver the SMDP extras it reads and then checks what DeviceIdentity reports.
 * newProcess clears DeviceIdentity's static caches before each test and again after sending, so
 * the getters must read the stored values rather than those held in memory. That is how the tests
 * show the chosen environment persists.
 */
package com.pelvatix.eps;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DeviceIdentity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A test tool sets the SM-DP+ environment of the eSIM provisioning over adb. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentReceiverTest {

    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        // Static fields outlive a test in the same JVM, so they are reset to their start values
        // here.
        DeviceIdentity.overrideSpcCache = null;
        DeviceIdentity.targetResolved = false;
        DeviceIdentity.currentTarget = DeviceIdentity.defaultTarget;
    }

    void send(Intent extras) throws InterruptedException {
        // Addresses the broadcast to the receiver class directly, so no intent filter is involved.
        app.sendBroadcast(extras.setClass(app, EnvironmentReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs onReceive, which hands its work to a thread with this name; each such thread
        // is joined for up to 10 s before the test reads results.
        for (Thread t : Thread.getAllStackTraces().keySet()) // the receiver works on its own thread
            if (t.getName().equals("com.cybemex.eps.env-rcvr")) t.join(10000);
    }

    @Test
    public void customEnvironmentIsStored() throws Exception {
        send(new Intent().putExtra("SMDP_ENVIRONMENT", "Custom").putExtra("SMDP_OVERRIDE_SPC", true)
                .putExtra("SMDP_CUSTOM_URL", "smdp.example.test"));
        newProcess();
        assertEquals(DeviceIdentity.SmdpTarget.Custom, DeviceIdentity.getSmdpTarget(app));
        assertTrue(DeviceIdentity.isOverrideSpc(app));
        assertEquals("smdp.example.test", DeviceIdentity.getCustomUrl(app));
    }

    @Test
    public void unknownEnvironmentIsIgnored() throws Exception {
        send(new Intent().putExtra("SMDP_ENVIRONMENT", "Lab"));
        // Lab from the first broadcast stays the target; the second broadcast's value is not
        // taken.
        send(new Intent().putExtra("SMDP_ENVIRONMENT", "Staging"));
        newProcess();
        assertEquals(DeviceIdentity.SmdpTarget.Lab, DeviceIdentity.getSmdpTarget(app));
    }
}
