package com.pelvatix.mips.services.forcedenable;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.pelvatix.mips.services.Start;
import com.pelvatix.mips.services.forcedenable.model.MVSForceEnableDataBase;
import com.pelvatix.mips.services.forcedenable.model.MVSForceEnabledContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 30 s after boot the support-diagnostics feature is force-enabled and served by the provider. */
@RunWith(RobolectricTestRunner.class)
public class ForceEnableTest {
    static final String AUTHORITY = "content://com.pelvatix.mips.services.forcedenable/";
    static final ComponentName DIAGNOSTICS = new ComponentName("com.pelvatix.mips.services",
            "com.cybemex.hss.myverizon.rdd.receiver.RDDRegistrationReceiver");
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Start.runWorkAtOnce(app);
        awaitDefaultData(); // a populate queued by an earlier test would store a database of that test's app
        MVSForceEnableDataBase.setStoredInstance(null);
        Robolectric.setupContentProvider(MVSForceEnabledContentProvider.class, "com.pelvatix.mips.services.forcedenable");
        // the database exists with its default data before the boot, so its populate does not race the worker
        MVSForceEnableDataBase.COMPANION.getInstance(app).getOpenHelper().getWritableDatabase();
        awaitDefaultData();
    }

    /** Waits until the default-data populator's own thread has done what was queued. */
    static void awaitDefaultData() throws Exception {
        ((java.util.concurrent.ExecutorService) org.robolectric.util.ReflectionHelpers.getStaticField(
                unnamed.DefaultDataPopulator.class, "executor")).submit(() -> { }).get(10, java.util.concurrent.TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        Start.stopWork();
    }

    void broadcast(String action) throws Exception {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        Start.passInitialDelay(app, "ForceEnableSchedulerWorkManager");
        Start.awaitWork(app, "ForceEnableSchedulerWorkManager");
    }

    long lastUpdated() {
        try (Cursor cursor = app.getContentResolver().query(Uri.parse(AUTHORITY + "feature/featureName/MVD"), null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow("disable")));
            assertEquals("Diagnostics", cursor.getString(cursor.getColumnIndexOrThrow("groupName")));
            return cursor.getLong(cursor.getColumnIndexOrThrow("lastUpdated"));
        }
    }

    @Test
    public void bootForceEnablesSupportDiagnostics() throws Exception {
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(DIAGNOSTICS));
        long first = lastUpdated();
        assertTrue(first > 0);

        // Already enabled: an upgrade leaves the feature as it is.
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertEquals(first, lastUpdated());
        try (Cursor all = app.getContentResolver().query(Uri.parse(AUTHORITY + "group/groupID/1"), null, null, null, null)) {
            assertEquals(1, all.getCount());
        }
        assertEquals(1, app.getContentResolver().delete(Uri.parse(AUTHORITY + "group/groupID/1"), null, null));
        try (Cursor all = app.getContentResolver().query(Uri.parse(AUTHORITY + "feature"), null, null, null, null)) {
            assertEquals(0, all.getCount());
        }
    }
}
