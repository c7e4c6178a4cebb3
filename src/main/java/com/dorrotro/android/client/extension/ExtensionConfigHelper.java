/*
 * Works out the ExtensionMode a processor uses for one operation type, from one AppSDKConfig
 * entry. The entry is either an object keyed by operation type name, or a single string that
 * counts only for protocol. A missing entry, a missing key or an unknown mode name falls back to a
 * default that depends on the operation type.
 */
package com.dorrotro.android.client.extension;

import android.content.Context;

import com.google.gson.JsonElement;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;

public class ExtensionConfigHelper {

    public static IExtensionProcessor.ExtensionMode getConfigExtensionMode(Context context, String key, String extOpType) {
        AppSDKConfig config = AppSDKConfig.getInstance(context);
        JsonElement sendJailBreakElement = config.get(key);
        IExtensionProcessor.ExtensionMode mode = null;
        try {
            if (sendJailBreakElement != null) {
                if (sendJailBreakElement.isJsonObject()) {
                    // Example: the entry {"init":"always","protocol":"requested"} with extOpType
                    // protocol gives requested. If the key is missing, get returns null, and
                    // getAsString then throws the NullPointerException caught below.
                    String modeStr = sendJailBreakElement.getAsJsonObject().get(extOpType).getAsString();
                    mode = IExtensionProcessor.ExtensionMode.valueOf(modeStr);
                } else if (extOpType.equals(IExtensionProcessor.ExtensionOpType.protocol.name())) {
                    // A plain (non-object) value applies only to the "protocol" operation type.
                    String modeStr = sendJailBreakElement.getAsString();
                    mode = IExtensionProcessor.ExtensionMode.valueOf(modeStr);
                } else {
                    mode = IExtensionProcessor.ExtensionMode.never;
                }
            }
        } catch (IllegalArgumentException|NullPointerException e) {
            Logger.w("ExtensionConfigHelper", "Not valid configuration value for " + key + ", default values will be used");
        }

        if (mode == null) {
            // Defaults: "never" for the initial check, "requested" for all other operation types.
            mode = extOpType.equals(IExtensionProcessor.ExtensionOpType.init.name()) ? IExtensionProcessor.ExtensionMode.never : IExtensionProcessor.ExtensionMode.requested;
        }

        return mode;
    }
}
