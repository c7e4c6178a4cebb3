package com.pelvatix.eps;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.symelio.entitlement.IEuiccProvisioningService;
import com.symelio.entitlement.IResponseCallback;
import com.pelvatix.eps.ui.EpsPermissionsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.SpcServer;
import unnamed.Config;
import unnamed.OperationQueue;
import unnamed.PermissionWorkQueue;
import unnamed.ProvisioningOperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A companion-device app binds the EPS service and sends it provisioning requests. */
@RunWith(RobolectricTestRunner.class)
public class EuiccProvisioningServiceTest {
    static final String CALLER = "com.example.watchsetup";
    static final Signature OUR_KEY = new Signature("0a0b0c0d");

    Application app;
    SpcServer spc;
    ServiceController<EuiccProvisioningService> controller;
    final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
    /** The caller's side of IResponseCallback, as its own AIDL stub receives onResponse. */
    final Binder callback = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            if (code != IBinder.FIRST_CALL_TRANSACTION) {
                return false;
            }
            data.enforceInterface(IResponseCallback.DESCRIPTOR);
            answers.add(data.readString());
            reply.writeNoException();
            return true;
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a new process: no queues, settings read afresh
        OperationQueue.instance = null;
        PermissionWorkQueue.instance = null;
        Config.spcEnvironment = null;
        // the login client's token store and the phone's AndroidKeyStore, which keeps its token key
        unnamed.AccountDatabase.instance = null;
        unnamed.CryptoStore.instance = null;
        stubs.AndroidKeyStoreProvider.install();
        spc = new SpcServer();
        Config.setSpcEnvironment(app, spc.url());
        // the device: one ready SIM whose EAP-AKA answer is the one SPC expects
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSubscriberId("311480123456789");
        shadowOf(tm).setLine1Number("5551234567");
        shadowOf(tm).setImei(0, "352099001761481");
        shadowOf(tm).setSimSerialNumber("89148000000000000001");
        shadowOf(tm).setIccAuthentication(spc.simAkaAnswer());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, "android.permission.READ_PRIVILEGED_PHONE_STATE");
        ourPackage().signatures = new Signature[] {OUR_KEY};
        controller = Robolectric.buildService(EuiccProvisioningService.class).create();
    }

    @After
    public void tearDown() {
        controller.destroy();
        // the SPC queries keep their network open (SpcQuery's default) until it is released
        new com.pelvatix.mips.eap.api.SpcQuery().releaseNetwork(app, null);
        spc.close();
    }

    PackageInfo ourPackage() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    /** The binder's caller: an installed app that holds READ_PHONE_STATE, signed with that key. */
    void callerIs(String packageName, Signature key, boolean holdsPhoneState, boolean systemApp) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = 10123;
        info.applicationInfo.flags = systemApp ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.signatures = new Signature[] {key};
        info.requestedPermissions = new String[] {Manifest.permission.READ_PHONE_STATE};
        info.requestedPermissionsFlags = new int[] {holdsPhoneState ? PackageInfo.REQUESTED_PERMISSION_GRANTED : 0};
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), packageName);
    }

    JSONObject ask(String json) throws Exception {
        // the caller's proxy of IEuiccProvisioningService.request(json, callback)
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(IEuiccProvisioningService.DESCRIPTOR);
        data.writeString(json);
        data.writeStrongBinder(callback);
        controller.get().onBind(new Intent()).transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        reply.readException();
        String answer = awaitAnswer();
        assertNotNull("no answer to " + json, answer);
        return new JSONObject(answer);
    }

    /** The callback's answer; the device's clock goes on while the service waits (the login client's retry waits 5 s). */
    String awaitAnswer() throws InterruptedException {
        String answer = null;
        for (int i = 0; i < 30 && answer == null; i++) {
            answer = answers.poll(500, TimeUnit.MILLISECONDS);
            if (answer == null) {
                org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
            }
        }
        return answer;
    }

    /** A request of the operation for this device, with its extra members. */
    static String request(String operation, String extra) {
        return "{\"vers\":1,\"app\":\"CompanionDevice\",\"operation\":\"" + operation + "\","
                + "\"terminal_vendor\":\"" + Build.MANUFACTURER + "\",\"terminal_model\":\"" + Build.MODEL + "\","
                + "\"terminal_sw_version\":\"" + Build.VERSION.RELEASE + "\"," + extra + "}";
    }

    static final int SUCCESS = 1, GENERAL_ERROR = 100, INVALID_OPERATION = 101, INVALID_PARAMETER = 102;

    static final String ELIGIBILITY = request("CheckEligibility",
            "\"companion_terminal_id\":\"490154203237518\",\"companion_terminal_model\":\"Watch 2\",\"companion_terminal_vendor\":\"Example\"");

    @Test
    public void checkEligibilityAsksSpcForTheSubscribersEntitlements() throws Exception {
        callerIs(CALLER, OUR_KEY, true, false);
        spc.entitlements.put("Multi-SIM", 6100);
        JSONObject answer = ask(ELIGIBILITY);
        assertEquals(answer.toString(), SUCCESS, answer.getInt("result"));
        assertEquals(1, answer.getInt("companion_app_eligibility"));   // ENABLED
        assertEquals("SharedNumber", answer.getString("companion_device_services"));

        // without the entitlement the companion service is not offered
        spc.entitlements.clear();
        answer = ask(ELIGIBILITY);
        assertEquals(SUCCESS, answer.getInt("result"));
        assertEquals(0, answer.getInt("companion_app_eligibility"));   // DISABLED
    }

    static final String WATCH = "490154203237518";

    @Test
    public void companionConfigurationAndSubscriptionFollowTheSimStatus() throws Exception {
        callerIs(CALLER, OUR_KEY, true, false);
        spc.entitlements.put("Multi-SIM", 6100);
        String manage = request("ManageSubscription", "\"operation_type\":0,\"eid\":\"89049032000001000000012345678901\","
                + "\"companion_device_service\":\"SharedNumber\",\"companion_terminal_id\":\"" + WATCH + "\","
                + "\"companion_terminal_model\":\"Watch 2\",\"companion_terminal_vendor\":\"Example\"");

        // no companion paired yet: the user is sent to the sign-up page
        JSONObject answer = ask(manage);
        assertEquals(answer.toString(), SUCCESS, answer.getInt("result"));
        assertEquals(1, answer.getInt("subscription_result"));   // USER_TO_SUBSCRIBE
        assertEquals(spc.signUpUrl, answer.getString("subscription_service_url"));

        // SPC lists the watch as an active SharedNumber companion with its profile
        spc.pairedDevices.put(new JSONObject().put("imei", WATCH).put("iccid", "89148000000000000099")
                .put("service-type", "SharedNumber").put("activation-status", "Active")
                .put("alt-smdp-fqdn", "smdp.example.com").put("call-forward-status", 2));
        JSONObject config = ask(request("AcquireConfiguration", "\"companion_terminal_id\":\"" + WATCH + "\""));
        assertEquals(config.toString(), SUCCESS, config.getInt("result"));
        assertEquals(1, config.getJSONArray("companion_configurations").length());
        answer = ask(manage);
        assertEquals(2, answer.getInt("subscription_result"));   // DOWNLOAD_PROFILE
        assertEquals("89148000000000000099", answer.getJSONObject("download_info").getString("profile_iccid"));
        assertEquals("smdp.example.com", answer.getJSONObject("download_info").getString("profile_smdp_address"));
    }

    @Test
    public void versionQueryAnswersTheLibraryVersion() throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(IEpsVersionInfoService.DESCRIPTOR);
        controller.get().onBind(new Intent().putExtra("versionQuery", true))
                .transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        reply.readException();
        assertEquals(1, reply.readInt());
        EpsVersionInfo info = EpsVersionInfo.CREATOR.createFromParcel(reply);
        assertEquals("1.5.2", info.versionName);
        assertEquals(43, info.versionCode);
        assertTrue(java.util.Arrays.asList(info.features).contains("perms-ui"));
        assertEquals("MatchSpcTarget", info.smdpTarget);
        assertEquals(-1, info.buildTime);   // prov_lib_build_time is stamped by the release build
    }
    @Test
    public void datesAreWrittenAndReadWithTheDayOfTheMonth() {
        com.google.gson.Gson gson = new com.pelvatix.eps.api.EuiccSerializer().createGson();
        java.util.Date march5 = new java.util.GregorianCalendar(2024, java.util.Calendar.MARCH, 5, 12, 30, 45).getTime();
        assertEquals("\"20240305123045\"", gson.toJson(march5));
        assertEquals(march5, gson.fromJson("\"20240305123045\"", java.util.Date.class));
    }

    @Test
    public void malformedOrInvalidRequestsAreAnsweredWithoutAskingSpc() throws Exception {
        callerIs(CALLER, OUR_KEY, true, false);
        assertEquals(GENERAL_ERROR, ask("not json").getInt("result"));
        assertEquals(INVALID_OPERATION, ask(request("Deprovision", "\"x\":1")).getInt("result"));
        assertEquals(INVALID_PARAMETER, ask(ELIGIBILITY.replace("CompanionDevice", "Other")).getInt("result"));
        assertEquals(INVALID_PARAMETER, ask(ELIGIBILITY.replace("\"vers\":1", "\"vers\":2")).getInt("result"));
        // another device's build, a companion id that is no IMEI, a terminal id without its subscription id
        assertEquals(INVALID_PARAMETER, ask(ELIGIBILITY.replace(Build.MODEL + "\"", "Other\"")).getInt("result"));
        assertEquals(INVALID_PARAMETER, ask(ELIGIBILITY.replace("490154203237518", "490154203237519")).getInt("result"));
        assertEquals(INVALID_PARAMETER, ask(ELIGIBILITY.replace("\"vers\":1", "\"vers\":1,\"terminal_id\":\"352099001761481\"")).getInt("result"));
        assertEquals(0, spc.requests);
    }

    @Test
    public void withoutThePrivilegedPhonePermissionNothingIsAsked() throws Exception {
        callerIs(CALLER, OUR_KEY, true, false);
        shadowOf(app).denyPermissions("android.permission.READ_PRIVILEGED_PHONE_STATE");
        assertEquals(GENERAL_ERROR, ask(ELIGIBILITY).getInt("result"));
        assertEquals(0, spc.requests);

        // a carrier-privileged app may ask without it
        shadowOf(app.getSystemService(TelephonyManager.class)).setHasCarrierPrivileges(true);
        assertEquals(SUCCESS, ask(ELIGIBILITY).getInt("result"));
    }

    @Test
    public void onlyTrustedCallersHoldingThePhonePermissionGetIn() throws Exception {
        Signature otherKey = new Signature("0e0f");
        callerIs("com.example.other", otherKey, true, false);
        assertEquals(GENERAL_ERROR, ask(ELIGIBILITY).getInt("result"));
        callerIs(CALLER, OUR_KEY, false, false);
        assertEquals(GENERAL_ERROR, ask(ELIGIBILITY).getInt("result"));
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid());
        assertEquals(GENERAL_ERROR, ask(ELIGIBILITY).getInt("result"));
        assertEquals(0, spc.requests);

        // an app of the system image is trusted whatever its key
        callerIs("com.example.system", otherKey, true, true);
        assertEquals(SUCCESS, ask(ELIGIBILITY).getInt("result"));
    }

    @Test
    public void aCallbackExtendingTheAidlStubReceivesTheAnswer() throws Exception {
        callerIs(CALLER, OUR_KEY, true, false);
        IResponseCallback.Stub stub = new IResponseCallback.Stub() {
            @Override
            public void onResponse(String response) {
                answers.add(response);
            }
        };
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(IEuiccProvisioningService.DESCRIPTOR);
        data.writeString("not json");
        data.writeStrongBinder(stub);
        controller.get().onBind(new Intent()).transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        reply.readException();
        String answer = awaitAnswer();
        assertNotNull("no answer through the stub", answer);
        assertEquals(GENERAL_ERROR, new JSONObject(answer).getInt("result"));
    }

    @Test
    public void anUnreachableSpcIsAnsweredWithAnError() throws Exception {
        callerIs(CALLER, OUR_KEY, true, false);
        spc.close();
        assertEquals(GENERAL_ERROR, ask(ELIGIBILITY).getInt("result"));
    }

    /**
     * Requests parked until the user answers the phone-permission prompt (ProvisioningOperation
     * parks them so on phones before API 29): the prompt's answer refuses or resumes them.
     */
    @Test
    public void thePermissionPromptResumesOrRefusesTheWaitingRequests() throws Exception {
        callerIs(CALLER, OUR_KEY, true, false);
        spc.entitlements.put("Multi-SIM", 6100);
        IResponseCallback caller = IResponseCallback.Stub.asInterface(callback);

        ProvisioningOperation refused = new ProvisioningOperation(app, new String[] {CALLER}, ELIGIBILITY, caller, Looper.getMainLooper());
        refused.parseRequest();
        PermissionWorkQueue.getInstance().enqueue(new ProvisioningOperation.WorkItem(refused));
        shadowOf(app).denyPermissions("android.permission.READ_PRIVILEGED_PHONE_STATE");
        Robolectric.buildActivity(EpsPermissionsActivity.class, new Intent().putExtra("subscription-id", -1)).setup();
        assertEquals(GENERAL_ERROR, new JSONObject(awaitAnswer()).getInt("result"));
        assertEquals(0, spc.requests);

        HandlerThread thread = new HandlerThread("eps-test");
        thread.start();
        ProvisioningOperation resumed = new ProvisioningOperation(app, new String[] {CALLER}, ELIGIBILITY, caller, thread.getLooper());
        resumed.parseRequest();
        PermissionWorkQueue.getInstance().enqueue(new ProvisioningOperation.WorkItem(resumed));
        shadowOf(app).grantPermissions("android.permission.READ_PRIVILEGED_PHONE_STATE");
        Robolectric.buildActivity(EpsPermissionsActivity.class, new Intent().putExtra("subscription-id", -1)).setup();
        assertEquals(SUCCESS, new JSONObject(awaitAnswer()).getInt("result"));
        thread.quitSafely();
    }
}
