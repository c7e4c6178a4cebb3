package com.dorrotro.android.client;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.AppSDKFactory;
import com.dorrotro.android.client.appsdk.commlib.IntentHelperActivity;
import com.dorrotro.android.client.appsdk.uaf.UafAppSDKProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.AppUtils;
import com.google.gson.JsonPrimitive;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk_plus.AppSDKPlus;
import com.dorrotro.android.client.appsdk_plus.AppSdkPlusConfig;
import com.dorrotro.android.client.appsdk_plus.IOperationResultListener;
import com.dorrotro.android.client.appsdk_plus.OperationResultListener;
import com.dorrotro.android.client.appsdk_plus.RegData;
import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.appsdk.IAppSDK;
import com.dorrotro.android.client.utils.ConfirmationActivity;
import com.dorrotro.android.client.utils.WorkerActivity;
import com.dorrotro.android.client.utils.SelectFromDialogActivity;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.client.utils.TransactionUIFactory;
import com.dorrotro.android.passportsdksvc.PassportSDKIntentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;


import com.pelvatix.mips.services.Start;
import stubs.AndroidKeyStoreProvider;
import stubs.FidoServer;
import stubs.StubTls;
import stubs.PhoneHttps;
import stubs.TrustedFacetsServer;
import stubs.UafClientApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The FIDO client SDK against the FIDO server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FidoClientTest {
    Application app;
    FidoServer server;
    TrustedFacetsServer facets;
    final UafClientApp uafClient = new UafClientApp();
    final List<String> events = new ArrayList<>();
    final IOperationResultListener listener = new IOperationResultListener() {
        @Override
        public void onComplete(OperationResultListener.ListenerOperationType type, OperationData data, HashMap<String, String> extras) {
            events.add("complete " + type);
        }

        @Override
        public void onFailure(OperationResultListener.ListenerOperationType type, RuntimeException e, HashMap<String, String> extras) {
            events.add("failure " + type + " " + ((AppSDKException) e).getResultType());
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Start.forgetUafClient();
        // The host gives the package its signing certificate, as the installer would.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("3082010a0282010100c0ffee")};
        // The host trusts the server's certificate, as a phone trusts its CA store, and its HTTPS
        // connections keep the server's certificates as a phone's do.
        PhoneHttps.install();
        StubTls.trustOnDevice();
        server = new FidoServer();
        OperationResultListener.addInstance(listener);
        // Robolectric loads a screen's classes slowly the first time; a phone starts these screens
        // well within the 2 s that the SDK waits for them. Showing each once beforehand (with no
        // caller, so it closes itself) loads them.
        Intent choices = new Intent().putStringArrayListExtra("DIALOGLIST", new ArrayList<>(java.util.Arrays.asList("a", "b")))
                .putExtra("DIALOGTITLEID", "t");
        for (Class<? extends Activity> screen : java.util.Arrays.asList(WorkerActivity.class, IntentHelperActivity.class,
                ConfirmationActivity.class, SelectFromDialogActivity.class)) {
            Robolectric.buildActivity(screen, new Intent(choices).setClass(app, screen)).setup().pause().stop().destroy();
        }
    }

    @After
    public void tearDown() {
        AppSDKConfig.getInstance(app).set(AppSDKConfig.Key.useRemoteASM, new JsonPrimitive(false));
        AppSDKFactory.instances.clear();
        UafAppSDKProxy.resetSelectedMfac();
        OperationResultListener.removeInstance(listener);
        server.close();
        if (facets != null) {
            facets.close();
        }
    }

    AppSDKPlus sdk() {
        return new AppSDKPlus(new AppSdkPlusConfig(server.url("reg"), server.url("auth"), "JSON", true), app);
    }

    static SessionData session(String user) {
        return new SessionData().put("user", user);
    }

    /** Runs SDK calls off the main thread, as the SDK requires, idling the main looper meanwhile. */
    <T> T inBackground(Callable<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<T> future = executor.submit(call);
            for (int i = 0; i < 1000 && !future.isDone(); i++) {
                hostStep();
                Thread.sleep(10);
            }
            return future.get();
        } finally {
            executor.shutdown();
        }
    }

    final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    boolean acceptEula = true;
    final java.util.Map<ActivityController<? extends Activity>, Integer> finishingSteps = new HashMap<>();

    /**
     * The host's part while the app runs: activities that the app starts are created, and finished
     * ones destroyed, as the system would.
     */
    void hostStep() {
        ShadowLooper.idleMainLooper();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (uafClient.handles(next)) {
                // The other app answers; its result goes back to the activity that asked.
                for (ActivityController<? extends Activity> controller : started) {
                    if (controller.get() instanceof IntentHelperActivity && !controller.get().isFinishing()) {
                        try {
                            shadowOf(controller.get()).receiveResult(next, Activity.RESULT_OK, uafClient.answer(next));
                        } catch (Exception e) {
                            throw new AssertionError(e);
                        }
                    }
                }
                continue;
            }
            started.add(acceptEula ? Start.launchAcceptingEula(next) : Start.launch(next));
        }
        Start.destroyFinished(started, finishingSteps);
        ShadowLooper.idleMainLooper();
    }

    Intent finishPassport(String params) throws Exception {
        Intent intent = new Intent(app, PassportSDKIntentActivity.class)
                .putExtra(PassportSDKIntentActivity.PASSPORT_SDK_PARAMS, params);
        ActivityController<PassportSDKIntentActivity> controller = Robolectric.buildActivity(PassportSDKIntentActivity.class, intent);
        Activity activity = controller.get();
        // Started for a result by an app of this device.
        shadowOf(activity).setCallingPackage(app.getPackageName());
        controller.setup();
        waitFor(activity::isFinishing);
        controller.pause().stop().destroy();
        hostStep();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    static String resultType(Intent result) throws Exception {
        JSONObject data = new JSONObject(result.getStringExtra("message"));
        return new JSONObject(data.getString("uafProtocolMessage")).getString("ResultType");
    }

    /**
     * As deployed: the relying party's AppID is its trusted-facets URL, which lists this app's facet,
     * and the SDK uses the in-app UAF client with the on-device ASM (keys in the phone's key store).
     */
    void inAppUafClient() throws Exception {
        AndroidKeyStoreProvider.install();
        facets = new TrustedFacetsServer();
        facets.facetsJson = "{\"trustedFacets\":[{\"version\":{\"major\":1,\"minor\":0},\"ids\":[\""
                + AppUtils.computeUafFacetId(app, app.getPackageName()) + "\"]}]}";
        server.appID = facets.url("facets");
    }

    @Test
    public void passportRegisterAndAuthenticateWithTheInAppUafClient() throws Exception {
        inAppUafClient();
        String params = "{\"method\":\"register\",\"regServerURL\":\"" + server.url("reg") + "\",\"authServerURL\":\"" + server.url("auth")
                + "\",\"serverAdapter\":\"JSON\",\"sessionData\":{\"user\":\"alice\"},\"extras\":{\"userName\":\"alice\"}}";
        Intent result = finishPassport(params);

        assertEquals("UAF_OPERATION_RESULT", result.getStringExtra("UAFIntentType"));
        assertEquals("SUCCESS", resultType(result));
        assertEquals("FINISH_REG", server.requests.get(server.requests.size() - 1).get("operation").getAsString());
        FidoServer.Registration reg = server.registrationsOf("alice").get(0);
        assertTrue(reg.aaid, reg.aaid.startsWith("565a#"));

        Intent authenticated = finishPassport(passport("authenticate", server, ""));
        assertEquals("SUCCESS", resultType(authenticated));
        assertEquals("FINISH_AUTH", server.requests.get(server.requests.size() - 1).get("operation").getAsString());
    }

    static String passport(String method, FidoServer server, String more) {
        return "{\"method\":\"" + method + "\",\"regServerURL\":\"" + server.url("reg") + "\",\"authServerURL\":\"" + server.url("auth")
                + "\",\"serverAdapter\":\"JSON\",\"sessionData\":{\"user\":\"alice\"}" + more + "}";
    }

    @Test
    public void passportRegisterAuthenticateTransactWithUafClient() throws Exception {
        // A FIDO UAF client app is installed, and the SDK is set to use it.
        uafClient.install(app);
        AppSDKConfig.getInstance(app).set(AppSDKConfig.Key.useRemoteASM, new JsonPrimitive(true));
        AppSDKFactory.instances.clear();

        Intent registered = finishPassport(passport("register", server, ",\"extras\":{\"registrationName\":\"My phone\"}"));
        assertEquals("SUCCESS", resultType(registered));
        assertEquals(1, server.registrationsOf("alice").size());
        FidoServer.Registration reg = server.registrationsOf("alice").get(0);
        assertEquals(UafClientApp.AAID, reg.aaid);
        assertEquals("My phone", reg.authenticatorName);
        JSONObject regResult = new JSONObject(new JSONObject(registered.getStringExtra("message")).getString("uafProtocolMessage"));
        assertEquals("alice", regResult.getJSONObject("sessionData").getString("user"));

        Intent authenticated = finishPassport(passport("authenticate", server, ""));
        assertEquals("SUCCESS", resultType(authenticated));
        JSONObject authResult = new JSONObject(new JSONObject(authenticated.getStringExtra("message")).getString("uafProtocolMessage"));
        assertEquals("alice", authResult.getJSONObject("profileData").getString("userName"));

        // Usage metrics of the authentication, kept in windows of a day (7 of them, by the config).
        com.google.gson.JsonObject report = com.dorrotro.android.client.metrics.Tabulator.getInstance().getReport(app);
        assertEquals(7, report.getAsJsonArray(AppSDKPlus.AUTH_TIME).size());
        assertTrue(report.toString(), report.has(AppSDKPlus.INIT_AUTH_TIME) && report.has(AppSDKPlus.FINISH_AUTH_TIME) && report.has(AppSDKPlus.NETWORK_TIME));

        Intent transacted = finishPassport(passport("transact", server, ",\"transactionID\":\"tx-1\""));
        assertEquals("SUCCESS", resultType(transacted));
        assertEquals("tx-1", server.requests.get(server.requests.size() - 1).get("transactionId").getAsString());

        // A transaction needs its ID: refused before any request.
        int sent = server.requests.size();
        assertEquals("FAILURE", resultType(finishPassport(passport("transact", server, ""))));
        assertEquals(sent, server.requests.size());

        // The server keeps no key of the client's for bob: his authentication is refused.
        server.registrationsOf("bob");
        Intent refused = finishPassport(passport("authenticate", server, "").replace("alice", "bob"));
        assertEquals("SERVER_USER_NOT_FOUND", resultType(refused));

        // Clearing the local registrations of this app ID (no server involved) leaves the client
        // without a key: alice's next authentication finds no matching authenticator.
        assertEquals("SUCCESS", resultType(finishPassport(passport("clearLocalRegistrations", server,
                ",\"appIDUrl\":\"" + FidoServer.APP_ID + "\",\"aaid\":\"" + UafClientApp.AAID + "\""))));
        assertNull(uafClient.keys.get(FidoServer.APP_ID));
        assertEquals(1, server.registrationsOf("alice").size());
        assertEquals("NO_MATCH", resultType(finishPassport(passport("authenticate", server, ""))));
    }

    @Test
    public void passportRenameAndDeregisterWithUafClient() throws Exception {
        uafClient.install(app);
        AppSDKConfig.getInstance(app).set(AppSDKConfig.Key.useRemoteASM, new JsonPrimitive(true));
        AppSDKFactory.instances.clear();
        assertEquals("SUCCESS", resultType(finishPassport(passport("register", server, ""))));
        String handle = server.registrationsOf("alice").get(0).handle;
        // The calling app's Gson writes the registration's JSONObject as its map.
        String regInfo = ",\"jsonRegAuthrInfo\":{\"nameValuePairs\":{\"handle\":\"" + handle + "\"}}";

        Intent renamed = finishPassport(passport("update", server, regInfo + ",\"regData\":{\"authenticatorName\":\"Work phone\"}"));
        assertEquals("SUCCESS", resultType(renamed));
        assertEquals("Work phone", server.registrationsOf("alice").get(0).authenticatorName);

        // The server drops the registration and sends the UAF Dereg, which the UAF client carries out.
        assertEquals(1, uafClient.keys.get(FidoServer.APP_ID).size());
        assertEquals("SUCCESS", resultType(finishPassport(passport("deregister", server, regInfo))));
        assertTrue(server.registrationsOf("alice").isEmpty());
        assertNull(uafClient.keys.get(FidoServer.APP_ID));
    }

    void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            hostStep();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The row's button (rename or remove) of the registration shown first in the manage-registrations list. */
    void clickInFirstRow(androidx.recyclerview.widget.RecyclerView list, int button) throws Exception {
        waitFor(() -> {
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > 0;
        });
        list.getChildAt(0).findViewById(button).performClick();
        hostStep();
    }

    @Test
    public void manageRegistrationsScreenRenamesAndDeletes() throws Exception {
        uafClient.install(app);
        AppSDKConfig.getInstance(app).set(AppSDKConfig.Key.useRemoteASM, new JsonPrimitive(true));
        AppSDKFactory.instances.clear();
        assertEquals("SUCCESS", resultType(finishPassport(passport("register", server, ",\"extras\":{\"registrationName\":\"My phone\"}"))));
        // The app shows the SDK's manage-registrations screen in one of its activities.
        ActivityController<androidx.appcompat.app.AppCompatActivity> host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class);
        host.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        host.setup();
        androidx.fragment.app.Fragment screen = sdk().manageRegistrations(host.get(), session("alice"));
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        androidx.recyclerview.widget.RecyclerView list = screen.requireView().findViewById(unnamed.R.id.registration_list);

        // Rename: the pencil opens the dialog; save stays off until the name changes.
        clickInFirstRow(list, unnamed.R.id.registration_rename_button);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText name = dialog.findViewById(unnamed.R.id.edit_name_input);
        assertEquals("My phone", name.getText().toString());
        assertTrue(!dialog.findViewById(unnamed.R.id.edit_save_button).isEnabled());
        name.setText("Work phone");
        dialog.findViewById(unnamed.R.id.edit_save_button).performClick();
        waitFor(() -> "Work phone".equals(server.registrationsOf("alice").get(0).authenticatorName));
        // The list is read again and shows the new name.
        waitFor(() -> list.getChildCount() > 0 && "Work phone".equals(((android.widget.TextView) list.getChildAt(0)
                .findViewById(unnamed.R.id.registration_name)).getText().toString()));

        // Delete: the bin asks, delete sends it; the server's Dereg reaches the UAF client.
        clickInFirstRow(list, unnamed.R.id.registration_remove_button);
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Work phone", ((android.widget.TextView) dialog.findViewById(unnamed.R.id.delete_name_text)).getText().toString());
        dialog.findViewById(unnamed.R.id.delete_button).performClick();
        waitFor(() -> server.registrationsOf("alice").isEmpty());
        waitFor(() -> uafClient.keys.get(FidoServer.APP_ID) == null);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(android.view.View.GONE, screen.requireView().findViewById(unnamed.R.id.delete_all_button).getVisibility());
    }

    @Test
    public void registrationScreenRegistersRenamesAndDeregisters() throws Exception {
        uafClient.install(app);
        AppSDKConfig.getInstance(app).set(AppSDKConfig.Key.useRemoteASM, new JsonPrimitive(true));
        AppSDKFactory.instances.clear();
        ActivityController<androidx.appcompat.app.AppCompatActivity> host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class);
        host.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        host.setup();
        HashMap<String, String> options = new HashMap<>();
        options.put("AskSecurityKeyCredentialName", "true");
        androidx.fragment.app.Fragment screen = sdk().getRegistrationFragment(host.get(), session("alice"), options);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();

        // No registration yet: the register button; the UAF client app registers a key.
        android.view.View register = screen.requireView().findViewById(unnamed.R.id.btn_generic_register);
        waitFor(() -> register.getVisibility() == android.view.View.VISIBLE);
        register.performClick();
        waitFor(() -> server.registrationsOf("alice").size() == 1);
        String handle = server.registrationsOf("alice").get(0).handle;
        // The new key asks for a name; done stays off until the name changes.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(unnamed.R.id.rename_name_input) != null);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText name = dialog.findViewById(unnamed.R.id.rename_name_input);
        name.setText(server.registrationsOf("alice").get(0).authenticatorName);
        assertTrue(!dialog.findViewById(unnamed.R.id.rename_done_button).isEnabled());
        name.setText("Blue key");
        dialog.findViewById(unnamed.R.id.rename_done_button).performClick();
        waitFor(() -> "Blue key".equals(server.registrationsOf("alice").get(0).authenticatorName));

        // This device's key is a switch row; switching it off deregisters it.
        android.widget.LinearLayout rows = screen.requireView().findViewById(unnamed.R.id.ll_list);
        waitFor(() -> rows.getChildCount() == 1 && "Blue key".equals(((android.widget.TextView) rows.getChildAt(0)
                .findViewById(unnamed.R.id.item_name)).getText().toString()));
        android.widget.Switch enabled = rows.getChildAt(0).findViewById(unnamed.R.id.item_enable_switch);
        assertTrue(enabled.isChecked());
        enabled.performClick();
        waitFor(() -> server.registrationsOf("alice").isEmpty());
        assertTrue(server.requests.stream().anyMatch(r -> "DELETE_REG".equals(r.get("operation").getAsString())
                && handle.equals(r.get("handle").getAsString())));
        waitFor(() -> register.getVisibility() == android.view.View.VISIBLE && rows.getChildCount() == 0);
    }

    /** The user's answer to the licence that the in-app UAF client shows: 0 OK, 1 Cancel. */
    void answerEula(int choice) throws Exception {
        SelectFromDialogActivity[] eula = new SelectFromDialogActivity[1];
        waitFor(() -> started.stream().anyMatch(c -> c.get() instanceof SelectFromDialogActivity && !c.get().isFinishing()
                && (eula[0] = (SelectFromDialogActivity) c.get()) != null));
        android.view.View content = eula[0].findViewById(android.R.id.content);
        assertEquals(app.getString(com.pelvatix.mips.services.R.string.mfac_eula),
                ((android.widget.TextView) content.findViewById(unnamed.R.id.title)).getText().toString());
        ((android.widget.ListView) content.findViewById(unnamed.R.id.list)).performItemClick(null, choice, choice);
    }

    @Test
    public void registrationScreenRegistersWithTheInAppClientOnceTheEulaIsAccepted() throws Exception {
        inAppUafClient();
        acceptEula = false;
        ActivityController<androidx.appcompat.app.AppCompatActivity> host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class);
        host.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        host.setup();
        androidx.fragment.app.Fragment screen = sdk().getRegistrationFragment(host.get(), session("alice"), new HashMap<>());
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        android.view.View register = screen.requireView().findViewById(unnamed.R.id.btn_generic_register);
        waitFor(() -> register.getVisibility() == android.view.View.VISIBLE);

        // The licence comes before the first registration; declined, nothing is registered and it is asked again.
        register.performClick();
        answerEula(1);
        waitFor(() -> started.stream().noneMatch(c -> c.get() instanceof SelectFromDialogActivity));
        register.performClick();
        answerEula(0);
        waitFor(() -> server.registrationsOf("alice").size() == 1);
        assertTrue(server.registrationsOf("alice").get(0).aaid.startsWith("565a#"));
        android.widget.LinearLayout rows = screen.requireView().findViewById(unnamed.R.id.ll_list);
        waitFor(() -> rows.getChildCount() == 1);
    }

    @Test
    public void registrationListAndOobConfigRules() throws Exception {
        // The list shows the newest first; repeated names get " 2", " 3"; last use in its largest unit.
        ActivityController<androidx.appcompat.app.AppCompatActivity> host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class);
        host.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        host.setup();
        unnamed.TokenDeregistrationFragment screen = new unnamed.TokenDeregistrationFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(screen, "list").commitNow();
        screen.loadRegistrations(new JSONArray("[{\"authenticatorName\":\"Key\",\"createdTimeStamp\":1},"
                + "{\"authenticatorName\":\"Key\",\"createdTimeStamp\":3},{\"authenticatorName\":\"Key\",\"createdTimeStamp\":2}]"));
        List<String> names = new ArrayList<>();
        for (Object registration : screen.registrations) {
            names.add(((JSONObject) registration).getString("authenticatorName") + "@" + ((JSONObject) registration).getLong("createdTimeStamp"));
        }
        assertEquals(java.util.Arrays.asList("Key@3", "Key 2@2", "Key 3@1"), names);
        long now = System.currentTimeMillis();
        assertEquals("Last used 1 day ago", screen.formatTimeSince(String.valueOf(now - 90061000L)));
        assertEquals("Last used 2 hours ago", screen.formatTimeSince(String.valueOf(now - 7300000L)));
        assertEquals("", screen.formatTimeSince("yesterday"));

        // An OOB configuration pins its version: another version is refused, a message that is no JSON is no configuration.
        com.dorrotro.android.client.oobsdk.OobReceiver receiver = new com.dorrotro.android.client.oobsdk.OobReceiver();
        List<String> saved = new ArrayList<>();
        receiver.setConfigurationListener(new com.dorrotro.android.client.oobsdk.OobReceiver.ConfigurationListener() {
            @Override
            public void configurationDidSave() {
                saved.add("saved");
            }

            @Override
            public void configurationWasIncorrect() {
                saved.add("incorrect");
            }
        });
        assertTrue(receiver.processConfig(app, "{\"version\":\"2\",\"a\":1}"));
        assertTrue(receiver.processConfig(app, "{\"version\":\"3\"}"));
        assertTrue(receiver.processConfig(app, "{\"a\":1}"));
        assertTrue(!receiver.processConfig(app, "r|handle"));
        assertEquals(java.util.Arrays.asList("saved", "incorrect", "incorrect"), saved);
        assertEquals(1, receiver.getCustomConfig(app).get("a").getAsInt());
        // Both server URLs or none.
        try {
            receiver.setURLs(server.url("reg"), null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /** The authenticator asks the user to confirm a transaction; the user answers with a button. */
    Outcome confirm(ActivityProxy proxy, String text, int button) throws Exception {
        String display = android.util.Base64.encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8),
                android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
        HashMap<String, String> params = new HashMap<>();
        params.put(ConfirmationActivity.KEY_SHOW_WHEN_LOCKED, "true");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<Outcome> outcome = executor.submit(() -> TransactionUIFactory.getInstance().createTransactionUIInstance()
                    .openUI(proxy, display, "text/plain", params));
            android.app.Dialog dialog = null;
            for (int i = 0; i < 1000 && (dialog == null || !dialog.isShowing()); i++) {
                hostStep();
                Thread.sleep(10);
                dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            }
            assertEquals(text, ((android.widget.TextView) dialog.findViewById(unnamed.R.id.prompt_text)).getText().toString());
            assertEquals("Confirm transaction", ((android.widget.TextView) dialog.findViewById(unnamed.R.id.dialog_title)).getText().toString());
            dialog.findViewById(button).performClick();
            for (int i = 0; i < 1000 && !outcome.isDone(); i++) {
                hostStep();
                Thread.sleep(10);
            }
            return outcome.get();
        } finally {
            executor.shutdown();
        }
    }

    @Test
    public void transactionConfirmation() throws Exception {
        ActivityProxy proxy = ActivityProxy.createFromAppContext(app, true);
        hostStep();
        assertEquals(Outcome.SUCCESS, confirm(proxy, "Pay 10 EUR to Shop", unnamed.R.id.accept_button));
        assertEquals(Outcome.CANCELED, confirm(proxy, "Pay 99 EUR to Shop", unnamed.R.id.decline_button));
    }

    @Test
    public void severalUafClientsLetTheUserChoose() throws Exception {
        uafClient.install(app);
        UafClientApp other = new UafClientApp("org.example.otherclient");
        other.install(app);
        UafAppSDKProxy proxy = new UafAppSDKProxy(IAppSDK.ClientLocation.REMOTE_CLIENT);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<ResultType> init = executor.submit(() -> proxy.init(app));
            SelectFromDialogActivity chooser = null;
            for (int i = 0; i < 1000 && chooser == null; i++) {
                hostStep();
                Thread.sleep(10);
                for (ActivityController<? extends Activity> controller : started) {
                    if (controller.get() instanceof SelectFromDialogActivity) {
                        chooser = (SelectFromDialogActivity) controller.get();
                    }
                }
            }
            android.widget.ListView list = chooser.findViewById(unnamed.R.id.list);
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("Select FIDO client", ((android.widget.TextView) ((android.view.View) list.getParent()).findViewById(unnamed.R.id.title)).getText().toString());
            int index = list.getAdapter().getItem(0).toString().contains("otherclient") ? 0 : 1;
            shadowOf(list).performItemClick(index);
            for (int i = 0; i < 1000 && !init.isDone(); i++) {
                hostStep();
                Thread.sleep(10);
            }
            assertEquals(ResultType.SUCCESS, init.get());
            assertEquals("org.example.otherclient", UafAppSDKProxy.selectedIpc.second);
        } finally {
            executor.shutdown();
        }
    }

    @Test
    public void deviceIdComesFromAndroidIdAndSigningKey() throws Exception {
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "1234abcd");
        int flags = android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP | android.util.Base64.URL_SAFE;
        java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-256");
        String keyHash = android.util.Base64.encodeToString(sha.digest(new Signature("3082010a0282010100c0ffee").toByteArray()), flags);
        String expected = android.util.Base64.encodeToString(sha.digest(("1234abcd" + "android:apk-key-hash:" + keyHash).getBytes("UTF-8")), flags);

        assertEquals(expected, new com.dorrotro.android.client.appsdk.common.DeviceIDUtil(app).getDeviceId());
        // Kept once computed, whatever the device says later.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "other");
        assertEquals(expected, sdk().getDeviceId());
    }

    @Test
    public void qrCodeSession() throws Exception {
        AppSDKPlus sdk = sdk();
        com.dorrotro.android.client.appsdk_plus.QRCodeSession session = inBackground(() -> sdk.getQRCodeForAuth(session("alice"), new HashMap<>()));
        String handle = session.oobStatusHandle;
        assertEquals("a|" + handle, session.getModeResult().rawData);
        List<String> pending = new ArrayList<>();
        inBackground(() -> {
            session.waitForResult(new com.dorrotro.android.client.appsdk_plus.QRCodeSession.IOnQRPendingListener() {
                @Override
                public boolean isCanceled() {
                    return false;
                }

                @Override
                public void onPending(com.google.gson.JsonObject additionalData) {
                    pending.add(handle);
                    // The second device scans the code and signs in.
                    server.completedOob.add(handle);
                }
            });
            return null;
        });
        assertEquals(1, pending.size());
        assertEquals("alice", session.getAuthenticationData().profileData.get("userName"));
        assertTrue(events.contains("complete AUTH"));

        // A session that the user cancels.
        com.dorrotro.android.client.appsdk_plus.QRCodeSession canceled = inBackground(() -> sdk.getQRCodeForReg(session("alice"), new HashMap<>()));
        AppSDKException e = failure(() -> canceled.waitForResult(new com.dorrotro.android.client.appsdk_plus.QRCodeSession.IOnQRPendingListener() {
            @Override
            public boolean isCanceled() {
                return true;
            }

            @Override
            public void onPending(com.google.gson.JsonObject additionalData) {
            }
        }));
        assertEquals(ResultType.CANCELED, e.getResultType());
        assertTrue(server.oobSessions.isEmpty());
    }

    @Test
    public void qrCodeScannedBySecondDeviceRegistersIt() throws Exception {
        // The first device shows a QR code for alice's registration.
        AppSDKPlus sdk = sdk();
        com.dorrotro.android.client.appsdk_plus.QRCodeSession session = inBackground(() -> sdk.getQRCodeForReg(session("alice"), new HashMap<>()));
        // This device scans it: its SDK (with the UAF client app) takes the out-of-band request.
        uafClient.install(app);
        AppSDKConfig.getInstance(app).set(AppSDKConfig.Key.useRemoteASM, new JsonPrimitive(true));
        AppSDKFactory.instances.clear();
        sdk();
        com.dorrotro.android.client.oobsdk.OobReceiver.instance().setURLs(server.url("reg"), server.url("auth"));
        Intent scanned = new Intent(app, com.dorrotro.android.client.oobsdk.OOBHandlerActivity.class)
                .putExtra("process_message", session.getModeResult().rawData)
                .putExtra("message_type", com.dorrotro.android.client.oobsdk.OobReceiver.MessageType.OOB_QR_CODE);
        ActivityController<com.dorrotro.android.client.oobsdk.OOBHandlerActivity> controller =
                Robolectric.buildActivity(com.dorrotro.android.client.oobsdk.OOBHandlerActivity.class, scanned).setup();
        waitFor(() -> controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals("Device is activated", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.registrationsOf("alice").size());
        assertEquals(UafClientApp.AAID, server.registrationsOf("alice").get(0).aaid);
        assertTrue(server.completedOob.contains(session.oobStatusHandle));

        // A code that is no OOB request is refused before any request.
        int sent = server.requests.size();
        AppSDKException e = failure(() -> com.dorrotro.android.client.oobsdk.OobReceiver.instance().processOob(
                new ActivityProxy(app, false), "x|y", null));
        assertEquals(ResultType.SERVER_ERROR, e.getResultType());
        assertEquals(sent, server.requests.size());
    }

    @Test
    public void passportWithoutMethodIsAProtocolError() throws Exception {
        Intent result = finishPassport("{\"regServerURL\":\"" + server.url("reg") + "\"}");
        assertEquals("PROTOCOL_ERROR", resultType(result));
    }

    /** The keys that the on-device ASM holds (its GetRegistrations). */
    int localKeys() {
        String answer = new com.dorrotro.android.client.asm.core.uaf.LocalAsmClient(ActivityProxy.createFromAppContext(app, false))
                .process("{\"requestType\":\"GetRegistrations\",\"asmVersion\":{\"major\":1,\"minor\":0},\"authenticatorIndex\":0,\"args\":{},\"exts\":[]}", null);
        int keys = 0;
        for (com.google.gson.JsonElement reg : com.google.gson.JsonParser.parseString(answer).getAsJsonObject()
                .getAsJsonObject("responseData").getAsJsonArray("appRegs")) {
            keys += reg.getAsJsonObject().getAsJsonArray("keyIDs").size();
        }
        return keys;
    }

    @Test
    public void manageRegistrations() throws Exception {
        // Two registrations made by the in-app UAF client (as two earlier sign-ups would leave them).
        inAppUafClient();
        assertEquals("SUCCESS", resultType(finishPassport(passport("register", server, ",\"extras\":{\"registrationName\":\"Phone key\"}"))));
        assertEquals("SUCCESS", resultType(finishPassport(passport("register", server, ",\"extras\":{\"registrationName\":\"Old key\"}"))));
        assertEquals(2, localKeys());
        FidoServer.Registration first = server.registrationsOf("alice").get(0);
        FidoServer.Registration second = server.registrationsOf("alice").get(1);
        AppSDKPlus sdk = sdk();
        HashMap<String, String> extras = new HashMap<>();

        JSONArray list = inBackground(() -> sdk.getRegistrations(session("alice"), extras));
        assertEquals(2, list.length());
        assertEquals(first.handle, list.getJSONObject(0).getString("handle"));

        // A rename starts with a UAF request, which the in-app UAF client answers.
        inBackground(() -> {
            sdk.updateRegistration(ActivityProxy.createFromAppContext(app, false), session("alice"), first.handle, new RegData("Work phone"), extras);
            return null;
        });
        assertEquals("Work phone", first.authenticatorName);

        // The server drops the registration and sends the UAF Dereg, which the in-app client has the ASM carry out.
        inBackground(() -> {
            sdk.deleteRegistration(ActivityProxy.createFromAppContext(app, false), session("alice"), second.handle, extras);
            return null;
        });
        assertEquals(1, server.registrationsOf("alice").size());
        assertEquals(1, localKeys());

        inBackground(() -> {
            sdk.deleteAllRegistrations(ActivityProxy.createFromAppContext(app, false), session("alice"), extras);
            return null;
        });
        assertTrue(server.registrationsOf("alice").isEmpty());
        assertEquals(0, localKeys());
        assertTrue(events.toString(), events.contains("complete RENAME_REG") && events.contains("complete DELETE_REG"));
    }

    @Test
    public void serverErrorsReachTheCaller() throws Exception {
        AppSDKPlus sdk = sdk();
        HashMap<String, String> extras = new HashMap<>();

        // An unknown registration: the server's refusal is a SERVER_ERROR, reported to listeners.
        AppSDKException deletedUnknown = failure(() -> sdk.deleteRegistration(ActivityProxy.createFromAppContext(app, false), session("bob"), "bm9wZQ", extras));
        assertEquals(ResultType.SERVER_ERROR, deletedUnknown.getResultType());
        assertEquals("DELETE_REG", deletedUnknown.getAdditionalData().get(AppSDKException.KEY_OPERATION_TYPE).getAsString());
        assertTrue(events.contains("failure DELETE_REG SERVER_ERROR"));

        // No session: the server answers HTTP 401 with no body.
        AppSDKException listed = failure(() -> sdk.getRegistrations(new SessionData(), extras));
        assertEquals(ResultType.BAD_SESSION, listed.getResultType());
        assertEquals("401", listed.getAdditionalData().get(AppSDKException.KEY_HTTP_STATUS_CODE).getAsString());

        // An empty registration ID is refused before any request.
        int sent = server.requests.size();
        AppSDKException deleted = failure(() -> sdk.deleteRegistration(ActivityProxy.createFromAppContext(app, false), session("bob"), "", extras));
        assertEquals(ResultType.FAILURE, deleted.getResultType());
        assertEquals(sent, server.requests.size());

        // Nothing listens on this port any more.
        FidoServer gone = new FidoServer();
        gone.close();
        AppSDKPlus offline = new AppSDKPlus(new AppSdkPlusConfig(gone.url("reg"), gone.url("auth"), "JSON", true), app);
        assertEquals(ResultType.CONNECTION_ERROR, failure(() -> offline.getRegistrations(session("bob"), extras)).getResultType());
    }

    @Test
    public void sessionRefusedWithAnEmptyBodyIsABadSession() throws Exception {
        // A server that answers HTTP 401 with no body at all (Content-Length: 0).
        com.sun.net.httpserver.HttpServer bare = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        bare.start();
        try {
            String url = "http://127.0.0.1:" + bare.getAddress().getPort() + "/reg";
            AppSDKPlus sdk = new AppSDKPlus(new AppSdkPlusConfig(url, url, "JSON", true), app);
            assertEquals(ResultType.BAD_SESSION, failure(() -> sdk.getRegistrations(session("bob"), new HashMap<>())).getResultType());
        } finally {
            bare.stop(0);
        }
    }

    @Test
    public void appLinkWithUnreadableDataClosesWithoutACrash() throws Exception {
        String linkData = android.util.Base64.encodeToString("not json".getBytes(java.nio.charset.StandardCharsets.UTF_8),
                android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
        Intent link = new Intent(app, com.dorrotro.android.client.oobsdk.OOBHandlerActivity.class)
                .setData(android.net.Uri.parse("https://rp.example/oob?link_data=" + linkData));
        ActivityController<com.dorrotro.android.client.oobsdk.OOBHandlerActivity> controller =
                Robolectric.buildActivity(com.dorrotro.android.client.oobsdk.OOBHandlerActivity.class, link).setup();
        waitFor(() -> controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void userDataAndPendingAuths() throws Exception {
        FidoServer.Registration reg = server.addRegistration("carol", "ABCD#0001", "a2V5MQ", "Phone key");
        AppSDKPlus sdk = sdk();
        assertTrue(inBackground(() -> sdk.getPendingAuths(session("carol"), new HashMap<>())).isEmpty());
        // A QR sign-in started for carol, with its notification text, is pending until a device finishes it.
        HashMap<String, String> notification = new HashMap<>();
        notification.put("authNotificationText", "Sign in to Shop");
        com.dorrotro.android.client.appsdk_plus.QRCodeSession qr = inBackground(() -> sdk.getQRCodeForAuth(session("carol"), notification));
        List<unnamed.PendingTransaction> pending = inBackground(() -> sdk.getPendingAuths(session("carol"), new HashMap<>()));
        assertEquals(1, pending.size());
        assertEquals(qr.getModeResult().rawData, pending.get(0).rawData);
        assertEquals("Sign in to Shop", pending.get(0).transactionText);
        assertTrue(Long.parseLong(pending.get(0).remainingTimeMillis) > 0);
        String userData = inBackground(() -> sdk.fetchUserData(session("carol")));
        assertTrue(userData, userData.contains("\"statusCode\":\"4000\"") && userData.contains(reg.handle) && userData.contains("Phone key"));
        assertTrue(inBackground(() -> sdk.purgeUserData(session("carol"))).contains("\"statusCode\":\"4000\""));
        assertTrue(inBackground(() -> sdk.fetchUserData(session("carol"))).contains("\"statusCode\":\"4430\""));
        assertNull(server.registrations.get("carol"));
    }

    AppSDKException failure(Runnable call) throws Exception {
        try {
            inBackground(() -> {
                call.run();
                return null;
            });
        } catch (java.util.concurrent.ExecutionException e) {
            if (e.getCause() instanceof AppSDKException) {
                return (AppSDKException) e.getCause();
            }
            throw e;
        }
        fail("no AppSDKException");
        return null;
    }
}
