package com.cybemex.hss.myverizon.rdd;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.cybemex.hss.myverizon.rdd.service.RDDReportService;
import com.pelvatix.mips.services.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.RddServer;
import stubs.StubTls;
import unnamed.PhoneConstants;
import unnamed.ReportHelper;
import unnamed.RddPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A status or error is reported to the report site of the wake-up message. */
@RunWith(RobolectricTestRunner.class)
public class RddReportTest {
    Application app;
    RddServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CarrierPhone.setUp(app);
        StubTls.trustOnDevice();
        server = new RddServer();
        PhoneConstants.reportUrlSiteE = server.url("/report");
        PhoneConstants.reportUrlSiteW = server.url("/report-w");
        PhoneConstants.apnBypassed = true;
    }

    @After
    public void tearDown() {
        server.close();
    }

    void handReport(String report, String site, String token) {
        // The job scheduler hands the queued work to the job service.
        Robolectric.buildService(RDDReportService.class).create().get().onHandleWork(new Intent()
                .putExtra("report", report).putExtra("site", site).putExtra("token", token));
    }

    @Test
    public void wakeUpSmsWhileRoamingIsReportedToTheSite() throws Exception {
        RddPreferences.setSite(app, "e");
        shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
        byte[] pdu = "//VZWRDD;{\"cmd\":\"wakeup\",\"longcode\":\"900080\",\"site\":\"e\",\"tok\":\"T9\",\"o\":\"i\"}".getBytes();
        Start.deliver(app, new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:2948"))
                .putExtra("pdus", new Object[]{pdu}));

        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertEquals(RDDReportService.class.getName(), shadowOf(jobs).getPendingJob(13019).getService().getClassName());
        handReport(ReportHelper.ROAMING_MESSAGE, RddPreferences.getSite(app), null);

        RddServer.Request request = server.take();
        assertEquals("/report", request.path);
        assertEquals(ReportHelper.ROAMING_MESSAGE, request.headers.get("REASON"));
        assertEquals(CarrierPhone.MDN, request.headers.get("MDN"));
        assertEquals(CarrierPhone.IMEI, request.headers.get("IMEI"));
    }

    @Test
    public void theSiteChoosesTheServerAndAnUnknownSiteSendsNothing() throws Exception {
        handReport("Token is null, do not connect", "w", "T1");
        RddServer.Request request = server.take();
        assertEquals("/report-w", request.path);
        assertEquals("T1", request.headers.get("TOKEN"));

        handReport("lost", "x", "T1");
        handReport("lost", null, "T1");
        assertNull(server.requests.poll());
    }
}
