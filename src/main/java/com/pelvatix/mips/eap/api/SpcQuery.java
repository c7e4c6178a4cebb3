/*
 * Starts asynchronous SPC queries through Dispatcher2, keyed by a session built from the API type
 * and SIM slot, and turns the handler Message that comes back into an SpcResult. A null API type
 * is replaced by LOCAL_API in both startQuery and releaseNetwork, so both resolve the same entry
 * point. The keepNetworkOpen flag is read when startQuery runs, so setKeepNetworkOpen only affects
 * queries started after it. getSpcTarget maps the processor configuration's environment onto the
 * three SpcEnvironment values.
 */
package com.pelvatix.mips.eap.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvatix.mips.eap.data.SpcActionResult;
import com.pelvatix.mips.eap.data.SpcEnvironment;
import com.pelvatix.mips.eap.data.SpcRequest;
import com.pelvatix.mips.eap.data.SpcResult;

import unnamed.Config;
import unnamed.Dispatcher2;
import unnamed.EntryPointMapper;
import unnamed.NetworkHandle;
import unnamed.NetworkProcessorFactory;
import unnamed.ProcessorConfig;
import unnamed.QueryTask;
import unnamed.SessionKey;

/**
 * Helper class to query the SPC service, delivering results through a handler callback.
 */
public class SpcQuery {
    /**
     * Message.what codes that processCallbackMessage recognises; a message with any other code
     * yields an unknown-status result.
     */
    public static final int MSG_SPC_RESPONSE_CALLBACK = 10001;
    public static final int MSG_SPC_ERROR_CALLBACK = 10002;

    public boolean keepNetworkOpen = true;

    public void releaseNetwork(Context context, Config.EntryPoint apiType) {
        if (apiType == null) {
            apiType = Config.EntryPoint.LOCAL_API;
        }
        
        // If no handle is found for the mapped entry point, nothing is released.
        NetworkHandle handle = Dispatcher2.findHandle(context, EntryPointMapper.map(apiType));
        
        if (handle != null) {
            handle.release();
        }
    }

    /**
     * Asynchronously executes a series of requests against the SPC service, dispatching a callback message
     * to the handler when the response (or error) occurs.
     */
    public void startQuery(Context context, int simSlot, Config.EntryPoint apiType, SpcRequest request, Handler obsHandler) {
        QueryTask dispatcher = Dispatcher2.startQuery(context,
                SessionKey.of(apiType == null ? Config.EntryPoint.LOCAL_API : apiType, simSlot), request, obsHandler);

        dispatcher.setKeepNetworkOpen(this.keepNetworkOpen);
        dispatcher.execute();
    }

    public SpcEnvironment getSpcTarget(Context context) {
        ProcessorConfig cfg = NetworkProcessorFactory.getConfig(context);

        switch (cfg.getEnvironment()) {
            case Production:
                return SpcEnvironment.Production;
            case Testing:
                return SpcEnvironment.Lab;
            // Any environment other than Production and Testing maps to Other.
            default:
                return SpcEnvironment.Other;
        }
    }

    public SpcResult processCallbackMessage(Message msg) {
        if (msg == null) {
            return null;
        }

        // handle the "happy path" success results of a request.
        if (msg.what == MSG_SPC_RESPONSE_CALLBACK && msg.obj instanceof SpcResult) {
            return (SpcResult) msg.obj;
        }
        
        // An error message is handled like a success message: msg.obj is returned unchanged, and
        // msg.what is not carried into the result.
        if (msg.what == MSG_SPC_ERROR_CALLBACK && msg.obj instanceof SpcResult) {
            return (SpcResult) msg.obj;
        }

        // Reached for an unrecognised what code, or when obj is not an SpcResult; for example,
        // what=10001 with a null obj lands here. The raw code -1 is passed alongside
        // STATUS_UNKNOWN.
        return new SpcResult(SpcActionResult.StatusCode.STATUS_UNKNOWN, -1, null, null);
    }

    public void setKeepNetworkOpen(boolean keep) {
        this.keepNetworkOpen = keep;
    }
}
