/*
 * Reads which fingerprint UI to use on the current device. get wraps the configured
 * "fingerprintUI" object, currentDevice picks the entry keyed by Build.MODEL, and useBiometric
 * reads its flag. When a key is missing or not a JSON object, each level falls back to an empty
 * object, so missing or malformed configuration ends in the default answer of true.
 */
package com.dorrotro.android.client.asm.json;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.utils.AppSDKConfig;

/**
 * Per-device fingerprint UI choice from the configuration's "fingerprintUI" object, keyed by
 * device model: {"<model>": {"useBiometric": false}}. A device not listed uses the biometric prompt.
 */
public class FingerprintUIConfig {
    private final JsonObject devices;

    private FingerprintUIConfig(JsonObject devices) {
        this.devices = devices;
    }

    public static FingerprintUIConfig get(Context context) {
        JsonElement config = AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.fingerprintUI);
        return new FingerprintUIConfig(config != null && config.isJsonObject() ? config.getAsJsonObject() : new JsonObject());
    }

    public DeviceConfig currentDevice() {
        JsonElement device = devices.get(Build.MODEL);
        return new DeviceConfig(device != null && device.isJsonObject() ? device.getAsJsonObject() : new JsonObject());
    }

    public static class DeviceConfig {
        private final JsonObject config;

        DeviceConfig(JsonObject config) {
            this.config = config;
        }

        public boolean useBiometric() {
            // An absent key gives true, so this returns false only when the model's entry holds a
            // "useBiometric" value that Gson reads as false.
            return !config.has("useBiometric") || config.get("useBiometric").getAsBoolean();
        }
    }
}
