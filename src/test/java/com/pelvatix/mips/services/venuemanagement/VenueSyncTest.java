package com.pelvatix.mips.services.venuemanagement;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.preference.PreferenceManager;
import androidx.work.WorkManager;

import com.pelvatix.mips.services.Start;
import com.pelvatix.mips.services.account.database.AccountValidationDataBase;
import com.pelvatix.mips.services.featurecheck.model.MVSFeatureCheckDataBase;
import com.pelvatix.mips.services.venuemanagement.model.VenueManagementContentProvider;
import com.pelvatix.mips.services.venuemanagement.model.VenueManagementDataBase;
import com.pelvatix.mips.services.venuemanagement.network.VenueManagementUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

import stubs.RecordServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The venue events for this phone are synced into eventDetail and VENUE_EVENTS_UPDATED is sent. */
@RunWith(RobolectricTestRunner.class)
public class VenueSyncTest {
    static final String EVENTS = "{\"frequency\":3,\"profileVersion\":7,\"eventsInfo\":["
            + "{\"eventId\":\"101\",\"eventName\":\"Final\",\"startDateTime\":\"2026-12-20T18:00:00Z\","
            + "\"endDateTime\":\"2026-12-20T22:00:00Z\",\"eventActions\":[\"boost\",\"notify\"],\"eventLastUpdated\":\"1797000000000\","
            + "\"venueInfo\":{\"venue\":\"Stadium\",\"venueLatitude\":\"40.81\",\"venueLongitude\":\"-74.07\",\"venueRadius\":\"800\"},"
            + "\"deviceInfo\":[{\"oem\":\"acme\",\"models\":[\"Phone-1\"]}]},"
            + "{\"eventId\":\"102\",\"eventName\":\"Other phones only\",\"startDateTime\":\"0\",\"endDateTime\":\"0\","
            + "\"venueInfo\":{\"venue\":\"Arena\",\"venueLatitude\":\"1\",\"venueLongitude\":\"2\",\"venueRadius\":\"3\"},"
            + "\"deviceInfo\":[{\"oem\":\"other\"}]}]}";
    Application app;
    RecordServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Start.runWorkAtOnce(app);
        VenueManagementDataBase.setInstance(null);
        AccountValidationDataBase.setInstance(null);
        MVSFeatureCheckDataBase.Companion.reset();
        Robolectric.setupContentProvider(VenueManagementContentProvider.class, "com.pelvatix.mips.services.venuemanagement");
        server = new RecordServer();
        VenueManagementUtility.serverUrl = server.url("venue/events");
        server.store("venue/events", EVENTS);
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Phone-1");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("311480");
    }

    @After
    public void tearDown() {
        server.close();
        Start.stopWork();
    }

    void plugIn() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        if (!WorkManager.getInstance(app).getWorkInfosForUniqueWork("VenueManagementWorkManager").get().isEmpty()) {
            Start.awaitWork(app, "VenueManagementWorkManager");
        }
    }

    /** The device is a concession device, as the feature check stores it. */
    void concessionDevice() {
        MVSFeatureCheckDataBase.Companion.getInstance(app).getFeatureDao().setFeatureValue("Concession_Device", 1);
    }

    Cursor query(String path) {
        return app.getContentResolver().query(Uri.parse("content://com.pelvatix.mips.services.venuemanagement/" + path), null, null, null, null);
    }

    boolean eventsUpdatedSent() {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.pelvatix.mips.services.VENUE_EVENTS_UPDATED".equals(sent.getAction())) {
                assertEquals(app.getPackageName(), sent.getPackage());
                return true;
            }
        }
        return false;
    }

    @Test
    public void plugInSyncsTheEventsForThisPhone() throws Exception {
        concessionDevice();
        plugIn();
        assertEquals("/venue/events?make=Acme&model=Phone-1", server.last().path);
        assertTrue(eventsUpdatedSent());
        try (Cursor all = query("eventdetail")) {
            assertEquals(1, all.getCount());
        }
        try (Cursor stadium = query("eventdetail/venue/Stadium")) {
            assertTrue(stadium.moveToFirst());
            assertEquals(101, stadium.getLong(stadium.getColumnIndexOrThrow("eventId")));
            assertEquals(1797789600000L, stadium.getLong(stadium.getColumnIndexOrThrow("eventStartTime")));
            assertEquals(800, stadium.getInt(stadium.getColumnIndexOrThrow("eventRadius")));
            assertEquals("boost,notify", stadium.getString(stadium.getColumnIndexOrThrow("eventActions")));
        }
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("venue_sync_interval_days", 0));
    }

    @Test
    public void noSyncWithoutConcessionOrWithinTheInterval() throws Exception {
        plugIn();
        assertTrue(server.requests.isEmpty());

        concessionDevice();
        plugIn();
        plugIn();   // synced today: the interval of 3 days has not passed
        assertEquals(1, server.requests.size());
    }

    @Test
    public void failedAlarmSyncsAreRetriedThreeTimes() throws Exception {
        server.status("venue/events", 500);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("venue_sync_enabled", true).commit();
        Intent retry = new Intent(VenueManagementUtility.RETRY_ACTION).setClassName(app,
                "com.pelvatix.mips.services.venuemanagement.receiver.VenueManagementRetryReceiver");
        for (int i = 1; i <= 4; i++) {
            app.sendBroadcast(retry);
            shadowOf(Looper.getMainLooper()).idle();
            Start.awaitWork(app, "VenueManagementWorkManager");
        }
        assertEquals(4, server.requests.size());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("venue_alarm_retry_count", -1));
        List<?> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertTrue(alarms.isEmpty());
        assertNotNull(server.last());
    }
}
