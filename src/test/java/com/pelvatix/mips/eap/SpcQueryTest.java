package com.pelvatix.mips.eap;

import android.Manifest;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.pelvatix.mips.eap.api.SpcQuery;
import com.pelvatix.mips.eap.data.SpcActionRequest;
import com.pelvatix.mips.eap.data.SpcActionResult;
import com.pelvatix.mips.eap.data.SpcEntitlementResult;
import com.pelvatix.mips.eap.data.SpcEntitlementsActionRequest;
import com.pelvatix.mips.eap.data.SpcEntitlementsActionResult;
import com.pelvatix.mips.eap.data.SpcEnvironment;
import com.pelvatix.mips.eap.data.SpcRequest;
import com.pelvatix.mips.eap.data.SpcResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.JsonHttpsServer;
import stubs.StubTls;
import unnamed.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An SPC query logs the SIM in and answers the caller's handler with the SpcResult; EapEngine over the same SPC. */
@RunWith(RobolectricTestRunner.class)
public class SpcQueryTest {
    static final String TOKEN = Base64.encodeToString("spc-token".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

    Application app;
    JsonHttpsServer spc;
    final List<Message> messages = new ArrayList<>();
    Handler handler;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a new process: the login client's token store and the phone's AndroidKeyStore
        unnamed.AccountDatabase.instance = null;
        unnamed.CryptoStore.instance = null;
        stubs.AndroidKeyStoreProvider.install();
        spc = new JsonHttpsServer();
        StubTls.trustOnDevice();
        Config.setSpcEnvironment(app, spc.url() + "spc");
        // a ready carrier SIM (the token store keeps tokens of 10/11-digit MDNs only)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PRIVILEGED_PHONE_STATE);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSubscriberId("311480000000001");
        shadowOf(tm).setLine1Number("5555550100");
        shadowOf(tm).setImei(0, "350000000000001");
        shadowOf(tm).setSimSerialNumber("89148000000000000001");
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
    }

    @After
    public void tearDown() {
        spc.close();
        Config.setSpcEnvironment(app, "production");
    }

    void await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (messages.isEmpty()) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // the device's clock goes on (the login client waits 5 s before its retry)
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(100));
        }
    }

    /** The login client's login (a JSON array of actions): each action answered with the status. */
    static String loginAnswer(String body, int status) throws Exception {
        org.json.JSONArray requests = new org.json.JSONArray(body);
        org.json.JSONArray answers = new org.json.JSONArray();
        for (int i = 0; i < requests.length(); i++) {
            JSONObject answer = new JSONObject().put("response-id", requests.getJSONObject(i).getInt("request-id")).put("status", status);
            answers.put(status == 6000 ? answer.put("token", TOKEN) : answer);
        }
        return answers.toString();
    }

    static String spcAnswer(String body) {
        try {
            if (body.startsWith("[")) {
                return loginAnswer(body, 6000);
            }
            JSONObject request = new JSONObject(body).getJSONArray("requests").getJSONObject(0);
            if ("queryAssertion".equals(request.getString("action-name"))) {
                return "{\"responses\":[{\"response-id\":1,\"status\":6000,\"token\":\"" + TOKEN + "\"}]}";
            }
            return "{\"status\":6000,\"responses\":[{\"response-id\":1,\"status\":6000,\"response\":"
                    + "[{\"entitlement-name\":\"" + request.getJSONArray("entitlement-names").getString(0) + "\",\"entitlement-status\":6100}]}]}";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void entitlementQueryIsAnsweredToTheHandler() throws Exception {
        spc.answerWith("spc", SpcQueryTest::spcAnswer);
        SpcQuery query = new SpcQuery();
        query.startQuery(app, 0, null, new SpcRequest(new SpcActionRequest[]{new SpcEntitlementsActionRequest(new String[]{"5g-plan"})}), handler);
        await();

        SpcResult result = query.processCallbackMessage(messages.get(0));
        assertEquals(SpcQuery.MSG_SPC_RESPONSE_CALLBACK, messages.get(0).what);
        assertTrue(result.isAuthSuccess());
        SpcEntitlementResult entitlement = ((SpcEntitlementsActionResult) result.getActionResults()[0]).getEntitlements()[0];
        assertEquals("5g-plan", entitlement.getName());
        assertEquals(SpcEntitlementResult.EntitlementResultCode.STATUS_ENABLED_ENTITLEMENT, entitlement.result);
        assertTrue(new JSONObject(spc.bodies("spc").get(1)).getString("token").equals(TOKEN));

        // the query kept its network open for LOCAL_API until released
        assertNotNull(unnamed.Dispatcher2.findHandle(app, "LOCAL_API"));
        query.releaseNetwork(app, null);
        assertNull(unnamed.Dispatcher2.findHandle(app, "LOCAL_API"));
    }

    @Test
    public void unreachableServerGivesAnUnknownStatus() throws Exception {
        SpcQuery query = new SpcQuery();
        query.setKeepNetworkOpen(false);
        query.startQuery(app, 0, Config.EntryPoint.LOCAL_API, new SpcRequest(new SpcActionRequest[]{new SpcEntitlementsActionRequest(new String[]{"x"})}), handler);
        awaitOnly();
        // ServiceQueryTask answers a query that ends without a result with a STATUS_UNKNOWN result
        assertEquals(SpcQuery.MSG_SPC_RESPONSE_CALLBACK, messages.get(0).what);
        assertEquals(SpcActionResult.StatusCode.STATUS_UNKNOWN, query.processCallbackMessage(messages.get(0)).getAuthStatusCode());
        assertNull(unnamed.Dispatcher2.findHandle(app, "LOCAL_API"));
    }

    @Test
    public void simNotReadyGivesAnUnknownStatusWithoutAsking() throws Exception {
        spc.answerWith("spc", SpcQueryTest::spcAnswer);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        SpcQuery query = new SpcQuery();
        query.setKeepNetworkOpen(false);
        query.startQuery(app, 0, null, new SpcRequest(new SpcActionRequest[]{new SpcEntitlementsActionRequest(new String[]{"x"})}), handler);
        awaitOnly();
        assertEquals(SpcActionResult.StatusCode.STATUS_UNKNOWN, query.processCallbackMessage(messages.get(0)).getAuthStatusCode());
        assertEquals(0, spc.requests.size());
    }

    /** The one answer: no second message follows it. */
    void awaitOnly() throws InterruptedException {
        await();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.size());
    }

    @Test
    public void environmentNamesTheTarget() {
        SpcQuery query = new SpcQuery();
        assertEquals(SpcEnvironment.Other, query.getSpcTarget(app));
        Config.setSpcEnvironment(app, "production");
        assertEquals(SpcEnvironment.Production, query.getSpcTarget(app));
        Config.setSpcEnvironment(app, "testing");
        assertEquals(SpcEnvironment.Lab, query.getSpcTarget(app));
    }

    @Test
    public void eapEngineLogsInAndFetchesAnEntitlement() throws Exception {
        spc.answerWith("spc", SpcQueryTest::spcAnswer);
        com.pelvatix.mips.eap.api.EapEngine engine = new com.pelvatix.mips.eap.api.EapEngine(0, Config.EntryPoint.LOCAL_API);
        try {
            engine.getEntitlement(app, "5g-plan");
            throw new AssertionError("an entitlement before the login");
        } catch (IllegalStateException expected) {
        }
        assertTrue(engine.initialize(app, false));
        SpcEntitlementResult entitlement = engine.getEntitlement(app, "5g-plan");
        assertEquals(SpcEntitlementResult.EntitlementResultCode.STATUS_ENABLED_ENTITLEMENT, entitlement.result);
        // the record is kept: a second look-up asks the server no more
        int asked = spc.requests.size();
        assertEquals("5g-plan", engine.getEntitlement(app, "5g-plan").getName());
        assertEquals(asked, spc.requests.size());
    }

    @Test
    public void eapEngineWithoutLoginStaysUnusable() throws Exception {
        // the SPC refuses the SIM
        spc.answerWith("spc", body -> {
            try {
                return loginAnswer(body, 6004);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        com.pelvatix.mips.eap.api.EapEngine engine = new com.pelvatix.mips.eap.api.EapEngine(0, Config.EntryPoint.LOCAL_API);
        assertEquals(false, engine.initialize(app, false));
        try {
            engine.getEntitlement(app, "5g-plan");
            throw new AssertionError("an entitlement without a login");
        } catch (IllegalStateException expected) {
        }
    }
}
