/*
 * Calls every processor in the given list, in list order, for each start and each finish. Each
 * processor therefore sees what earlier ones already changed in the shared IExtensionList and
 * params map. The class also holds the string ids under which extensions are looked up and added.
 */
package com.dorrotro.android.client.extension;

import com.dorrotro.android.client.utils.ActivityProxy;

import java.util.HashMap;
import java.util.List;

/**
 * Passes start and finish callbacks on to a list of extension processors.
 */
public class ExtensionManager {
    /**
     * Extension ids. The processors shown use LOCATION_SIGNAL_EXT_ID, METRICS_EXT_ID and
     * IN_CALL_SIGNAL_EXT_ID both as the request key and as the result key.
     */
    public static final String AUTHENTICATOR_INFO_EXT_ID = "dorrotro.AuthenticatorInfo";
    public static final String FILTER_CHAIN_EXT_ID = "dorrotro.AuthenticatorFilterChain";
    public static final String FILTER_CHAIN_FIDO2_EXT_ID = "dorrotro.webauthnAuthenticatorFilter";
    public static final String MANAGE_EXT_ID = "dorrotro.manageAuthenticator";
    public static final String METRICS_EXT_ID = "dorrotro.metrics";
    public static final String LOCATION_SIGNAL_EXT_ID = "dorrotro.uaf.location";
    public static final String WIFI_SSID_EXT_ID = "dorrotro.wifi.ssid";
    public static final String IN_CALL_SIGNAL_EXT_ID = "dorrotro.incall";

    public static final String BIOMETRIC_OPTIONS_EXT_ID = "dorrotro.auth.biometric_options";
    public static final String PLAY_INTEGRITY_EXT_ID = "dorrotro.play.integrity";
    public static final String EXCEPTION_EXT_ID = "dorrotro.exception";
    public static final String OOB_DOMAIN_EXT_ID = "dorrotro.oobdomain";
    public static final String PROMPT_EXT_ID = "dorrotro.prompt";

    public static final String SHOW_TRANSACTION_EXT_ID = "dorrotro.showTransaction";

    public final List<IExtensionProcessor> processors;

    public ExtensionManager(List<IExtensionProcessor> processors) {
        // A null list is rejected, but an empty one is accepted and makes start and finish do
        // nothing.
        if (processors == null) {
            throw new RuntimeException("Empty extension processor list.");
        }
        this.processors = processors;
    }

    public void start(
            IExtensionList extensions,
            HashMap<IExtensionProcessor.ExtProcParamKey, String> params,
            ActivityProxy activityProxy
    ) {
        // An exception from one processor ends the loop, so the processors after it in the list
        // are not started.
        for (IExtensionProcessor processor: processors) {
            processor.start(extensions, params, activityProxy);
        }
    }

    public void finish(IExtensionList extensions, HashMap<IExtensionProcessor.ExtProcParamKey, String> params) {
        for (IExtensionProcessor processor: processors) {
            processor.finish(extensions, params);
        }
    }
}
