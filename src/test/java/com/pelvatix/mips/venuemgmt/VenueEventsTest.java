package com.pelvatix.mips.venuemgmt;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.os.SystemClock;

import com.google.android.gms.location.Geofence;
import com.pelvatix.mips.services.Start;
import com.pelvatix.mips.services.venuemanagement.model.VenueManagementDataBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Set;
import java.util.function.BooleanSupplier;

import unnamed.GeofenceManager;
import unnamed.TimeChangeTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** System and venue events schedule the venue jobs, which fence the venues of current events. */
@RunWith(RobolectricTestRunner.class)
public class VenueEventsTest {
    static final long HOUR = 3600_000L;
    Application app;
    JobScheduler scheduler;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Start.runWorkAtOnce(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        scheduler = app.getSystemService(JobScheduler.class);
        long now = System.currentTimeMillis();
        // the venue table, as the venue sync fills it
        VenueManagementDataBase db = VenueManagementDataBase.instanceHolder.getInstance(app);
        db.eventDao().insert(7, "match", now - HOUR, now + 2 * HOUR, "stadium", 40.0, -74.0, 300, "[]", now);
        db.eventDao().insert(8, "concert", now + 24 * HOUR, now + 27 * HOUR, "arena", 41.0, -73.0, 200, "[]", now);
        db.eventDao().insert(9, "past", now - 5 * HOUR, now - 3 * HOUR, "park", 42.0, -72.0, 100, "[]", now);
    }

    @After
    public void tearDown() {
        Start.stopWork();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The system runs a pending job: it builds the JobService and starts the job with its parameters. */
    void runJob(int jobId) throws Exception {
        JobInfo job = scheduler.getPendingJob(jobId);
        assertNotNull("job " + jobId + " pending", job);
        Constructor<?> widest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || c.getParameterCount() > widest.getParameterCount()) {
                widest = c;
            }
        }
        Object[] args = new Object[widest.getParameterCount()];
        Class<?>[] types = widest.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            if (types[i] == int.class) {
                args[i] = i == indexOf(types, int.class) ? jobId : 0;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == PersistableBundle.class) {
                args[i] = job.getExtras();
            }
        }
        widest.setAccessible(true);
        JobParameters params = (JobParameters) widest.newInstance(args);
        scheduler.cancel(jobId);
        Robolectric.buildService(VenueMgmtJobService.class).create().get().onStartJob(params);
    }

    static int indexOf(Class<?>[] types, Class<?> type) {
        for (int i = 0; i < types.length; i++) {
            if (types[i] == type) {
                return i;
            }
        }
        return -1;
    }

    boolean locationReceiverRegistered() {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof InProgressEventReceiver) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bootChecksTheEventStateAndFencesCurrentEvents() throws Exception {
        Start.deliver(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        await(() -> scheduler.getPendingJob(5902) != null && scheduler.getPendingJob(5903) != null);
        assertEquals("BootComplete", scheduler.getPendingJob(5902).getExtras().getString("triggerType"));
        assertTrue(locationReceiverRegistered());

        runJob(5902);
        await(() -> GeofenceManager.INSTANCE.registered(app).equals(Set.of("7")));
        // the next check is set for the next boundary (the concert's look-ahead or the match's end)
        await(() -> scheduler.getPendingJob(5902) != null);

        // location services switched: the registered receiver schedules the check again
        app.sendBroadcast(new Intent(LocationManager.MODE_CHANGED_ACTION));
        await(() -> scheduler.getPendingJob(5905) != null);
    }

    @Test
    public void venueUpdatesAndTimeChangesScheduleTheirJobs() throws Exception {
        Start.deliver(app, new Intent("com.pelvatix.mips.services.VENUE_EVENTS_UPDATED").setPackage(app.getPackageName()));
        await(() -> scheduler.getPendingJob(5901) != null);
        assertTrue(scheduler.getPendingJob(5901).getExtras().getBoolean("interactive"));

        Start.deliver(app, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        await(() -> scheduler.getPendingJob(5904) != null);
        assertTrue(app.getSharedPreferences("venue_mgmt", 0).contains(TimeChangeTracker.KEY_TIME_CHANGED_AT));

        // without location permission no venue is fenced
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        runJob(5901);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GeofenceManager.INSTANCE.registered(app).isEmpty());
    }

    @Test
    public void geofenceTransitionsAreKept() throws Exception {
        deliverGeofence(Geofence.GEOFENCE_TRANSITION_ENTER, "7");
        await(() -> GeofenceManager.INSTANCE.inside(app).equals(Set.of("7")));
        deliverGeofence(Geofence.GEOFENCE_TRANSITION_EXIT, "7");
        await(() -> GeofenceManager.INSTANCE.inside(app).isEmpty());
    }

    /** What Play services sends to the geofence PendingIntent. */
    void deliverGeofence(int transition, String id) {
        Geofence fence = new Geofence.Builder().setRequestId(id).setCircularRegion(40.0, -74.0, 300)
                .setExpirationDuration(HOUR).setTransitionTypes(transition).build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence).writeToParcel(parcel, 0);
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(parcel.marshall());
        parcel.recycle();
        Intent intent = new Intent(app, GeofenceReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list);
        new GeofenceReceiver().onReceive(app, intent);
    }
}
