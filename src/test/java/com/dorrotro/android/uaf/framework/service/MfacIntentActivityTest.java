package com.dorrotro.android.uaf.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.AppUtils;
import com.dorrotro.android.client.utils.WorkerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import com.pelvatix.mips.services.Start;
import stubs.AndroidKeyStoreProvider;
import stubs.FidoServer;
import stubs.StubTls;
import stubs.PhoneHttps;
import stubs.RemoteAsmApp;
import stubs.TrustedFacetsServer;

/**
 * A relying-party app starts the in-app UAF client (MfacIntentActivity) with a UAF
 * request intent; the client checks the caller's facet against the AppID's trusted facets, has the
 * ASM (another app's bound service) sign, and answers the UAF response that the FIDO server takes.
 */
@RunWith(RobolectricTestRunner.class)
public class MfacIntentActivityTest {
    static final String RP = "com.example.rp";
    Application app;
    FidoServer fido;
    TrustedFacetsServer facets;
    final RemoteAsmApp asm = new RemoteAsmApp();
    final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** The user of the relying party's session. */
    String user = "alice";
    /** The authenticators (titles) that the picker listed. */
    final List<String> listed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppSDKConfig.instance = null;
        Start.forgetUafClient();
        // The relying party's app, signed by its developer, as the installer puts it on the phone.
        PackageInfo rp = new PackageInfo();
        rp.packageName = RP;
        rp.signatures = new Signature[]{new Signature("3082010a0282010100abcdef")};
        shadowOf(app.getPackageManager()).installPackage(rp);
        PhoneHttps.install();
        StubTls.trustOnDevice();
        fido = new FidoServer();
        facets = new TrustedFacetsServer();
        facets.facetsJson = "{\"trustedFacets\":[{\"version\":{\"major\":1,\"minor\":0},\"ids\":[\""
                + AppUtils.computeUafFacetId(app, RP) + "\"]}]}";
        asm.install(app);
        AppSDKConfig.getInstance(app).set(AppSDKConfig.Key.useRemoteASM, new JsonPrimitive(true));
        // Robolectric loads a screen's classes slowly the first time; shown once beforehand.
        Robolectric.buildActivity(WorkerActivity.class).setup().pause().stop().destroy();
    }

    @After
    public void tearDown() {
        fido.close();
        facets.close();
        AppSDKConfig.instance = null;
    }

    /** The host's part: activities the client starts (its worker) are created; in the picker, the user taps the other app's authenticator. */
    void hostStep() {
        ShadowLooper.idleMainLooper();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(Start.launchAcceptingEula(next));
            if (started.get(started.size() - 1).get() instanceof SelectAuthenticatorActivity) {
                ListView list = started.get(started.size() - 1).get().findViewById(unnamed.R.id.list);
                // a screen tall enough to show every row
                list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                        android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 4000);
                for (int i = 0; i < list.getChildCount(); i++) {
                    boolean icon = ((ImageView) list.getChildAt(i).findViewById(unnamed.R.id.item_icon)).getDrawable() != null;
                    listed.add(((TextView) list.getChildAt(i).findViewById(unnamed.R.id.item_title)).getText() + (icon ? " with icon" : ""));
                }
                int remote = listed.indexOf("Remote with icon");
                list.performItemClick(list.getChildAt(remote), remote, remote);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The relying-party app starts the UAF client for a result with one UAF message; the result intent. */
    Intent uafOperation(String uafProtocolMessage, String caller) throws Exception {
        return uafIntent("UAF_OPERATION", uafProtocolMessage, caller);
    }

    Intent uafIntent(String type, String uafProtocolMessage, String caller) throws Exception {
        JsonObject message = new JsonObject();
        message.addProperty("uafProtocolMessage", uafProtocolMessage);
        Intent intent = new Intent("org.braderix.intent.FIDO_OPERATION").setType("application/fido.uaf_client+json")
                .setClass(app, MfacIntentActivity.class)
                .putExtra("UAFIntentType", type).putExtra("message", message.toString());
        ActivityController<MfacIntentActivity> controller = Robolectric.buildActivity(MfacIntentActivity.class, intent);
        shadowOf(controller.get()).setCallingPackage(caller);
        controller.setup();
        for (int i = 0; i < 1000 && !controller.get().isFinishing(); i++) {
            hostStep();
            Thread.sleep(10);
        }
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        return shadowOf(controller.get()).getResultIntent();
    }

    /** A call of the FIDO server's REST API; the relying party's server part. */
    JsonObject server(String path, String operation, JsonObject request) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("operation", operation);
        JsonObject session = new JsonObject();
        session.addProperty("user", user);
        body.add("sessionData", session);
        body.addProperty("request", Base64.getUrlEncoder().withoutPadding().encodeToString(request.toString().getBytes(StandardCharsets.UTF_8)));
        HttpsURLConnection connection = (HttpsURLConnection) new URL(fido.url(path)).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The server's UAF request, with the relying party's AppID (its trusted facets URL) and policy. */
    String serverRequest(String path, String operation) throws Exception {
        JsonObject client = JsonParser.parseString("{\"version\":\"1.0\",\"sdk\":{\"protocols\":[\"uaf_1.0\"]}}").getAsJsonObject();
        String encoded = server(path, operation, client).get("message").getAsString();
        JsonObject message = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray uaf = JsonParser.parseString(message.get("protocolMessage").getAsString()).getAsJsonArray();
        uaf.get(0).getAsJsonObject().getAsJsonObject("header").addProperty("appID", facets.url("facets"));
        // The relying party accepts the other app's authenticator.
        return uaf.toString().replace("\"aaid\":[]", "\"aaid\":[\"" + RemoteAsmApp.AAID + "\"]");
    }

    String finish(String path, String operation, Intent result) throws Exception {
        assertEquals(0, result.getShortExtra("errorCode", (short) -1));
        assertEquals("UAF_OPERATION_RESULT", result.getStringExtra("UAFIntentType"));
        JsonObject message = JsonParser.parseString(result.getStringExtra("message")).getAsJsonObject();
        JsonObject client = new JsonObject();
        client.addProperty("protocolMessage", message.get("uafProtocolMessage").getAsString());
        return server(path, operation, client).get("statusCode").getAsString();
    }

    @Test
    public void registerThenAuthenticateWithTheServer() throws Exception {
        // Authenticator selection is on and this app's own authenticators (keys in the phone's key store) are
        // there too: for a relying party that accepts any, the user picks the other app's in the list of all.
        AndroidKeyStoreProvider.install();
        AppSDKConfig.getInstance(app).set(AppSDKConfig.Key.asmSelectionEnabled, new JsonPrimitive(true));
        Intent reg = uafOperation(serverRequest("reg", "INIT_REG").replace("\"" + RemoteAsmApp.AAID + "\"", ""), RP);
        assertTrue(listed.toString(), listed.size() > 1 && listed.contains("Remote with icon"));
        assertEquals("4000", finish("reg", "FINISH_REG", reg));
        assertEquals(RemoteAsmApp.AAID, fido.registrationsOf("alice").get(0).aaid);

        Intent auth = uafOperation(serverRequest("auth", "INIT_AUTH"), RP);
        assertEquals("4000", finish("auth", "FINISH_AUTH", auth));
        assertTrue(asm.received.stream().anyMatch(r -> r.contains("\"Authenticate\"")));

        // A second user registers with the other app's authenticator too; it signs his authentication with his key.
        user = "bob";
        assertEquals("4000", finish("reg", "FINISH_REG", uafOperation(serverRequest("reg", "INIT_REG"), RP)));
        assertEquals("4000", finish("auth", "FINISH_AUTH", uafOperation(serverRequest("auth", "INIT_AUTH"), RP)));
    }

    static short errorOf(Intent result) {
        return result.getShortExtra("errorCode", (short) -1);
    }

    @Test
    public void refusedRequests() throws Exception {
        // Not a UAF message: PROTOCOL_ERROR (6).
        assertEquals(6, errorOf(uafOperation("[{\"header\":{}}]", RP)));
        // A policy no authenticator here meets: NO_MATCH (5).
        String request = serverRequest("reg", "INIT_REG").replace(RemoteAsmApp.AAID, "FFFF#0001");
        assertEquals(5, errorOf(uafOperation(request, RP)));
        // An app that the AppID's trusted facets do not list: APP_NOT_FOUND (7); the ASM is not asked to register.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.signatures = new Signature[]{new Signature("3082010a0282010100bad0")};
        shadowOf(app.getPackageManager()).installPackage(other);
        assertEquals(7, errorOf(uafOperation(serverRequest("reg", "INIT_REG"), "com.example.other")));
        assertTrue(asm.received.stream().noneMatch(r -> r.contains("\"Register\"")));
        // An Auth request while the ASM holds no key for this AppID: no authenticator (NO_MATCH).
        assertEquals(5, errorOf(uafOperation(serverRequest("reg", "INIT_REG").replace("\"op\":\"Reg\"", "\"op\":\"Auth\""), RP)));
        // An authentication whose signature was altered on its way: the server refuses it.
        assertEquals("4000", finish("reg", "FINISH_REG", uafOperation(serverRequest("reg", "INIT_REG"), RP)));
        Intent auth = uafOperation(serverRequest("auth", "INIT_AUTH"), RP);
        JsonObject message = JsonParser.parseString(auth.getStringExtra("message")).getAsJsonObject();
        JsonArray uaf = JsonParser.parseString(message.get("uafProtocolMessage").getAsString()).getAsJsonArray();
        JsonObject assertion = uaf.get(0).getAsJsonObject().getAsJsonArray("assertions").get(0).getAsJsonObject();
        byte[] signed = Base64.getUrlDecoder().decode(assertion.get("assertion").getAsString());
        signed[signed.length - 1] ^= 1;
        assertion.addProperty("assertion", Base64.getUrlEncoder().withoutPadding().encodeToString(signed));
        message.addProperty("uafProtocolMessage", uaf.toString());
        assertEquals("4400", finish("auth", "FINISH_AUTH", auth.putExtra("message", message.toString())));
    }

    @Test
    public void discoverCheckPolicyAndDeregister() throws Exception {
        Intent discover = uafIntent("DISCOVER", null, RP);
        assertEquals("DISCOVER_RESULT", discover.getStringExtra("UAFIntentType"));
        assertTrue(discover.getStringExtra("discoveryData").contains(RemoteAsmApp.AAID));

        String request = serverRequest("reg", "INIT_REG");
        Intent policy = uafIntent("CHECK_POLICY", request, RP);
        assertEquals("CHECK_POLICY_RESULT", policy.getStringExtra("UAFIntentType"));
        assertEquals(0, errorOf(policy));
        assertTrue(asm.keys.isEmpty());

        assertEquals(0, errorOf(uafOperation(request, RP)));
        String appID = facets.url("facets");
        String keyID = asm.keys.get(appID).keySet().iterator().next();
        String dereg = "[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Dereg\",\"appID\":\"" + appID
                + "\"},\"authenticators\":[{\"aaid\":\"" + RemoteAsmApp.AAID + "\",\"keyID\":\"" + keyID + "\"}]}]";
        assertEquals(0, errorOf(uafOperation(dereg, RP)));
        assertTrue(asm.keys.get(appID).isEmpty());
    }
}
