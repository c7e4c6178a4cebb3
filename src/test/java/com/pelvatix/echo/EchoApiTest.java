package com.pelvatix.echo;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pelvatix.echo.api.EchoAPI;
import com.pelvatix.echo.api.SettingsAPI;
import com.pelvatix.echo.extended.ExtendedEchoAPI;
import com.pelvatix.echo.extended.model.JsonConfig;
import com.pelvatix.echo.receiver.CallDropReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ApiConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** What an outside app sets through EchoLib's control API and reads back. */
@RunWith(RobolectricTestRunner.class)
public class EchoApiTest {
    final Application app = RuntimeEnvironment.getApplication();
    final EchoAPI api = EchoAPI.INSTANCE;

    @Test
    public void outsideAppConfiguresEchoLib() {
        api.setMdn(app, "5551234567");
        assertTrue(api.setImei(app, "356938035643809"));
        assertTrue(api.setEnvironment(app, "DEV"));
        api.setLogLevel(Log.WARN);
        ExtendedEchoAPI.INSTANCE.setExtendedEnvironment(app, new JsonConfig("http://127.0.0.1:1", "u", "p"));

        assertEquals("5551234567", api.getMdn(app));
        assertEquals("356938035643809", api.getImei(app));
        assertEquals(Log.WARN, api.getLogLevel());
        // the extended config takes over the server the reports go to
        assertEquals("EXTENDED", api.getEnvironment(app));
        assertEquals("http://127.0.0.1:1", new ApiConfig(app).getConfig().getHost());
        // settings not yet set read their defaults
        assertEquals(10, SettingsAPI.INSTANCE.getRatChangesPeriod(app));
        assertEquals(3, SettingsAPI.INSTANCE.getMaxRatChangesAmount(app));
    }

    @Test
    public void invalidValuesAreRefusedAndNullClears() {
        api.setImei(app, "356938035643809");
        assertFalse(api.setImei(app, ""));
        assertEquals("356938035643809", api.getImei(app));
        assertTrue(api.setImei(app, null));
        assertNull(api.getImei(app));
        api.setMdn(app, "5551234567");
        api.setMdn(app, null);
        assertNull(api.getMdn(app));

        assertTrue(api.setEnvironment(app, "PROD"));
        assertFalse(api.setEnvironment(app, "EXTENDED"));
        assertFalse(api.setEnvironment(app, "dev"));
        assertEquals("PROD", api.getEnvironment(app));
    }

    @Test
    public void disableTurnsTheReceiversOff() {
        ComponentName receiver = new ComponentName(app, CallDropReceiver.class);
        api.disable(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(receiver));
        api.enable(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(receiver));
    }
}
