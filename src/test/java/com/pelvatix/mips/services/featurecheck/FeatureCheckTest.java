package com.pelvatix.mips.services.featurecheck;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.preference.PreferenceManager;

import com.pelvatix.mips.services.Start;
import com.pelvatix.mips.services.featurecheck.model.MVSFeatureCheckContentProvider;
import com.pelvatix.mips.services.featurecheck.model.MVSFeatureCheckDataBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import stubs.RecordServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feature checks ask the feature-check server and the provider serves the values found. */
@RunWith(RobolectricTestRunner.class)
public class FeatureCheckTest {
    Application app;
    RecordServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Start.runWorkAtOnce(app);
        MVSFeatureCheckDataBase.Companion.reset();
        Robolectric.setupContentProvider(MVSFeatureCheckContentProvider.class, "com.pelvatix.mips.services.featurecheck");
        server = new RecordServer();
        FeatureCheckManager.serverUrl = server.url("featurecheck");
        server.store("featurecheck/fourg", "{\"value\":2}");
        server.store("featurecheck/dmat", "{\"value\":1}");
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Phone-5G");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimOperator("311480");
        shadowOf(tm).setNetworkOperator("311480");
        shadowOf(tm).setSubscriberId("311480000000001");
    }

    @After
    public void tearDown() {
        server.close();
        Start.stopWork();
    }

    void broadcast(Intent intent) throws Exception {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Start.awaitWork(app, "MVSFeatureCheckWorkManager");
    }

    /** What a client of the provider (unnamed.FeatureCheckManager) reads: content://…featurecheck/feature/<name>. */
    Integer feature(String name) {
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://com.pelvatix.mips.services.featurecheck/feature/" + name), null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow("value")) : null;
        }
    }

    @Test
    public void bootChecksTheDeviceAndTheProviderServesTheValue() throws Exception {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("/featurecheck/fourg?make=acme&model=Phone-5G", server.last().path);
        assertEquals(Integer.valueOf(2), feature("4G_Device"));
        assertFalse(retryAlarmSet());
    }

    boolean retryAlarmSet() {
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.operation != null
                    && FeatureCheckManager.RETRY_ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void concessionDeviceIsCheckedOnceByImsi() throws Exception {
        Intent check = new Intent("check").setClassName(app, MVSConcessionDeviceCheckReceiver.class.getName());
        broadcast(check);
        assertEquals("/featurecheck/dmat?imsi=311480000000001", server.last().path);
        assertEquals(Integer.valueOf(1), feature("Concession_Device"));

        app.sendBroadcast(check);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.requests.size());   // settled: no second request
    }

    @Test
    public void failedAlarmRunsRescheduleTheAlarmUntilTheLimit() throws Exception {
        server.status("featurecheck/fourg", 503);
        // a 4G check that an earlier run left requested
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("mvs_feature_fourg_check_request", true).commit();
        Intent retry = new Intent(FeatureCheckManager.RETRY_ACTION).setClassName(app, MVSFeatureCheckRetryReceiver.class.getName());
        for (int i = 1; i <= 3; i++) {
            broadcast(retry);
            assertEquals(i, PreferenceManager.getDefaultSharedPreferences(app).getInt("mvs_feature_alarm_retry_count", 0));
            assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        }
        broadcast(retry);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("mvs_feature_alarm_retry_count", 0));
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());

        server.status("featurecheck/fourg", 200);
        broadcast(retry);
        assertEquals(Integer.valueOf(2), feature("4G_Device"));
        assertEquals(5, server.requests.size());
    }
}
