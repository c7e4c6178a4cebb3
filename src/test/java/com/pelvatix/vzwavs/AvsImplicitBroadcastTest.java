package com.pelvatix.vzwavs;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.pelvatix.mips.services.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Implicit system broadcasts are sent on, under the app's own action, to the trusted apps. */
@RunWith(RobolectricTestRunner.class)
public class AvsImplicitBroadcastTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Start.createProviders(app);
        Start.runWorkAtOnce(app);
        install("com.asurion.android.verizon.vms", 50000065);
        install("com.securityandprivacy.android.verizon.vms", 50000064);
        install("com.cybemex.hss.myverizon", 1);
    }

    @After
    public void tearDown() {
        Start.stopWork();
    }

    void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Delivers the broadcast to the forwarding receiver, then runs the service that it started, as the system would. */
    List<Intent> forward(Intent broadcast) throws Exception {
        Start.deliver(app, broadcast.setClassName(app, "com.pelvatix.vzwavs.receiver.AVSImplicitBroadcastReceiver"));
        Intent started = null;
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (AVSImplicitBroadcastService.class.getName().equals(i.getComponent().getClassName())) {
                started = i;
            }
        }
        shadowOf(app).clearStartedServices();
        AVSImplicitBroadcastService service = Robolectric.buildService(AVSImplicitBroadcastService.class, started)
                .create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        shadowOf(app).clearBroadcastIntents();
        return sent;
    }

    @Test
    public void aPackageAddedGoesToTheTrustedAppsUnderTheAppsOwnAction() throws Exception {
        List<Intent> sent = forward(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"))
                .putExtra(Intent.EXTRA_REPLACING, true));

        assertEquals(2, sent.size());
        assertEquals("com.asurion.android.verizon.vms", sent.get(0).getPackage());
        assertEquals("com.cybemex.hss.myverizon", sent.get(1).getPackage());
        Intent out = sent.get(0);
        assertEquals("com.pelvatix.intent.action.PACKAGE_ADDED", out.getAction());
        assertEquals("com.example.game", out.getStringExtra("BASE_INTENT_PKG"));
        assertTrue(out.getBooleanExtra(Intent.EXTRA_REPLACING, false));
        assertEquals(Intent.ACTION_PACKAGE_ADDED, ((Intent) out.getParcelableExtra("intent")).getAction());
    }

    @Test
    public void aConnectivityChangeSkipsMyVerizon() throws Exception {
        List<Intent> sent = forward(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals(1, sent.size());
        assertEquals("com.asurion.android.verizon.vms", sent.get(0).getPackage());
        assertEquals("com.pelvatix.net.CONNECTIVITY_CHANGE", sent.get(0).getAction());
    }
}
