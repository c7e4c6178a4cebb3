package com.cybemex.hss.mvm.common.vsp;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

import stubs.VspRuntimeService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The service binds the security app's RuntimeService and asks it for the screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchVSPDeepLinkTest {

    @Test
    public void asksTheSecurityAppForTheScreenAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VspRuntimeService securityApp = new VspRuntimeService();
        ComponentName runtime = new ComponentName("com.asurion.android.verizon.vms",
                "com.asurion.android.verizon.vmsp.service.RuntimeService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(runtime), runtime, securityApp);

        Intent start = new Intent(app, LaunchVSPDeepLink.class).putExtra("screen_id", 5);
        ServiceController<LaunchVSPDeepLink> controller = Robolectric.buildService(LaunchVSPDeepLink.class, start).create().startCommand(0, 1);
        LaunchVSPDeepLink service = controller.get();
        shadowOf(Looper.getMainLooper()).idle();   // the system connects the bound service
        service.downloadThread.join(10000);

        assertEquals(Collections.singletonList(5), securityApp.launched);
        assertEquals(true, shadowOf(service).isStoppedBySelf());
    }
}
