/*
 * start decides from the sendMetrics config mode, and from whether the request carries the metrics
 * extension, whether to report. finish then serializes the Tabulator report for the application
 * context with Gson, adds it, and clears active so the next start decides afresh.
 */
package com.dorrotro.android.client.extension;

import android.content.Context;

import com.google.gson.Gson;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;

import java.util.HashMap;

/**
 * Adds the Tabulator metrics report under dorrotro.metrics.
 */
public class MetricsExtProc implements IExtensionProcessor {
    public final Context context;
    public boolean active;

    public MetricsExtProc(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void start(IExtensionList extensions, HashMap<ExtProcParamKey, String> extProcParamsMap, ActivityProxy activityProxy) {
        this.active = false;

        boolean requested = (extensions.getExtension(ExtensionManager.METRICS_EXT_ID) != null);
        String extOpType = extProcParamsMap.get(ExtProcParamKey.EXT_OP_TYPE);
        ExtensionMode mode = ExtensionConfigHelper.getConfigExtensionMode(this.context, AppSDKConfig.Key.sendMetrics.name(), extOpType);
        // never leaves active false. requested reports only when the caller asked; silently and
        // always report every time, whatever the request holds.
        switch (mode) {
            case requested:
                if (requested){
                    this.active = true;
                }
                break;
            case silently:
            case always:
                this.active = true;
                break;
        }

    }

    @Override
    public void finish(IExtensionList extensions, HashMap<ExtProcParamKey, String> extProcParamsMap) {
        if (!active) return;

        // The report is fetched when finish runs, not when start runs.
        extensions.addExtension(ExtensionManager.METRICS_EXT_ID, new Gson().toJson(Tabulator.getInstance().getReport(context)), false);
        active = false;
    }

}
