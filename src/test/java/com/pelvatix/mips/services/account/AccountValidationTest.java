package com.pelvatix.mips.services.account;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.preference.PreferenceManager;

import com.pelvatix.mips.services.Start;
import com.pelvatix.mips.services.account.database.AccountDatabase;
import com.pelvatix.mips.services.account.database.AccountValidationDataBase;
import com.pelvatix.mips.services.account.database.AccountValidationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.RecordServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The concession line is validated with the account server and its answer served by the provider. */
@RunWith(RobolectricTestRunner.class)
public class AccountValidationTest {
    static final Uri ACCOUNTS = Uri.parse("content://com.pelvatix.mips.services.account/account");
    Application app;
    RecordServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Start.runWorkAtOnce(app);
        AccountValidationDataBase.setInstance(null);
        Robolectric.setupContentProvider(AccountValidationProvider.class, "com.pelvatix.mips.services.account");
        server = new RecordServer();
        AccountDatabase.serverUrl = server.url("account/validate");
        server.store("account/validate", "{\"svcBdy\":{\"concessionLine\":\"true\",\"accountType\":\"employee\"}}");
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("5551234567");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("311480");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("311480000000001");
    }

    @After
    public void tearDown() {
        server.close();
        Start.stopWork();
    }

    void broadcast(Intent intent) throws Exception {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Start.awaitWork(app, "AccountValidationWorker");
    }

    String value(String name) {
        try (Cursor cursor = app.getContentResolver().query(Uri.withAppendedPath(ACCOUNTS, name), null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("value")) : null;
        }
    }

    int retryCount() {
        return PreferenceManager.getDefaultSharedPreferences(app).getInt("mvs_concession_alarm_retry_count", 0);
    }

    @Test
    public void bootValidatesTheLineAndTheProviderAnswers() throws Exception {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("POST", server.last().method);
        assertTrue(server.last().body, server.last().body.contains("\"svcBdy\":{\"svcReq\":{\"mdn\":"));
        assertTrue(server.last().body.contains("\"clientId\":\"SUW\""));
        assertEquals("true", value("concessionLine"));
        try (Cursor all = app.getContentResolver().query(ACCOUNTS, null, null, null, null)) {
            assertEquals(2, all.getCount());
        }
        assertEquals(2, app.getContentResolver().delete(ACCOUNTS, null, null));
        assertNull(value("concessionLine"));
    }

    @Test
    public void failedAlarmRetriesAreCountedThenStopped() throws Exception {
        server.status("account/validate", 500);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        for (int i = 1; i <= 3; i++) {
            broadcast(new Intent("com.pelvatix.mips.services.CONCESSION_CHECK_SERVER_RETRY")
                    .setClassName(app, "com.pelvatix.mips.services.account.receiver.ConcessionLineRetryReceiver"));
            assertEquals(i, retryCount());
            assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        }
        broadcast(new Intent("com.pelvatix.mips.services.CONCESSION_CHECK_SERVER_RETRY")
                .setClassName(app, "com.pelvatix.mips.services.account.receiver.ConcessionLineRetryReceiver"));
        assertEquals(0, retryCount());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertNull(value("concessionLine"));
    }

    @Test
    public void aNewSimClearsTheStoredAccount() throws Exception {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent simLoaded = new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED");
        broadcast(simLoaded);
        assertEquals("true", value("concessionLine"));   // same SIM: kept

        // the old SIM is taken out (no IMSI), then the new one loads
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(null);
        broadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "ABSENT"));
        server.store("account/validate", "{\"svcBdy\":{\"concessionLine\":\"false\"}}");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("311480000000002");
        broadcast(simLoaded);
        assertEquals("false", value("concessionLine"));
        assertNull(value("accountType"));
    }
}
