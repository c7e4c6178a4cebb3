package com.dorrotro.android.uaf.framework.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.mfac.ASMCommunicationClientRequest;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.garletra.android.framework.service.Mfac;
import com.pelvatix.mips.services.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import stubs.RemoteAsmApp;

/** An ASM in another app, found and called over its bound service. */
@RunWith(RobolectricTestRunner.class)
public class RemoteAsmTest {
    Application app;
    final RemoteAsmApp asmApp = new RemoteAsmApp();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppSDKConfig.instance = null;
        Start.forgetUafClient();
        Mfac.init(app);
        asmApp.install(app);
    }

    @After
    public void tearDown() {
        AppSDKConfig.instance = null;
    }

    <T> T inBackground(Callable<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<T> future = executor.submit(call);
            for (int i = 0; i < 500 && !future.isDone(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            return future.get();
        } finally {
            executor.shutdown();
        }
    }

    static ICommunicationClientResponse answerTo(String[] answer) {
        return new ICommunicationClientResponse() {
            @Override
            public void onRemoveRequest() {
            }

            @Override
            public void onError(String error) {
                answer[0] = "error " + error;
            }

            @Override
            public void onResponse(String requestId, Object data) {
                answer[0] = (String) data;
            }
        };
    }

    @Test
    public void remoteAsmServiceIsFoundAndAnswers() throws Exception {
        UAFServiceASMCommunicationClient client = new UAFServiceASMCommunicationClient();
        String[] modules = inBackground(() -> client.getServiceModuleList("ASM"));
        String id = RemoteAsmApp.SERVICE.getPackageName() + "," + RemoteAsmApp.SERVICE.getClassName();
        assertArrayEquals(new String[]{id}, modules);

        String[] answer = new String[1];
        client.sendRequest(id, "GetInfo", new ASMCommunicationClientRequest("{\"requestType\":\"GetInfo\"}"),
                answerTo(answer));
        assertTrue(answer[0], answer[0].contains("ABCD#0001"));
        assertEquals(1, asmApp.received.size());

        // An unknown service gets no call and a null answer.
        client.sendRequest("com.example.other,X", "GetInfo", new ASMCommunicationClientRequest("{}"),
                answerTo(answer));
        assertEquals(null, answer[0]);
        assertEquals(1, asmApp.received.size());
    }

    @Test
    public void proxyListsRemoteAsmsOnlyWhenConfigured() throws Exception {
        Map<String, ICommunicationClient> clients = new HashMap<>();
        clients.put(ASMCommunicationClientProxy.ASMDestinationType.ASM_SERVICE, new UAFServiceASMCommunicationClient());
        // useRemoteASM is off by default: no remote module is even looked up.
        assertEquals(0, inBackground(() -> new ASMCommunicationClientProxy(clients).getServiceModuleList("ASM")).length);
        assertEquals(0, asmApp.received.size());

        // SERVICE modules are offered only next to a matching INTENT module (none here).
        AppSDKConfig.getInstance(app).set(AppSDKConfig.Key.useRemoteASM, new com.google.gson.JsonPrimitive(true));
        assertEquals(0, inBackground(() -> new ASMCommunicationClientProxy(clients).getServiceModuleList("ASM")).length);
    }
}
