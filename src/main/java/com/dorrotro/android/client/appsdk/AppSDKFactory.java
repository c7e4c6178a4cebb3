/*
 * Creates one IAppSDK per ProtocolType and caches it in a shared EnumMap, so later calls for the
 * same type return the same object and its init need run only once. createInstance is
 * synchronized, so concurrent first calls build a single instance. For UAF, the app config chooses
 * a remote or local UafAppSDKProxy. Every other type gets a NotInstalledSdk, which reports
 * NOT_INSTALLED from init, process and checkAuthPossible.
 */
package com.dorrotro.android.client.appsdk;

import android.content.Context;

import com.google.gson.JsonElement;
import com.dorrotro.android.client.appsdk.common.AppSdkBase;
import com.dorrotro.android.client.appsdk.uaf.UafAppSDKProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.ActivityProxy;

import java.util.EnumMap;

/**
 * One protocol SDK per protocol type, kept for the process so that init runs once.
 */
public class AppSDKFactory {

    /**
     * Keyed by protocol type; once an entry is put, it is returned for the rest of the process.
     */
    public static final EnumMap<ProtocolType, IAppSDK> instances = new EnumMap<>(ProtocolType.class);

    public static synchronized IAppSDK createInstance(ProtocolType protocolType, Context context) {
        // Cache lookup, so the config is read only on the first call for each type.
        IAppSDK sdk = instances.get(protocolType);
        if (sdk == null) {
            switch (protocolType) {
                case UAF:
                    // An external UAF client is used when the configuration names one or asks
                    // for the remote ASM; otherwise the in-app UAF client.
                    AppSDKConfig config = AppSDKConfig.getInstance(context);
                    JsonElement customClient = config.get(AppSDKConfig.Key.customClient);
                    JsonElement useRemoteASM = config.get(AppSDKConfig.Key.useRemoteASM);
                    // For example, a non-empty customClient string selects REMOTE_CLIENT even when
                    // useRemoteASM is false. An absent, JSON-null or empty customClient together
                    // with an absent useRemoteASM gives LOCAL_CLIENT.
                    boolean remote = (customClient != null && !customClient.isJsonNull() && !customClient.getAsString().isEmpty())
                            || (useRemoteASM != null && useRemoteASM.getAsBoolean());
                    sdk = new UafAppSDKProxy(remote ? IAppSDK.ClientLocation.REMOTE_CLIENT : IAppSDK.ClientLocation.LOCAL_CLIENT);
                    break;
                default:
                    // This app holds no FIDO2 client: that protocol is reported as not installed.
                    sdk = new NotInstalledSdk(protocolType);
                    break;
            }
            // NotInstalledSdk is cached as well, so the not-installed answer is also fixed for the
            // process.
            instances.put(protocolType, sdk);
        }
        return sdk;
    }

    /**
     * Its hasPlatformAuthenticator answers false, so callers can pass over this protocol without a
     * special case.
     */
    public static class NotInstalledSdk extends AppSdkBase {
        public final ProtocolType protocolType;

        public NotInstalledSdk(ProtocolType protocolType) {
            this.protocolType = protocolType;
        }

        @Override
        public ResultType init(Context context) {
            return ResultType.NOT_INSTALLED;
        }

        @Override
        public FidoOut process(FidoIn data) {
            return new FidoOut().setStatus(ResultType.NOT_INSTALLED);
        }

        @Override
        public ProtocolType getProtocolType() {
            return protocolType;
        }

        @Override
        public boolean hasPlatformAuthenticator(ActivityProxy activity) {
            return false;
        }

        @Override
        public ResultType checkAuthPossible(ActivityProxy activity, String appID, String policy) {
            return ResultType.NOT_INSTALLED;
        }
    }
}
