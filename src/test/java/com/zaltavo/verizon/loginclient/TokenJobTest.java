/*
 * Runs the login client's token work the way the job scheduler would, against a local SPC server
 * and a shadowed SIM. setUp resets the database and crypto singletons, installs the keystore
 * provider and gives the telephony shadow a ready SIM whose ICC authentication answer comes from
 * the server. runJob builds a JobParameters for a JobInfo and starts ScheduledJobService with it.
 * awaitNotified then advances the device clock until the entry point's content URI is notified.
 * One test schedules the job through PermissionsActivity and checks the encrypted token and its
 * renewal job; the other feeds a wrong authentication answer and checks that no token is stored.
 */
package com.zaltavo.verizon.loginclient;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.Uri;
import android.os.PersistableBundle;
import android.telephony.TelephonyManager;

import com.zaltavo.verizon.loginclient.ui.activities.PermissionsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.List;

import stubs.AndroidKeyStoreProvider;
import stubs.SpcServer;
import unnamed.AccountDatabase;
import unnamed.AccountTokenStore;
import unnamed.Config;
import unnamed.CryptoStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login client's getToken task and token renewal, run by its job service as the job scheduler runs them. */
@RunWith(RobolectricTestRunner.class)
public class TokenJobTest {
    /**
     * The serial number set on the SIM shadow; the token store and the account table are looked up
     * by it.
     */
    static final String ICCID = "89148000000000000001";

    Application app = RuntimeEnvironment.getApplication();
    SpcServer spc;

    @Before
    public void simAndServer() throws Exception {
        // These statics outlive a test, so clearing them makes the code under test build fresh
        // instances.
        Config.spcEnvironment = null;
        AccountDatabase.instance = null;
        CryptoStore.instance = null;
        // Installed before anything reaches CryptoStore, since the token is kept under an
        // AndroidKeyStore key.
        AndroidKeyStoreProvider.install();
        spc = new SpcServer();
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setSimState(0, TelephonyManager.SIM_STATE_READY);
        telephony.setSubscriberId("311480123456789");
        telephony.setLine1Number("5551234567");
        telephony.setImei(0, "352099001761481");
        telephony.setSimSerialNumber(ICCID);
        // The server supplies the answer the SIM gives to its authentication challenge, so the
        // challenge passes unless a test overrides it.
        telephony.setIccAuthentication(spc.simAkaAnswer());
        telephony.setHasCarrierPrivileges(true);
        Config.setSpcEnvironment(app, spc.url());
    }

    @After
    public void stop() {
        spc.close();
    }

    JobScheduler scheduler() {
        return app.getSystemService(JobScheduler.class);
    }

    /** The system runs a pending job: it builds the JobService and starts the job with its parameters. */
    void runJob(JobInfo job) throws Exception {
        // The constructor with the most parameters is chosen, and its arguments are then filled by
        // type.
        Constructor<?> widest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || c.getParameterCount() > widest.getParameterCount()) {
                widest = c;
            }
        }
        Object[] args = new Object[widest.getParameterCount()];
        Class<?>[] types = widest.getParameterTypes();
        boolean idSet = false;
        // The first int gets the job id and any later int gets 0. Booleans are false, a
        // PersistableBundle gets the job's extras, and any other type stays null. For (int,
        // PersistableBundle, boolean, int) this gives (id, extras, false, 0).
        for (int i = 0; i < args.length; i++) {
            if (types[i] == int.class) {
                args[i] = idSet ? 0 : job.getId();
                idSet = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == PersistableBundle.class) {
                args[i] = job.getExtras();
            }
        }
        // Declared constructors need not be public, so access is opened before newInstance.
        widest.setAccessible(true);
        // Taking the job off the pending list means later reads of getAllPendingJobs see only what
        // the run itself scheduled, such as the renewal job.
        scheduler().cancel(job.getId());
        // The service goes through create as Robolectric builds it, then gets onStartJob directly;
        // callers then wait for the outcome with awaitNotified.
        Robolectric.buildService(ScheduledJobService.class).create().get().onStartJob((JobParameters) widest.newInstance(args));
    }

    /** Waits while the device's clock goes on (the task waits before it notifies its callers). */
    void awaitNotified(Uri uri) throws Exception {
        // Up to 40 rounds, each sleeping 250 ms of real time and moving the device clock 500 ms.
        // That allows about 10 s real and 20 s device time before failing.
        for (int i = 0; i < 40; i++) {
            // Reads every URI the shadow content resolver has been notified of so far, not only
            // new ones.
            List<Uri> notified = shadowOf(app.getContentResolver()).getNotifiedUris().stream().map(n -> n.uri).collect(java.util.stream.Collectors.toList());
            if (notified.contains(uri)) {
                return;
            }
            Thread.sleep(250);
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        }
        throw new AssertionError("not notified: " + uri);
    }

    @Test
    public void permittedGetTokenRequestLogsTheSimInAndNotifiesItsCallers() throws Exception {
        Intent request = new Intent(app, PermissionsActivity.class)
                .putExtra("operation", "getToken")
                .putExtra("entryPoint", "GET_TOKEN")
                .putExtra("simTarget", 0)
                .putExtra("UIOPERATION", 1);
        unnamed.TrackingSignatures.getInstance().attachTrackingSignature(app, request);
        // setup runs the activity through its lifecycle. The permitted request leaves a pending
        // job, and the first pending job is taken as the getToken job.
        Robolectric.buildActivity(PermissionsActivity.class, request).setup();
        JobInfo job = scheduler().getAllPendingJobs().get(0);
        runJob(job);

        awaitNotified(Uri.parse("content://com.pelvatix.loginclient/token/GET_TOKEN"));
        // Decrypting by ICCID must give a token the server issued, since spc.tokens is keyed by
        // the tokens it handed out.
        String token = AccountTokenStore.getInstance().getDecryptedToken(app, ICCID);
        assertNotNull(token);
        assertTrue(spc.tokens.containsKey(token));
        // the token is kept encrypted with the AndroidKeyStore key, next to its renewal job
        assertFalse(((java.util.HashMap<String, String>) AccountDatabase.getInstance(app).getRow(AccountDatabase.Table.Account, ICCID)).get("token").contains(token));
        boolean renewal = false;
        // With |= the flag stays true once any pending job carries refreshToken. Calling equals on
        // the literal also copes with a job that has no operation extra.
        for (JobInfo pending : scheduler().getAllPendingJobs()) {
            renewal |= "refreshToken".equals(pending.getExtras().getString("operation"));
        }
        assertTrue(renewal);
    }

    @Test
    public void aSimWithoutTokenThatFailsTheChallengeGetsNone() throws Exception {
        // Replaces the server's answer, so the SIM's challenge response no longer matches.
        shadowOf(app.getSystemService(TelephonyManager.class)).setIccAuthentication("AAAA");
        // The bundle is built directly, skipping the activity, and run as job 1 for
        // ScheduledJobService.
        PersistableBundle bundle = unnamed.TokenRequestTask.createBundle(Config.EntryPoint.GET_TOKEN, 0);
        runJob(new JobInfo.Builder(1, new android.content.ComponentName(app, ScheduledJobService.class)).setExtras(bundle).build());

        awaitNotified(Uri.parse("content://com.pelvatix.loginclient/token/GET_TOKEN"));
        assertNull(AccountTokenStore.getInstance().getDecryptedToken(app, ICCID));
        // ClientNotifier's static states map holds the result reported for the GET_TOKEN entry
        // point.
        assertEquals("error:6002", unnamed.ClientNotifier.states.get(Config.EntryPoint.GET_TOKEN));
    }
}
