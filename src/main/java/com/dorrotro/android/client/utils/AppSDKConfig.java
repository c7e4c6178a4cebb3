package com.dorrotro.android.client.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

/**
 * Stores and retrieves configuration values as Json.
 * Uses {@link Key} to change configuration values with an object-like
 * notation.
 *
 * On {@link AppSDKConfig} initialization, reads and parses currently
 * applicable configuration values from two files:
 * (1) assets/mfac_config_defaults.json - contains internal fixed
 *     configuration values
 * (2) raw/mfac_config.json - optional application level configuration
 *     values overrides.
 *
 * To change or add a value on-the-fly, use
 * {@link #set(Key, JsonElement)}/{@link #set(String, JsonElement)}.
 * If a value is never set during the application runtime,
 * {@link #get(Key)}/get(String) will return value from
 * raw/mfac_config.json or assets/mfac_config_defaults.json,
 * whichever is successfully parsed.
 */
public class AppSDKConfig
{
    public final JsonObject values;

    /**
     * Creates AppSDKConfig from "mfac_config' file
     * (located in 'raw' sub-folder in application resources)
     *
     * @param context app context
     */
    public AppSDKConfig(Context context)
    {
        values = new JsonObject();

        // Defaults are loaded first so that entries from mfac_config, added afterwards, replace
        // them key by key.
        loadDefaults(context);
        loadMfacConfig(context);
    }

    public final void loadDefaults(Context context)
    {
        AssetManager amgr = context.getAssets();

        try
        {
            InputStream is = amgr.open("mfac_config_defaults.json");
            // available() is taken as the full asset length; if it reports less, the buffer and
            // the parsed text are cut short.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String mfacDefaultsFileContent = new String(buffer, StandardCharsets.UTF_8);

            // The cast assumes the top-level JSON is an object; an array or primitive throws
            // ClassCastException, which the catch below does not handle.
            JsonObject configEntries = (JsonObject) JsonParser.parseString(mfacDefaultsFileContent);

            for (Map.Entry<String, JsonElement> entry : configEntries.entrySet())
            {
                // Adding an existing key replaces its value, so a later source always wins over an
                // earlier one.
                values.add(entry.getKey(), entry.getValue());
            }
        }
        catch (IOException | JsonParseException ignore)
        {
            Logger.w("AppSDKConfig", "Could not read mfac_config_defaults configuration file");
        }
    }

    public final void loadMfacConfig(Context context)
    {
        Resources res;
        Reader reader;
        int resId;

        try
        {
            res = context.getResources();
            // getIdentifier returns 0 when the raw resource is absent; openRawResource then throws
            // NotFoundException, which ends loading with only the defaults in place.
            resId = res.getIdentifier("mfac_config", "raw", context.getPackageName());
            InputStream inputStream = res.openRawResource(resId);
            reader = new InputStreamReader(inputStream, Charsets.utf8Charset);
        }
        catch (Resources.NotFoundException ignore)
        {
            Logger.w("AppSDKConfig", "mfac_config configuration file not found");
            return;
        }

        try
        {
            // Same rule as the defaults: a non-object top level throws ClassCastException, not
            // JsonParseException.
            JsonObject configEntries = (JsonObject) JsonParser.parseReader(reader);

            Logger.i("ConfigReporter", "--- Read from mfac_config ---");

            for (Map.Entry<String, JsonElement> entry : configEntries.entrySet())
            {
                String key = entry.getKey();
                JsonElement value = entry.getValue();

                if (Key.pinConfig.name().equals(key))
                {
                    // Do merge of values from mfac_config.json & defaults.
                    // Values from mfac_config have precedence

                    JsonElement existingConfig = values.get(key);
                    // pinConfig is merged field by field instead of being replaced whole. If the
                    // defaults have no pinConfig, existingConfig is null and mergePinConfig fails.
                    value = mergePinConfig(existingConfig, value);
                }

                values.add(key, value);
                Logger.i("ConfigReporter", key + ": " +  values.get(key));
            }

            Logger.i("ConfigReporter", "-----------------------------");
        }
        catch (JsonParseException ignore)
        {
            Logger.w("AppSDKConfig", "Could not read mfac_config configuration file");
        }
        finally
        {
            // The reader is opened before the parse try, so it is closed whether parsing succeeds
            // or fails.
            try
            {
                reader.close();
            }
            catch (IOException ignore)
            {
                Logger.w("AppSDKConfig", "Could not close mfac_config configuration file");
            }
        }
    }

    /**
     * Copies every app entry over the default object and returns that same default object, which
     * is changed in place. Example: defaults {a:1,b:2} and app {b:3} give {a:1,b:3}. Both
     * arguments must be JSON objects, or getAsJsonObject throws.
     */
    public static JsonObject mergePinConfig(JsonElement defaultConfig, JsonElement appConfig)
    {
        JsonObject appObjConfig = appConfig.getAsJsonObject();
        JsonObject defaultObjConfig = defaultConfig.getAsJsonObject();

        Set<Map.Entry<String, JsonElement>> appEntries = appObjConfig.entrySet();

        for (Map.Entry<String, JsonElement> entry : appEntries)
        {
            String entryKey = entry.getKey();
            JsonElement entryValue = entry.getValue();
            defaultObjConfig.add(entryKey, entryValue);
        }

        return defaultObjConfig;
    }

    public static AppSDKConfig instance;

    /**
     * Allows getting a single static instance of {@link AppSDKConfig}
     * @param context app context
     * @return single static instance
     */
    public static synchronized AppSDKConfig getInstance(Context context)
    {
        // The first caller's context builds the only instance, and later contexts are ignored.
        // Synchronization keeps two threads from creating two instances.
        if (instance == null)
        {
            instance = new AppSDKConfig(context);
        }

        return instance;
    }

    public enum Key
    {
        usePreloadedOnly,
        useAidlService,
        customClient,
        sendPlayIntegrity,
        sendLocation,
        sendMetrics,
        sendInCallState,
        sendWifiSSID,
        sendKSAttestation,
        sendJailBreakRiskSignal,
        asmSelectionEnabled,
        allowedSslProtocols,
        clientOrder,
        duplicateAuthenticatorSets,
        multiProtocolSupport,
        customExtensions,
        asmFixes,
        sendFakeUVI,
        pinConfig,
        allowedBrowsers,
        startOnNotification,
        requestTimeout,
        enableRsa,
        expireKeysIn2038,
        strictUpv10,
        defaultExtensions,
        fingerprintUI,
        pinSha256Only,
        useRemoteASM,
        conformanceTestEnabled,
        publicSuffixList,
        fido2ExcludeCredentials,
        keyguardValidityDuration,
        inactivityTimeout,
        adaptiveTimeout,
        otpConfig,
        metricConfig,
        maxLengthTransactionText,
        credentialManagerEnabled,
        useSHA256FacetID,
        sendCredentialProviderInfo,
        serverNamingEnabled
    }

    /**
     * Retrieves the value for a configuration {@link Key}.
     * See {@link AppSDKConfig} for details on the sources of values.
     * @param key configuration key
     * @return JsonElement with currently applicable value
     */
    public synchronized JsonElement get(Key key)
    {
        JsonElement value = values.get(key.name());
        if (value != null)
        {
            // The value is re-parsed from its text so callers get a deep copy and cannot change
            // the stored tree.
            value = JsonParser.parseString(value.toString());
        }

        return value;
    }

    /**
     * Changes the on-the-fly value of a configuration {@link Key}.
     * Overrides the value during the application runtime.
     * @param key configuration key
     * @param value configuration value
     */
    public synchronized void set(Key key, JsonElement value)
    {
        String keyStr = key.name();

        // The value is stored as a re-parsed copy so later changes to the caller's object do not
        // reach the config. A null value is stored as JSON null by Gson.
        if (null != value)
            value = JsonParser.parseString(value.toString());

        values.add(keyStr, value);

        Logger.i("ConfigReporter", keyStr + ": " + values.get(keyStr));
    }

    /**
     * Retrieves the value for a configuration key as string.
     * This method should be used very carefully, only in cases
     * we'd like to access values that are defined
     * outside the {@link Key} enum.
     * See {@link AppSDKConfig} for details on the sources of values.
     * @param key configuration key
     * @return JsonElement value
     */
    public synchronized JsonElement get(String key)
    {
        JsonElement value = values.get(key);
        if (value != null)
        {
            value = JsonParser.parseString(value.toString());
        }

        return value;
    }

    /**
     * Changes the on-the-fly value of a configuration key.
     * This method should be used very carefully, only in cases
     * we'd like to change values that are defined
     * outside the {@link Key} enum.
     * Overrides the value during the application runtime.
     * @param key configuration key
     * @param value configuration value
     */
    public synchronized void set(String key, JsonElement value)
    {
        if (null != value)
            value = JsonParser.parseString(value.toString());
        values.add(key, value);
        Logger.i("ConfigReporter", key + ": " + values.get(key));
    }
}
