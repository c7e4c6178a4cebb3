package com.dorrotro.android.client.asm.core.uaf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticateIn;
import com.dorrotro.android.client.asm.api.uaf.json.RegisterIn;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.ITransactionUI;
import com.dorrotro.android.client.utils.TransactionUIFactory;
import com.dorrotro.android.client.utils.Outcome;
import com.pelvatix.asm.silent.MyAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.descriptor.fps.FpAuthDescriptor;
import com.dorrotro.android.client.asm.descriptor.fps.UnboundBiometricDescriptor;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppUtils;
import com.dorrotro.android.uaf.framework.service.Authenticator;
import com.dorrotro.android.uaf.framework.service.AuthenticatorManager;
import com.garletra.android.framework.service.Mfac;
import com.pelvatix.mips.services.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;

import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import stubs.AndroidKeyStoreProvider;

/** The in-app ASM (silent authenticator on the key store kernel) driven by UAF ASM JSON requests. */
@RunWith(RobolectricTestRunner.class)
public class LocalAsmTest {
    private static final String APP_ID = "https://rp.example/facets.json";
    private static final int B64 = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private Application app;
    private LocalAsmClient asm;

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
        ShadowBiometricPrompt.reset();
        AppSDKConfig.instance = null;
        AppUtils.setSignature("308201a3");
        app = RuntimeEnvironment.getApplication();
        asm = new LocalAsmClient(new ActivityProxy(app, false));
    }

    @After
    public void tearDown() {
        AppUtils.setSignature((String) null);
        AppSDKConfig.instance = null;
    }

    private static JsonObject request(String type, String args) {
        return JsonParser.parseString("{\"requestType\":\"" + type + "\",\"asmVersion\":{\"major\":1,\"minor\":0},"
                + "\"authenticatorIndex\":0,\"args\":" + args + ",\"exts\":[]}").getAsJsonObject();
    }

    private JsonObject send(JsonObject request) {
        return JsonParser.parseString(asm.process(request.toString(), null)).getAsJsonObject();
    }

    /** Reads the TLV at the buffer's position: returns {tag, whole TLV bytes, value}. */
    private static Object[] tlv(ByteBuffer buf) {
        int start = buf.position();
        short tag = buf.getShort();
        int len = buf.getShort() & 0xFFFF;
        byte[] value = new byte[len];
        buf.get(value);
        byte[] whole = new byte[4 + len];
        System.arraycopy(buf.array(), start, whole, 0, whole.length);
        return new Object[]{tag, whole, value};
    }

    private static byte[] find(byte[] data, int wanted) {
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        while (buf.hasRemaining()) {
            Object[] t = tlv(buf);
            if ((short) t[0] == (short) wanted) return (byte[]) t[2];
        }
        return null;
    }

    /** The value of the KRD TLV inside a registration answer's assertion. */
    private static byte[] krdValue(JsonObject reg) {
        return (byte[]) tlv(ByteBuffer.wrap((byte[]) tlv(ByteBuffer.wrap(Base64.decode(reg.getAsJsonObject("responseData")
                .get("assertion").getAsString(), B64)).order(ByteOrder.LITTLE_ENDIAN))[2]).order(ByteOrder.LITTLE_ENDIAN))[2];
    }

    private static PublicKey ecKey(byte[] raw) throws Exception {
        AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
        params.init(new ECGenParameterSpec("secp256r1"));
        ECPoint w = new ECPoint(new BigInteger(1, java.util.Arrays.copyOfRange(raw, 1, 33)),
                new BigInteger(1, java.util.Arrays.copyOfRange(raw, 33, 65)));
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, params.getParameterSpec(ECParameterSpec.class)));
    }

    private static boolean verifies(PublicKey key, byte[] signed, byte[] rawSignature) throws Exception {
        Signature s = Signature.getInstance("SHA256withECDSAinP1363Format");
        s.initVerify(key);
        s.update(signed);
        return s.verify(rawSignature);
    }

    private static byte[] sha256(String s) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
    }

    @Test
    public void registerSignsWithItsKeyAuthenticateSignsWithTheSameKeyDeregisterRemovesIt() throws Exception {
        JsonObject info = send(request("GetInfo", "{}"));
        assertEquals(0, info.get("statusCode").getAsInt());
        assertEquals("565a#0000", info.getAsJsonObject("responseData").getAsJsonArray("Authenticators")
                .get(0).getAsJsonObject().get("aaid").getAsString());

        JsonObject reg = send(request("Register", "{\"appID\":\"" + APP_ID + "\",\"username\":\"alice\","
                + "\"finalChallenge\":\"ZmMtcmVn\",\"attestationType\":15880}"));
        assertEquals(0, reg.get("statusCode").getAsInt());
        assertEquals("UAFV1TLV", reg.getAsJsonObject("responseData").get("assertionScheme").getAsString());
        byte[] assertion = Base64.decode(reg.getAsJsonObject("responseData").get("assertion").getAsString(), B64);

        // TAG_UAFV1_REG_ASSERTION { TAG_UAFV1_KRD {...}, TAG_ATTESTATION_BASIC_SURROGATE { TAG_SIGNATURE } }
        ByteBuffer outer = ByteBuffer.wrap(assertion).order(ByteOrder.LITTLE_ENDIAN);
        Object[] regAssertion = tlv(outer);
        assertEquals((short) 0x3E01, regAssertion[0]);
        ByteBuffer inner = ByteBuffer.wrap((byte[]) regAssertion[2]).order(ByteOrder.LITTLE_ENDIAN);
        Object[] krd = tlv(inner);
        assertEquals((short) 0x3E03, krd[0]);
        byte[] signature = find((byte[]) tlv(inner)[2], 0x2E06);
        byte[] krdValue = (byte[]) krd[2];
        assertEquals("565a#0000", new String(find(krdValue, 0x2E0B), "UTF-8"));
        assertArrayEquals(sha256("ZmMtcmVn"), find(krdValue, 0x2E0A));
        PublicKey uauth = ecKey(find(krdValue, 0x2E0C));
        assertTrue(verifies(uauth, (byte[]) krd[1], signature));
        String keyID = Base64.encodeToString(find(krdValue, 0x2E09), B64);

        JsonObject regs = send(request("GetRegistrations", "{}"));
        assertEquals(keyID, regs.getAsJsonObject("responseData").getAsJsonArray("appRegs").get(0).getAsJsonObject()
                .getAsJsonArray("keyIDs").get(0).getAsString());

        JsonObject auth = send(request("Authenticate", "{\"appID\":\"" + APP_ID + "\",\"keyIDs\":[\"" + keyID + "\"],"
                + "\"finalChallenge\":\"ZmMtYXV0aA\"}"));
        assertEquals(0, auth.get("statusCode").getAsInt());
        byte[] authAssertion = Base64.decode(auth.getAsJsonObject("responseData").get("assertion").getAsString(), B64);
        // TAG_UAFV1_AUTH_ASSERTION { TAG_UAFV1_SIGNED_DATA {...}, TAG_SIGNATURE }
        ByteBuffer authInner = ByteBuffer.wrap((byte[]) tlv(ByteBuffer.wrap(authAssertion).order(ByteOrder.LITTLE_ENDIAN))[2])
                .order(ByteOrder.LITTLE_ENDIAN);
        Object[] signedData = tlv(authInner);
        assertEquals((short) 0x3E04, signedData[0]);
        assertArrayEquals(sha256("ZmMtYXV0aA"), find((byte[]) signedData[2], 0x2E0A));
        assertEquals(keyID, Base64.encodeToString(find((byte[]) signedData[2], 0x2E09), B64));
        assertTrue(verifies(uauth, (byte[]) signedData[1], (byte[]) tlv(authInner)[2]));

        JsonObject dereg = send(request("Deregister", "{\"appID\":\"" + APP_ID + "\",\"keyID\":\"" + keyID + "\"}"));
        assertEquals(0, dereg.get("statusCode").getAsInt());
        assertEquals(0, send(request("GetRegistrations", "{}")).getAsJsonObject("responseData")
                .getAsJsonArray("appRegs").size());
        // USER_NOT_ENROLLED: the silent matcher counts as enrolled only while a registration exists
        assertEquals(17, send(request("Authenticate", "{\"appID\":\"" + APP_ID + "\",\"keyIDs\":[\"" + keyID + "\"],"
                + "\"finalChallenge\":\"ZmMtYXV0aA\"}")).get("statusCode").getAsInt());
    }

    /** Runs the request off the main thread (the matcher waits for its prompt there); answers the prompt with the user's action. */
    private JsonObject sendWhilePrompting(JsonObject request, Runnable userAction) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<String> answer = executor.submit(() -> asm.process(request.toString(), null));
            for (int i = 0; i < 1000 && !answer.isDone(); i++) {
                ShadowLooper.idleMainLooper();
                if (ShadowBiometricPrompt.getCurrentPrompt() != null) {
                    userAction.run();
                    ShadowLooper.idleMainLooper();
                }
                Thread.sleep(10);
            }
            return JsonParser.parseString(answer.get()).getAsJsonObject();
        } finally {
            executor.shutdown();
        }
    }

    @Test
    public void theUafClientFindsEachOnDeviceAuthenticator() throws Exception {
        // A phone with a biometric enrolled: the silent, fingerprint, class 2/5 and unbound biometric authenticators.
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        Start.forgetUafClient();
        Mfac.init(app);
        java.util.List<String> aaids = new java.util.ArrayList<>();
        for (Authenticator authenticator : AuthenticatorManager.instance(new ActivityProxy(app, false)).getAuthenticators()) {
            aaids.add(authenticator.info.aaid);
        }
        assertEquals(java.util.Arrays.asList("565a#0000", "4e4e#4010", "4e4e#40b1", "4e4e#40aa"), aaids);
    }

    @Test
    public void biometricAuthenticatorReportsTheUsersCancelAndUnknownKeys() throws Exception {
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        asm = new LocalAsmClient(new ActivityProxy(app, true), new UnboundBiometricDescriptor(app));
        JsonObject register = request("Register", "{\"appID\":\"" + APP_ID + "\",\"username\":\"bob\","
                + "\"finalChallenge\":\"ZmMtcmVn\",\"attestationType\":15880}");

        // CANCELED: the user closed the biometric prompt; nothing is registered
        JsonObject canceled = sendWhilePrompting(register, () -> ShadowBiometricPrompt.authenticateCurrentSessionWithError(
                BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Canceled by user"));
        assertEquals(3, canceled.get("statusCode").getAsInt());
        assertEquals(0, send(request("GetRegistrations", "{}")).getAsJsonObject("responseData")
                .getAsJsonArray("appRegs").size());

        JsonObject reg = sendWhilePrompting(register, ShadowBiometricPrompt::authenticateCurrentSessionSuccessfully);
        assertEquals(0, reg.get("statusCode").getAsInt());
        assertEquals("4e4e#40aa", new String(find(krdValue(reg), 0x2E0B), "UTF-8"));

        // ACCESS_DENIED: the key ID names no registration of this caller
        assertEquals(2, send(request("Authenticate", "{\"appID\":\"" + APP_ID + "\",\"keyIDs\":[\"bm8ta2V5\"],"
                + "\"finalChallenge\":\"ZmMtYXV0aA\"}")).get("statusCode").getAsInt());
    }

    @Test
    public void fingerprintAuthenticatorSignsWithTheSignatureThePromptUnlocked() throws Exception {
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        asm = new LocalAsmClient(new ActivityProxy(app, true), new FpAuthDescriptor(app));

        JsonObject reg = sendWhilePrompting(request("Register", "{\"appID\":\"" + APP_ID + "\",\"username\":\"carol\","
                + "\"finalChallenge\":\"ZmMtcmVn\",\"attestationType\":15880}"), ShadowBiometricPrompt::authenticateCurrentSessionSuccessfully);
        assertEquals(0, reg.get("statusCode").getAsInt());
        ByteBuffer inner = ByteBuffer.wrap((byte[]) tlv(ByteBuffer.wrap(Base64.decode(reg.getAsJsonObject("responseData")
                .get("assertion").getAsString(), B64)).order(ByteOrder.LITTLE_ENDIAN))[2]).order(ByteOrder.LITTLE_ENDIAN);
        Object[] krd = tlv(inner);
        assertEquals("4e4e#4010", new String(find((byte[]) krd[2], 0x2E0B), "UTF-8"));
        assertTrue(verifies(ecKey(find((byte[]) krd[2], 0x2E0C)), (byte[]) krd[1], find((byte[]) tlv(inner)[2], 0x2E06)));
    }

    @Test
    public void signingRefusesAKeyHandleWhoseAccessTokenBelongsToAnotherAppID() throws Exception {
        AuthenticatorCore core = new AuthenticatorCore(new MyAuthenticatorDescriptor(app));
        core.initialize(app, core.descriptor.getAAIDInfo().get("NNL_KS_UAF"));
        ActivityProxy proxy = new ActivityProxy(app, false);
        Gson gson = new Gson();
        assertEquals(Outcome.SUCCESS, core.register(gson.fromJson("{\"appID\":\"" + APP_ID + "\",\"username\":\"alice\","
                + "\"finalChallenge\":\"ZmMtcmVn\",\"attestationType\":15880}", RegisterIn.class), new ArrayList<>(), proxy, null)
                .getOutcome());

        // A sign request for another AppID carrying the key handle registered for APP_ID
        AuthenticateIn other = gson.fromJson("{\"appID\":\"https://other.example/facets.json\",\"finalChallenge\":\"ZmMtYXV0aA\"}",
                AuthenticateIn.class);
        byte[] finalChallenge = core.akProcessor.prepareFinalChallenge(other.finalChallenge);
        AuthenticatorCore.UserVerifyResponse verified = core.verifyUser(null, null, finalChallenge, proxy, new ArrayList<>(), "", other);
        ArrayList<String> keyHandles = new ArrayList<>();
        keyHandles.add(core.database.getRegistrations().get(0).keyHandle);
        try {
            core.signWithAK(null, null, other, verified, finalChallenge, new ArrayList<>(), keyHandles, false);
            fail("signed with a key handle of another AppID");
        } catch (AsmException e) {
            assertEquals(Outcome.ACCESS_DENIED, e.error());
        }
    }

    @Test
    public void registrationCountersCarryTheSignCounterBeforeTheRegistrationCounter() throws Exception {
        String register = "{\"appID\":\"" + APP_ID + "\",\"username\":\"alice\",\"finalChallenge\":\"ZmMtcmVn\",\"attestationType\":15880}";
        JsonObject first = send(request("Register", register));
        String keyID = Base64.encodeToString(find(krdValue(first), 0x2E09), B64);
        assertEquals(0, send(request("Authenticate", "{\"appID\":\"" + APP_ID + "\",\"keyIDs\":[\"" + keyID + "\"],"
                + "\"finalChallenge\":\"ZmMtYXV0aA\"}")).get("statusCode").getAsInt());

        // Second registration: two registrations and one authentication make 3 signatures and 2 registrations
        JsonObject second = send(request("Register", register));
        ByteBuffer counters = ByteBuffer.wrap(find(krdValue(second), 0x2E0D)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(3, counters.getInt());
        assertEquals(2, counters.getInt());
    }

    @Test
    public void aRequestFromAnotherAppWhileThePromptIsOpenLeavesTheFirstRequestsCaller() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("3082010a0282010100bad0")};
        shadowOf(app.getPackageManager()).installPackage(other);
        JsonObject reg = send(request("Register", "{\"appID\":\"" + APP_ID + "\",\"username\":\"alice\","
                + "\"finalChallenge\":\"ZmMtcmVn\",\"attestationType\":15880}"));
        assertEquals(0, reg.get("statusCode").getAsInt());

        // While this app's transaction prompt is open, the other app asks for its registrations
        TransactionUIFactory.setInstance(new TransactionUIFactory() {
            @Override
            public ITransactionUI createTransactionUIInstance() {
                return (proxy, display, mime, params) -> {
                    ExecutorService otherApp = Executors.newSingleThreadExecutor();
                    try {
                        otherApp.submit(() -> asm.process(request("GetRegistrations", "{}").toString(), "com.example.other")).get();
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    } finally {
                        otherApp.shutdown();
                    }
                    return Outcome.SUCCESS;
                };
            }
        });
        try {
            assertEquals(0, send(request("Authenticate", "{\"appID\":\"" + APP_ID + "\",\"finalChallenge\":\"ZmMtYXV0aA\","
                    + "\"transaction\":[{\"contentType\":\"text/plain\",\"content\":\"UGF5IDEwIEVVUg\"}]}")).get("statusCode").getAsInt());
        } finally {
            TransactionUIFactory.instance = null;
        }
    }
}
