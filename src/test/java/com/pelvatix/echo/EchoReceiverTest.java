/*
 * Covers two broadcasts the echo receiver handles. After BOOT_COMPLETED, a connectivity change is
 * not recorded as a RAT until two minutes of main-looper time have passed. MY_PACKAGE_REPLACED
 * makes the app broadcast an IDLE drive-test state for the widgets. RAT state is read by blocking
 * on the first value of the RAT store's data flow.
 */
package com.pelvatix.echo;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.pelvatix.echo.api.EchoAPI;
import com.pelvatix.mips.services.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;
import unnamed.DriveTestState;
import unnamed.Rat;
import unnamed.RatState;
import unnamed.RatStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** echo Receiver: the network quiet time after boot, and the widgets' reset after an update. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class EchoReceiverTest {
    final Application app = RuntimeEnvironment.getApplication();

    // the app's other receivers of these broadcasts schedule work
    @Before
    public void setUp() {
        Start.runWorkAtOnce(app);
    }

    @After
    public void tearDown() {
        Start.stopWork();
    }

    /**
     * Blocks the test thread on the first value of the RAT store's data flow, which is the current
     * state.
     */
    RatState ratState() throws Exception {
        return (RatState) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> FlowKt.first(RatStore.INSTANCE.get(app).getData(), cont));
    }

    @Test
    public void ratChangesOfTheQuietTimeAfterBootAreSkipped() throws Exception {
        EchoAPI.INSTANCE.setImei(app, "356938035643809");
        shadowOf(app.getSystemService(TelephonyManager.class)).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        Start.deliver(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Start.deliver(app, new Intent("com.pelvatix.net.CONNECTIVITY_CHANGE"));
        // A fixed half-second wait, since a skipped change leaves nothing to poll for.
        Thread.sleep(500);
        assertNull(ratState().getRat());

        // two minutes after the boot the changes count again
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        Start.deliver(app, new Intent("com.pelvatix.net.CONNECTIVITY_CHANGE"));
        // Polls for up to 100 × 50 ms for the change to reach the store.
        for (int i = 0; i < 100 && ratState().getRat() == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(Rat.LTE, ratState().getRat());
    }

    @Test
    public void packageReplacedResetsTheWidgets() throws Exception {
        Start.deliver(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // The drive-test state broadcast carries IDLE as a serializable extra; an identity check
        // is enough because it is compared against the enum constant.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "com.pelvatix.echo.action.DRIVE_TEST_STATE".equals(i.getAction())
                        && i.getSerializableExtra("drive_test_state") == DriveTestState.IDLE));
    }
}
