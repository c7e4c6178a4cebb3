/*
 * Checks that the login engine service component ends up enabled or disabled depending on which
 * other packages the shadow package manager has installed, after a boot, carrier-enable or
 * package-replaced broadcast reaches DisableReceiver or its nested receiver. Start.createProviders
 * runs before each test. installStandalone then adds fake packages, and deliverAndWait sends the
 * broadcast and polls the engine's enabled setting. Each test passes both the state to wait for
 * and the state to assert. When the two differ, as in the last test, the full wait runs out and
 * the assertion shows that the setting never reached the awaited state.
 */
package com.zaltavo.verizon.loginclient;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.pelvatix.loginenginesvc.LoginEngineService;
import com.pelvatix.mips.services.Start;
import com.zaltavo.verizon.loginclient.disabler.DisableReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The login client's components follow whether a standalone login engine / EPS is installed. */
@RunWith(RobolectricTestRunner.class)
public class ComponentStateTest {

    Application app = RuntimeEnvironment.getApplication();
    /**
     * Built from the application context and the service class, so it names the service inside the
     * test's own package.
     */
    ComponentName engine = new ComponentName(RuntimeEnvironment.getApplication(), LoginEngineService.class);

    @Before
    public void host() throws Exception {
        Start.createProviders(app);
    }

    /** The system delivers the broadcast; the receiver finishes its work on its own thread. */
    int deliverAndWait(String action, Class<?> receiver, int expectedState) throws Exception {
        // a new process: the receiver's de-duplication of boot/enable broadcasts starts empty
        DisableReceiver.lastBroadcastTime = -1;
        // sendBroadcast only queues the delivery; idling the main looper runs the receiver's
        // onReceive.
        app.sendBroadcast(new Intent(action).setClass(app, receiver));
        shadowOf(Looper.getMainLooper()).idle();
        PackageManager pm = app.getPackageManager();
        // Polls up to 50 times, 100 ms apart, for about 5 seconds. It returns the current setting
        // whether or not it has reached the expected one.
        for (int i = 0; i < 50 && pm.getComponentEnabledSetting(engine) != expectedState; i++) {
            Thread.sleep(100);
        }
        return pm.getComponentEnabledSetting(engine);
    }

    /**
     * Registers a package. When the flag is set, it also declares a provider under the
     * com.pelvatix.loginclient authority whose package and application info point back at the new
     * package.
     */
    void installStandalone(String packageName, boolean withLoginClientProvider) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        if (withLoginClientProvider) {
            ProviderInfo provider = new ProviderInfo();
            provider.authority = "com.pelvatix.loginclient";
            provider.packageName = packageName;
            provider.name = packageName + ".TokenProvider";
            provider.applicationInfo = info.applicationInfo;
            info.providers = new ProviderInfo[] {provider};
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void bootEnablesTheEngineWhenNoStandaloneOneIsInstalled() throws Exception {
        // The engine is disabled first, so a DEFAULT result shows that the receiver changed it.
        app.getPackageManager().setComponentEnabledSetting(engine, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                deliverAndWait(Intent.ACTION_BOOT_COMPLETED, DisableReceiver.class, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT));
    }

    @Test
    public void aStandaloneEngineAndEpsTakeOver() throws Exception {
        installStandalone("com.zaltavo.verizon.ssoengine", true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                deliverAndWait("com.google.android.carrier.action.APP_ENABLED", DisableReceiver.PixelDisableReceiver.class, PackageManager.COMPONENT_ENABLED_STATE_DISABLED));
    }

    @Test
    public void aProviderOfAnotherPackageIsIgnored() throws Exception {
        // One package declares the provider authority, and a second package has none. The awaited
        // state is DISABLED, so the full wait runs, and the result must still be DEFAULT.
        installStandalone("com.example.impostor", true);
        installStandalone("com.pelvatix.loginengine.unbranded", false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                deliverAndWait(Intent.ACTION_MY_PACKAGE_REPLACED, DisableReceiver.class, PackageManager.COMPONENT_ENABLED_STATE_DISABLED));
    }
}
