/*
 * Collects the ASM communication clients in a fixed order and builds Authenticator objects from
 * each module's GetInfo reply. The in-app ASM comes first, then the remote-service client when
 * configured. getAuthenticators sends a raw GetInfo to every ASM module each client lists. It
 * skips modules that fail or answer without Authenticators, so one broken ASM does not hide the
 * others. deregisterAuthenticator sends Deregister to each matching authenticator and logs
 * failures instead of stopping.
 */
package com.dorrotro.android.uaf.framework.service;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.uaf.json.ASMResponse;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.garletra.android.framework.service.Mfac;
import com.garletra.uaf.ver0100.types.DeregisterAuthenticator;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the authenticators of the ASMs this client can reach (GetInfo to each module of each ASM
 * communication client) and deregisters keys on them: the in-app ASM (LOCAL) and, when the
 * configuration's useRemoteASM is set, ASMs in other apps (bound services).
 */
public class AuthenticatorManager {
    public final ActivityProxy activityProxy;
    /**
     * Insertion order is kept, so local-ASM authenticators come before remote ones in
     * getAuthenticators.
     */
    public final Map<String, ICommunicationClient> clients = new LinkedHashMap<>();

    public AuthenticatorManager(ActivityProxy activityProxy) {
        this.activityProxy = activityProxy;
        // The in-app ASM, looked up by name as the SDK looks up this client (it may be left out).
        try {
            // Catching RuntimeException too covers a found class that is not an
            // ICommunicationClient (ClassCastException); the manager then runs without a local
            // ASM.
            clients.put(ASMCommunicationClientProxy.ASMDestinationType.ASM_LOCAL, (ICommunicationClient) Class
                    .forName("com.dorrotro.android.client.asm.core.uaf.LocalAsmClient")
                    .getConstructor(ActivityProxy.class).newInstance(activityProxy));
        } catch (ReflectiveOperationException | RuntimeException e) {
            Logger.i("AuthenticatorManager", "No local ASM: " + e);
        }
        // The flag is read on every construction, so a config change applies to the next manager
        // built.
        if (Mfac.Instance().getConfig().get(AppSDKConfig.Key.useRemoteASM).getAsBoolean()) {
            clients.put(ASMCommunicationClientProxy.ASMDestinationType.ASM_SERVICE, new UAFServiceASMCommunicationClient());
        }
    }

    public static AuthenticatorManager instance(ActivityProxy activityProxy) {
        // Each call builds a new manager, repeating the client lookup and the config check.
        return new AuthenticatorManager(activityProxy);
    }

    public List<Authenticator> getAuthenticators() {
        List<Authenticator> authenticators = new ArrayList<>();
        for (Map.Entry<String, ICommunicationClient> entry : clients.entrySet()) {
            String[] modules = entry.getValue().getServiceModuleList("ASM");
            // A client that reports no ASM modules contributes nothing.
            if (modules == null) {
                continue;
            }
            for (String module : modules) {
                try {
                    ASMResponse response = Authenticator.exchange(entry.getValue(), module, "GetInfo",
                            "{\"requestType\":\"GetInfo\",\"asmVersion\":{\"major\":1,\"minor\":0}}");
                    // A non-OK status is logged and skipped here, whereas send would throw.
                    if (response.getOutcome() != Outcome.SUCCESS || response.responseData == null
                            || !response.responseData.has("Authenticators")) {
                        Logger.w("AuthenticatorManager", "GetInfo failed: " + module);
                        continue;
                    }
                    // Each entry becomes one Authenticator sharing the same client and module,
                    // told apart by its info's authenticatorIndex.
                    for (JsonElement info : response.responseData.getAsJsonArray("Authenticators")) {
                        authenticators.add(new Authenticator(entry.getValue(), module, new Gson().fromJson(info, AuthenticatorInfo.class)));
                    }
                } catch (AsmException | IllegalStateException e) {
                    Logger.e("AuthenticatorManager", "ASM " + module + " not usable", e);
                }
            }
        }
        return authenticators;
    }

    /** Deregisters the key (or, with an empty AAID, every key of the appID) on each matching authenticator. */
    public void deregisterAuthenticator(DeregisterAuthenticator deregAuthenticator, List<Authenticator> authenticators,
                                        String appId, List<Extension> exts) {
        for (Authenticator authenticator : authenticators) {
            // An empty AAID matches every authenticator. Otherwise the compare ignores case, e.g.
            // "abcd#0001" matches "ABCD#0001".
            if (deregAuthenticator.aaid.isEmpty() || deregAuthenticator.aaid.equalsIgnoreCase(authenticator.getAuthnrInfo().aaid)) {
                try {
                    // The same keyID goes to every matching authenticator.
                    authenticator.deregister(appId, deregAuthenticator.keyID, exts);
                } catch (AsmException e) {
                    // A failed deregistration is logged and the loop moves on to the next
                    // authenticator.
                    Logger.e("AuthenticatorManager", "Deregistration failed on " + authenticator.getAuthnrInfo().aaid, e);
                }
            }
        }
    }
}
