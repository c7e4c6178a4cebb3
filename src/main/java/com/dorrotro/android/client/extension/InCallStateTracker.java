/*
 * Reports whether the audio system is in a phone call, as the in-call extension. start decides
 * from the sendInCallState config mode and the request whether to report. finish adds a JSON
 * object with a single inCall flag, then clears active.
 */
package com.dorrotro.android.client.extension;

import android.content.Context;
import android.media.AudioManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;

import java.util.HashMap;

public class InCallStateTracker implements IExtensionProcessor  {
    public final Context context;
    public boolean active;

    @Override
    public void finish(IExtensionList extensions, HashMap<ExtProcParamKey, String> extProcParamsMap) {

        if (!active) return;

        JsonObject json = new JsonObject();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // True only for MODE_IN_CALL; other audio modes, such as ringtone or in-communication,
        // report false.
        json.addProperty("inCall", audioManager.getMode() == AudioManager.MODE_IN_CALL);
        extensions.addExtension(ExtensionManager.IN_CALL_SIGNAL_EXT_ID, new Gson().toJson(json), false);
        active = false;
    }

    /**
     * Creates new instance of in-call state extension processor.
     */
    public InCallStateTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void start(IExtensionList extensions, HashMap<ExtProcParamKey, String> extProcParamsMap, ActivityProxy activityProxy) {
        this.active = false;

        // The request is the presence of this extension in the incoming list. It is not removed
        // here, and finish adds the result under the same id.
        boolean requested = (extensions.getExtension(ExtensionManager.IN_CALL_SIGNAL_EXT_ID) != null);

        String extOpType = extProcParamsMap.get(ExtProcParamKey.EXT_OP_TYPE);

        ExtensionMode mode = ExtensionConfigHelper.getConfigExtensionMode(this.context, AppSDKConfig.Key.sendInCallState.name(), extOpType);
        // never leaves active false. requested reports only when the caller asked; silently and
        // always report every time.
        switch (mode) {
            case requested:
                if (requested) {
                    this.active = true;
                }
                break;
            case silently:
            case always:
                this.active = true;
        }
    }

}
