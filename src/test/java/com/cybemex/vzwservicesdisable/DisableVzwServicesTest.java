package com.cybemex.vzwservicesdisable;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cybemex.apnservice.VZWAPNService;
import com.pelvatix.mips.services.Start;
import com.pelvatix.vzwavs.AVSService;
import com.pelvatix.vzwavs.AVSTelephonyContentProvider;
import com.pelvatix.vzwavs.receiver.AVSBootCompleteReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app's own AVS and APN components are switched off where the standalone apps are installed. */
@RunWith(RobolectricTestRunner.class)
public class DisableVzwServicesTest {
    Application app;
    PackageManager pm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pm = app.getPackageManager();
        ShadowBuild.setManufacturer("Samsung");
    }

    int state(Class<?> component) {
        return pm.getComponentEnabledSetting(new ComponentName(app, component));
    }

    void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(pm).installPackage(info);
    }

    void packageReplaced() {
        new DisableVzwServicesReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
    }

    @Test
    public void standaloneAppsInstalledDisableTheOwnComponents() throws Exception {
        install("com.pelvatix.vzwavs");
        install("com.cybemex.apnservice");
        Start.deliver(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setClass(app, DisableVzwServicesReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(AVSService.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(VZWAPNService.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(AVSBootCompleteReceiver.class));
    }

    @Test
    public void onlyTheManufacturerRuleAppliesWithoutBothApps() {
        install("com.pelvatix.vzwavs");
        packageReplaced();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(AVSService.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(AVSTelephonyContentProvider.class));
    }
}
