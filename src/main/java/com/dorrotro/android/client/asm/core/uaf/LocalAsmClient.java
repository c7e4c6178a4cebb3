package com.dorrotro.android.client.asm.core.uaf;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.uaf.json.ASMRequest;
import com.dorrotro.android.client.asm.api.uaf.json.ASMResponse;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticateIn;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.DeregisterIn;
import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.asm.api.uaf.json.RegisterIn;
import com.dorrotro.android.client.asm.authenticator.KsLabel;
import com.dorrotro.android.client.asm.descriptor.fps.BiometricClass25Descriptor;
import com.dorrotro.android.client.asm.descriptor.fps.FpAuthDescriptor;
import com.dorrotro.android.client.asm.descriptor.fps.FpAuthNexusDescriptor;
import com.dorrotro.android.client.asm.descriptor.fps.UnboundBiometricDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.mfac.ASMCommunicationClientRequest;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.pelvatix.asm.silent.MyAuthenticatorDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The in-app ("LOCAL") ASM: takes UAF ASM requests (JSON: requestType GetInfo / Register /
 * Authenticate / Deregister / GetRegistrations / OpenSettings, authenticatorIndex, args, exts) and
 * runs them on one AuthenticatorCore per on-device authenticator; answers the ASM response JSON.
 */
public class LocalAsmClient implements ICommunicationClient {
    private static final String TAG = "LocalAsmClient";
    public static final String MODULE_NAME = "asm";
    /** Preferred key store labels: hardware EC first. */
    private static final List<String> LABEL_ORDER = Arrays.asList("NNL_KS_UAF", "NNL_KS_RSA_UAF", "NNL_KS_SE_UAF",
            "NNL_KS_SE_RSA_UAF", "NNL_KS_SFT_UAF", "NNL_KS_SFT_RSA_UAF", "NNL_KS_WATCH_UAF");

    private final Context context;
    private final ActivityProxy proxy;
    private final Gson gson = new Gson();
    private final List<AuthenticatorCore> authenticators = new ArrayList<>();

    /**
     * The local ASM with the silent authenticator and the biometric ones (fingerprint, on a Nexus
     * its own variant; class 2/5 biometric; unbound biometric), each where the device supports it.
     */
    public LocalAsmClient(ActivityProxy proxy) {
        this(proxy, new MyAuthenticatorDescriptor(proxy.appContext), fingerprintDescriptor(proxy.appContext),
                new BiometricClass25Descriptor(proxy.appContext), new UnboundBiometricDescriptor(proxy.appContext));
    }

    private static IAuthenticatorDescriptor fingerprintDescriptor(Context context) {
        try {
            return new FpAuthNexusDescriptor(context);
        } catch (AsmException e) {
            return new FpAuthDescriptor(context);
        }
    }

    public LocalAsmClient(ActivityProxy proxy, IAuthenticatorDescriptor... descriptors) {
        this.proxy = proxy;
        this.context = proxy.appContext;
        for (IAuthenticatorDescriptor descriptor : descriptors) {
            IAuthenticatorDescriptor.AAIDInfo aaid = selectAAID(descriptor);
            if (aaid == null)
                continue;
            AuthenticatorCore core = new AuthenticatorCore(descriptor);
            try {
                core.initialize(context, aaid);
            } catch (AsmException e) {
                Logger.i(TAG, "Authenticator not supported: " + aaid.aaid);
                continue;
            }
            authenticators.add(core);
        }
    }

    private IAuthenticatorDescriptor.AAIDInfo selectAAID(IAuthenticatorDescriptor descriptor) {
        for (String label : LABEL_ORDER) {
            IAuthenticatorDescriptor.AAIDInfo info = descriptor.getAAIDInfo().get(label);
            if (info != null && KsLabel.byName(label).isSupported(context))
                return info;
        }
        return null;
    }

    /** Runs one ASM request for the calling app and returns the ASM response JSON. */
    public String process(String requestJson, String callerPackage) {
        ASMResponse response = new ASMResponse();
        try {
            ASMRequest request = gson.fromJson(requestJson, ASMRequest.class);
            if (request == null || request.requestType == null)
                throw new AsmException(Outcome.FAILURE, "Invalid ASM request");
            List<Extension> exts = request.exts != null ? request.exts : new ArrayList<>();
            if (request.requestType.equals("GetInfo")) {
                JsonArray infos = new JsonArray();
                for (int i = 0; i < authenticators.size(); i++) {
                    AuthenticatorInfo info = authenticators.get(i).getInfo();
                    info.authenticatorIndex = (short) i;
                    infos.add(gson.toJsonTree(info));
                }
                response.responseData = new JsonObject();
                response.responseData.add("Authenticators", infos);
                response.setOutcome(Outcome.SUCCESS);
                return gson.toJson(response);
            }
            if (request.authenticatorIndex == null || request.authenticatorIndex < 0
                    || request.authenticatorIndex >= authenticators.size())
                throw new AsmException(Outcome.FAILURE, "Unknown authenticator index");
            AuthenticatorCore core = authenticators.get(request.authenticatorIndex);
            switch (request.requestType) {
                case "Register":
                    response = core.register(gson.fromJson(request.args, RegisterIn.class), exts, proxy, callerPackage);
                    break;
                case "Authenticate":
                    response = core.authenticate(gson.fromJson(request.args, AuthenticateIn.class), exts, proxy, callerPackage);
                    break;
                case "Deregister":
                    response = core.deregister(gson.fromJson(request.args, DeregisterIn.class), exts, callerPackage);
                    break;
                case "GetRegistrations":
                    response = core.getRegistrations(callerPackage);
                    break;
                case "OpenSettings":
                    response = core.openSettings(proxy);
                    break;
                default:
                    throw new AsmException(Outcome.FAILURE, "Unknown request type " + request.requestType);
            }
        } catch (AsmException e) {
            Logger.e(TAG, "ASM request failed", e);
            response = new ASMResponse();
            response.setOutcome(e.error());
            response.exts = e.getExtensions();
        } catch (JsonParseException | IllegalArgumentException | NullPointerException e) {
            Logger.e(TAG, "Invalid ASM request", e);
            response = new ASMResponse();
            response.setOutcome(Outcome.FAILURE);
        }
        return gson.toJson(response);
    }

    @Override
    public String[] getServiceModuleList(String rpAppId) {
        return authenticators.isEmpty() ? new String[0] : new String[]{MODULE_NAME};
    }

    @Override
    public void postRequest(String packageName, String operation, Object request) {
        process(((ASMCommunicationClientRequest) request).sRequest, proxy.callingPackageName);
    }

    @Override
    public long sendRequest(String packageName, String serviceName, Object request, ICommunicationClientResponse responseObject) {
        String answer = process(((ASMCommunicationClientRequest) request).sRequest, proxy.callingPackageName);
        responseObject.onResponse(serviceName, answer);
        return 0;
    }

    @Override
    public void removeRequest(long requestId) {
    }

    @Override
    public void waitForResponse(long requestId) {
    }
}
