/*
 * Sends 5GExpSetEnabled and 5GExpGetEnabled requests to the login engine through its service
 * interface, runs the plan check job they schedule, and polls for the stored plan state and the
 * plan change broadcast. Setup builds a TokenJobTest with its SIM and stub server. It then adds
 * one active subscription, a SIM operator, a 5G system feature and this app's package for its own
 * uid, and clears two static fields so that neither keeps a value from an earlier test.
 * AlarmSchedulingTest also creates this class and calls its setup, ask, planChange and stop
 * directly. The last test calls FiveGExperienceTask.resolveAction on its own to check which SIM
 * states it acts on.
 */
package com.zaltavo.verizon.loginclient;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Process;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.pelvatix.loginenginesvc.ILoginEngineService;
import com.pelvatix.loginenginesvc.IResponseCallback;
import com.pelvatix.loginenginesvc.LoginEngineService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.SpcServer;
import unnamed.Config;
import unnamed.FiveGExperiencePlanManager;
import unnamed.FiveGExperienceTask;
import unnamed.TaskPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 5GExpSetEnabled asked of the login engine schedules the plan check that the login client's job service runs. */
@RunWith(RobolectricTestRunner.class)
public class FiveGExperienceJobTest {
    /**
     * The subscription id used for the active subscription, its telephony manager and every plan
     * state lookup; AlarmSchedulingTest uses it too.
     */
    static final int SUB = 1;

    Application app = RuntimeEnvironment.getApplication();
    TokenJobTest jobs;
    SpcServer spc;
    /**
     * Engine responses arrive here from whichever thread calls onResponse; ask takes one response
     * per request.
     */
    final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();

    @Before
    public void carrierSimWithItsPlanRights() throws Exception {
        jobs = new TokenJobTest();
        // Reuses the token test's SIM and SPC stub, and keeps its spc so tests can set
        // entitlements on it.
        jobs.simAndServer();
        spc = jobs.spc;
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setSimOperator("311480");
        // The same telephony manager answers for subscription SUB, so per-subscription lookups see
        // the operator set above.
        telephony.setTelephonyManagerForSubscriptionId(SUB, app.getSystemService(TelephonyManager.class));
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(SUB).setSimSlotIndex(0)
                        .setIccId(TokenJobTest.ICCID).buildSubscriptionInfo());
        shadowOf(app.getPackageManager()).setSystemFeature("com.pelvatix.hardware.telephony.5g", true);
        // Maps this process's uid to the app's own package, so a lookup of packages for the
        // calling uid finds it.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        Config.fiveGExperienceEnabled = null;
        FiveGExperiencePlanManager.instance = null;
    }

    @After
    public void stop() {
        jobs.stop();
    }

    JSONObject ask(String json) throws Exception {
        // Creates a new service for each request and wraps the binder from its onBind as the
        // interface, so the call runs in process.
        ILoginEngineService engine = ILoginEngineService.Stub.asInterface(
                Robolectric.buildService(LoginEngineService.class).create().get().onBind(new Intent()));
        engine.request(json, new IResponseCallback.Stub() {
            @Override
            public void onResponse(String response) {
                answers.add(response);
            }
        });
        // Waits up to 10 seconds for the answer. If none arrives, poll returns null and parsing
        // fails, so a missing answer fails the test instead of hanging it.
        return new JSONObject(answers.poll(10, TimeUnit.SECONDS));
    }

    /** The plan state of the subscription once the job stored it (the job runs on its own thread). */
    FiveGExperiencePlanManager.PlanStateRecord planState() throws Exception {
        for (int i = 0; i < 40; i++) {
            FiveGExperiencePlanManager.PlanStateRecord state = FiveGExperiencePlanManager.getInstance().getStateRecord(app, SUB, false);
            // A record counts only once its lastCheckMillis is above zero; polling gives up after
            // about 10 seconds.
            if (state != null && state.lastCheckMillis > 0) {
                return state;
            }
            Thread.sleep(250);
        }
        throw new AssertionError("no plan state");
    }

    /** The plan change broadcast, sent once the job set the plans and their refresh job. */
    Intent planChange() throws Exception {
        for (int i = 0; i < 40; i++) {
            // Searches every broadcast sent so far, so a plan change sent before this call is also
            // found.
            java.util.Optional<Intent> change = shadowOf(app).getBroadcastIntents().stream()
                    .filter(b -> "com.pelvatix.mips.fivegexp.action.PLAN_CHANGE".equals(b.getAction())).findFirst();
            if (change.isPresent()) {
                return change.get();
            }
            Thread.sleep(250);
        }
        throw new AssertionError("no plan change");
    }

    @Test
    public void enablingChecksThePlanWithTheSpcAndSetsTheUnlimitedPlan() throws Exception {
        spc.entitlements.put("5g-service", 6100);
        spc.entitlementFields.put("5g-service", new JSONObject().put("5g-property", new JSONArray().put(new JSONObject().put("5g-experience", true))));
        // Each request must answer result-code 0; the check below then takes the first pending job
        // as the one they scheduled.
        assertEquals(0, ask("{\"version\":1,\"operation\":\"5GExpSetEnabled\",\"global-enable\":false}").getInt("result-code"));
        assertEquals(0, ask("{\"version\":1,\"operation\":\"5GExpSetEnabled\",\"global-enable\":true}").getInt("result-code"));

        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals("check5GExpPlan", job.getExtras().getString("operation"));
        jobs.runJob(job);
        FiveGExperiencePlanManager.PlanStateRecord state = planState();
        assertTrue(state.entitlementValid);
        assertTrue(state.unlimitedPlanActive);
        Intent change = planChange();
        assertTrue(change.getBooleanExtra("com.pelvatix.mips.fivegexp.extra.Enabled", false));
        assertTrue(ask("{\"version\":1,\"operation\":\"5GExpGetEnabled\"}").getBoolean("global-enable"));
    }

    @Test
    public void onlyANewSimStateIsCheckedAndOnlyWhileTheFeatureIsOn() {
        FiveGExperiencePlanManager.getInstance().setEnabledPreference(app, true);
        // With the preference on, only the LOADED and ABSENT states with false as the last
        // argument are processed on a worker thread; true, READY or a null state are ignored.
        assertEquals(TaskPolicy.Decision.ProcessOnWorkerThread, FiveGExperienceTask.resolveAction(app, "LOADED", false));
        assertEquals(TaskPolicy.Decision.ProcessOnWorkerThread, FiveGExperienceTask.resolveAction(app, "ABSENT", false));
        assertEquals(TaskPolicy.Decision.Ignore, FiveGExperienceTask.resolveAction(app, "LOADED", true));
        assertEquals(TaskPolicy.Decision.Ignore, FiveGExperienceTask.resolveAction(app, "READY", false));
        assertEquals(TaskPolicy.Decision.Ignore, FiveGExperienceTask.resolveAction(app, null, false));

        // Once the preference is off, even LOADED with false is ignored.
        FiveGExperiencePlanManager.getInstance().setEnabledPreference(app, false);
        assertEquals(TaskPolicy.Decision.Ignore, FiveGExperienceTask.resolveAction(app, "LOADED", false));
    }
}
