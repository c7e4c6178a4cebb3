/*
 * Checks how the login client schedules its work through the platform JobScheduler. It covers a
 * plan-check retry after a temporary failure, a token renewal job, the next-run-time rule of a
 * refresh alarm, and the rescheduling of a plan job around its stored time. The first two tests
 * reuse FiveGExperienceJobTest and TokenJobTest as fixtures: they call their setup methods
 * directly and stop them in finally, whatever the outcome. Jobs get scheduled from another thread,
 * so awaitJob polls the scheduler instead of reading it once. The last two tests call the
 * scheduling classes directly, with no server.
 */
package com.zaltavo.verizon.loginclient;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.net.Uri;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import unnamed.AlarmType;
import unnamed.AccountTokenStore;
import unnamed.Config;
import unnamed.FiveGExperiencePlanManager;
import unnamed.PlanSyncJob;
import unnamed.RefreshAlarm;
import unnamed.RefreshJob;
import unnamed.TokenRequestTask;
import unnamed.TrustedTimeClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The login client's alarms: the 5G plan Refresh / ErrorRetry jobs (JobScheduling) and the token refresh alarms (JobSchedulerAlarm). */
@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulingTest {
    /**
     * Milliseconds in a day: 24 * 3,600,000 = 86,400,000. The long literal keeps the product in
     * long arithmetic.
     */
    static final long DAY = 24 * 3600000L;

    Application app = RuntimeEnvironment.getApplication();

    JobScheduler scheduler() {
        return app.getSystemService(JobScheduler.class);
    }

    /** The pending job once the job thread scheduled it with the given flag. */
    JobInfo awaitJob(int id, String flag) throws Exception {
        // Polls up to 40 times, 250 ms apart, for about 10 seconds. A job under the id whose flag
        // is missing or false keeps it waiting, which lets a caller wait for one job to replace
        // another under the same id.
        for (int i = 0; i < 40; i++) {
            JobInfo job = scheduler().getPendingJob(id);
            if (job != null && job.getExtras().getBoolean(flag)) {
                return job;
            }
            Thread.sleep(250);
        }
        throw new AssertionError("no job " + id + " with " + flag);
    }

    @Test
    public void aTemporaryPlanCheckErrorSetsARetryJobWhoseRunChecksThePlanAgain() throws Exception {
        // The other test class serves as a fixture; its @Before method is called by hand because
        // JUnit runs it only for that class's own tests.
        FiveGExperienceJobTest five = new FiveGExperienceJobTest();
        five.carrierSimWithItsPlanRights();
        try {
            five.spc.entitlements.put("5g-service", 6100);
            five.spc.entitlementFields.put("5g-service", new JSONObject().put("5g-property", new JSONArray().put(new JSONObject().put("5g-experience", true))));
            five.ask("{\"version\":1,\"operation\":\"5GExpSetEnabled\",\"global-enable\":false}");
            five.ask("{\"version\":1,\"operation\":\"5GExpSetEnabled\",\"global-enable\":true}");
            // Takes the first pending job as the plan check that the enabling request scheduled.
            JobInfo check = scheduler().getAllPendingJobs().get(0);
            // the SPC logs in as usual but answers the entitlement query "temporary failure"
            five.spc.batchStatus = 6005;
            five.jobs.runJob(check);

            // the SPC's temporary failure: a retry of this subscription's check in 5 minutes
            int jobId = new PlanSyncJob(app, PlanSyncJob.Type.ErrorRetry, FiveGExperienceJobTest.SUB).getJobId();
            JobInfo retry = awaitJob(jobId, "isRetry");
            // 300000 ms is the 5 minutes stated in the comment above.
            assertEquals(300000L, retry.getMinLatencyMillis());
            assertEquals("check5GExpPlan", retry.getExtras().getString("operation"));
            assertEquals("ALARM_5G_REFRESH", retry.getExtras().getString("entryPoint"));
            assertEquals(FiveGExperienceJobTest.SUB, retry.getExtras().getInt("simTarget"));
            FiveGExperiencePlanManager.PlanStateRecord failed = FiveGExperiencePlanManager.getInstance().getStateRecord(app, FiveGExperienceJobTest.SUB, false);
            // After one failed check, the retry count is 1 and the entitlement is marked invalid.
            assertEquals(1, failed.retryCount);
            assertFalse(failed.entitlementValid);

            // the retry runs when the SPC answers again: the plan is set and its weekly refresh job replaces the retry
            five.spc.batchStatus = null;
            five.jobs.runJob(retry);
            // Uses the same job id as the retry; awaitJob waits until the job pending under that
            // id carries isRefresh, meaning the refresh has replaced the retry.
            JobInfo refresh = awaitJob(jobId, "isRefresh");
            // 7 * DAY = 604,800,000 ms, one week.
            assertEquals(7 * DAY, refresh.getMinLatencyMillis());
            assertTrue(five.planChange().getBooleanExtra("com.pelvatix.mips.fivegexp.extra.Enabled", false));
            FiveGExperiencePlanManager.PlanStateRecord state = FiveGExperiencePlanManager.getInstance().getStateRecord(app, FiveGExperienceJobTest.SUB, false);
            assertTrue(state.unlimitedPlanActive);
            assertTrue(state.entitlementValid);
        } finally {
            five.stop();
        }
    }

    @Test
    public void aStoredTokenGetsARenewalJobWhoseRunRenewsIt() throws Exception {
        // Clears the static notification times first so that entries from an earlier test do not
        // carry over.
        TokenRequestTask.lastNotifiedTimes.clear();
        TokenJobTest tokens = new TokenJobTest();
        tokens.simAndServer();
        try {
            // Builds a GET_TOKEN job by hand with job id 1 and runs it through the token test's
            // helper, so that a token is stored before the renewal is checked.
            tokens.runJob(new JobInfo.Builder(1, new android.content.ComponentName(app, ScheduledJobService.class))
                    .setExtras(TokenRequestTask.createBundle(Config.EntryPoint.GET_TOKEN, 0)).build());
            tokens.awaitNotified(Uri.parse("content://com.pelvatix.loginclient/token/GET_TOKEN"));
            assertNotNull(AccountTokenStore.getInstance().getDecryptedToken(app, TokenJobTest.ICCID));

            // the token's renewal: one job for the stored tokens, a day on
            RefreshJob renewal = new RefreshJob(app, TokenJobTest.ICCID);
            JobInfo job = scheduler().getPendingJob(AlarmType.TokenRenew.nextJobId());
            assertEquals(RefreshJob.OPERATION, job.getExtras().getString("operation"));
            assertEquals(DAY, job.getMinLatencyMillis());
            // The stored due time before the renewal runs; the loop below waits for it to change.
            long due = renewal.getStoredTime(renewal.getKey());
            assertTrue(new RefreshAlarm(app).isScheduled());

            // Moves the clock one hour ahead, so a renewal stored a day after this run lies at
            // least 3,600,000 ms past the old due time, as checked below.
            ShadowSystemClock.advanceBy(Duration.ofHours(1));
            int asked = tokens.spc.requests;
            tokens.runJob(job);
            // Waits up to 40 × 250 ms for the stored time to change; if it never changes, the
            // assertions below fail.
            for (int i = 0; i < 40 && renewal.getStoredTime(renewal.getKey()) == due; i++) {
                Thread.sleep(250);
            }
            // the SPC confirmed the stored token, and its next renewal is a day after this one
            assertTrue(tokens.spc.requests > asked);
            assertTrue(renewal.getStoredTime(renewal.getKey()) >= due + 3600000L);
            assertTrue(tokens.spc.tokens.containsKey(AccountTokenStore.getInstance().getDecryptedToken(app, TokenJobTest.ICCID)));
        } finally {
            tokens.stop();
        }
    }

    @Test
    public void anAlarmKeepsAStoredTimeWithinOneIntervalAndMovesOthersWithJitter() {
        RefreshAlarm alarm = new RefreshAlarm(app);
        // A fixed now keeps the arithmetic exact: jitter = 3,600,000 / 30 = 120,000 ms, which is
        // two minutes.
        long now = 1_000_000_000L;
        long jitter = 3600000L / 30;

        // passed: in two minutes plus jitter, saved while trusted time is persistent
        long next = alarm.computeNextRunTime("a", now - 5, now, true);
        // With a jitter of 120,000 ms, the result lies in [now + 120,000, now + 240,000).
        assertTrue(next >= now + 120000L && next < now + 120000L + jitter);
        assertEquals(next, alarm.getStoredTime("a"));
        // within one interval: kept as it is, nothing saved
        assertEquals(now + DAY / 2, alarm.computeNextRunTime("b", now + DAY / 2, now, true));
        assertEquals(-1L, alarm.getStoredTime("b"));
        // more than one interval ahead: one interval plus jitter, not saved while trusted time is not persistent
        next = alarm.computeNextRunTime("c", now + 3 * DAY, now, false);
        // 3 * DAY ahead is more than one interval, so the result falls in [now + DAY, now + DAY +
        // 120,000).
        assertTrue(next >= now + DAY && next < now + DAY + jitter);
        assertEquals(-1L, alarm.getStoredTime("c"));
    }

    @Test
    public void aPlanJobRescheduledAfterItsStoredTimeRunsAtOnce() {
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        TrustedTimeClient.getInstance(app).selectProvider(app);
        // Reads now once, from TrustedTimeClient after a provider has been selected; every time
        // below is set relative to it.
        long now = TrustedTimeClient.getInstance(app).now();
        int sub = 3;
        FiveGExperiencePlanManager plans = FiveGExperiencePlanManager.getInstance();
        PlanSyncJob retry = new PlanSyncJob(app, PlanSyncJob.Type.ErrorRetry, sub);
        // With no state record saved for sub 3, the retry is not pending and reschedule returns
        // false.
        assertFalse(retry.isPending());
        assertFalse(retry.reschedule());

        FiveGExperiencePlanManager.PlanStateRecord state = new FiveGExperiencePlanManager.PlanStateRecord();
        plans.saveStateRecord(app, sub, state);
        // A fallback start 4000 ms in the past makes the retry pending. After clearPending, the
        // scheduler holds a job for it with zero minimum latency, so it can run at once.
        plans.recordFallbackPlanStart(app, sub, now - 4000);
        assertTrue(retry.isPending());
        retry.clearPending();
        assertEquals(0L, scheduler().getPendingJob(retry.getJobId()).getMinLatencyMillis());

        // A start 3000 ms ahead makes reschedule return true, with the job's latency equal to the
        // 3000 ms that remain.
        plans.recordFallbackPlanStart(app, sub, now + 3000);
        assertTrue(retry.reschedule());
        assertEquals(3000L, scheduler().getPendingJob(retry.getJobId()).getMinLatencyMillis());
        // After cancel, the scheduler has no job under that id.
        retry.cancel();
        assertNull(scheduler().getPendingJob(retry.getJobId()));
    }
}
