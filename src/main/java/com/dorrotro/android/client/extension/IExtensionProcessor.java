package com.dorrotro.android.client.extension;

import android.app.Activity;

import com.dorrotro.android.client.utils.ActivityProxy;

import java.util.HashMap;

public interface IExtensionProcessor {
    enum ExtProcParamKey {
        FACET_ID_KEY, FC_PARAMS_KEY, KS_ATTESTATION_KEY, PACKAGE_NAME_KEY, FILTER_CHAIN_PARAMS_KEY, EXT_OP_TYPE
    }

    enum ExtensionMode {
        always, never, requested, silently
    }

    enum ExtensionOpType {
        init, finish, protocol
    }

    /**
     * Callback method for preparing extension processor to work (like starting of data collection etc.)
     *
     * @param extensions       Currently defined list of extensions. Use it if your processor depends on
     *                         other extensions.
     * @param extProcParamsMap SDK's internal parameters map, which is shared between all extension
     *                         processors. Use it for communicating data between them if necessary.
     * @param activity         Activity which can be used for launching other Activity
     *
     * @deprecated Use {@link #start(IExtensionList, HashMap, ActivityProxy)} instead
     */
    @Deprecated
    default void start(IExtensionList extensions,
               HashMap<ExtProcParamKey, String> extProcParamsMap, Activity activity) {
           // Implementations must override one of the start overloads; with neither, the
           // ActivityProxy default ends up here.
           throw new UnsupportedOperationException();
    };

    /**
     * Callback method for preparing extension processor to work (like starting of data collection etc.)
     *
     * @param extensions       Currently defined list of extensions. Use it if your processor depends on
     *                         other extensions.
     * @param extProcParamsMap SDK's internal parameters map, which is shared between all extension
     *                         processors. Use it for communicating data between them if necessary.
     * @param activityProxy    ActivityProxy object which can be used for launching other Activity
     */
    default void start(IExtensionList extensions,
                       HashMap<ExtProcParamKey, String> extProcParamsMap, ActivityProxy activityProxy) {
        // Default bridge to the deprecated Activity overload for processors written against it.
        start(extensions, extProcParamsMap, activityProxy.getWorkerActivity());
    }

    /**
     * Callback method for ending of extension data collection phase.
     *
     * @param extensions     Currently defined list of extensions. Use it for adding results.
     * @param extProcParamsMap SDK's internal parameters map, which is shared between all extension
     *                         processors. Use it for communicating data between them if necessary.
     */
    void finish(IExtensionList extensions,
                HashMap<ExtProcParamKey, String> extProcParamsMap);

}
