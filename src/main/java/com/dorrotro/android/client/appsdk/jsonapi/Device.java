/*
 * Describes the current device for the JSON message: an id, build details and whether a platform
 * authenticator is supported. When configured, it also lists credential providers and adds a
 * screen resolution attribute. The proxy constructor delegates to the id constructor first, then
 * fills the rest from Build, the proxy and AppSDKConfig. The resolution string is stored in a
 * static field, so all instances in the process share it.
 */
package com.dorrotro.android.client.appsdk.jsonapi;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.appsdk.common.DeviceIDUtil;
import com.dorrotro.android.client.appsdk.common.Fido2Helper;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Device {
    @Expose
    public String id;
    @Expose
    public String info;
    @Expose
    public String manufacturer;
    @Expose
    public String model;
    @Expose
    public String os;
    @Expose
    public String type;

    @Expose
    public boolean supportsPlatformAuthenticator;

    @Expose
    public boolean supportsThirdPartyProvider;

    /**
     * The chained constructor must run first because it sets type, which os needs. With type
     * "android" and release "14", os becomes "android 14".
     */
    public Device(ActivityProxy proxy) {
        this(new DeviceIDUtil(proxy.getApplicationContext()).getDeviceId());

        info = Build.MANUFACTURER + " " + Build.DEVICE;

        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        os = type + " " + Build.VERSION.RELEASE;

        // The authenticator check needs an activity. Without one, supportsPlatformAuthenticator
        // stays false.
        if (proxy.hasActivity()) {
            supportsPlatformAuthenticator = Fido2Helper.isPlatformAuthenticatorSupported(proxy);
        }

        // When sendCredentialProviderInfo is false, attributes and builtInProviders stay null and
        // supportsThirdPartyProvider stays false.
        if(AppSDKConfig.getInstance(proxy.getApplicationContext()).get(AppSDKConfig.Key.sendCredentialProviderInfo).getAsBoolean()) {
            int currentApiVersion = Build.VERSION.SDK_INT;
            // The resolution is measured only once per process. The stored string puts height
            // first, so a 1080-wide, 2400-high display gives "2400x1080".
            if (cachedScreenResolution == null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                Object systemService = proxy.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = ((WindowManager) systemService).getDefaultDisplay();
                display.getMetrics(displayMetrics);
                cachedScreenResolution = String.format(Locale.getDefault(), "%dx%d", displayMetrics.heightPixels, displayMetrics.widthPixels);
            }
            attributes = new HashMap<>();
            attributes.put(ATR_KEY_RESOLUTION, cachedScreenResolution);
            builtInProviders = new ArrayList<>();
            ProviderInfo providerInfo = new ProviderInfo();
            providerInfo.name = ANDROID_LOCAL;
            builtInProviders.add(providerInfo);
            // ANDROID_LOCAL is always listed. From API 28 (P) GOOGLE_PASSWORD_MANAGER is added.
            // From API 34 (UPSIDE_DOWN_CAKE), with credentialManagerEnabled also set, third-party
            // providers are flagged and SAMSUNG_PASS is added when isSamsungDevice is true.
            if (currentApiVersion >= Build.VERSION_CODES.P) {
                ProviderInfo googlePasswordManagerInfo = new ProviderInfo();
                googlePasswordManagerInfo.name = GOOGLE_PASSWORD_MANAGER;
                builtInProviders.add(googlePasswordManagerInfo);
                if (currentApiVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                        AppSDKConfig.getInstance(proxy.getApplicationContext()).get(AppSDKConfig.Key.credentialManagerEnabled).getAsBoolean()) {
                    supportsThirdPartyProvider = true;
                    if (isSamsungDevice()) {
                        ProviderInfo samsungPassManagerInfo = new ProviderInfo();
                        samsungPassManagerInfo.name = SAMSUNG_PASS;
                        builtInProviders.add(samsungPassManagerInfo);
                    }
                }
            }
        }
    }

    /**
     * On its own, this constructor sets only id and type. Every boolean stays false and every
     * other field stays null.
     */
    public Device(String deviceId) {
        id = deviceId;
        type = "android";
    }

    @Expose
    public Map<String, String> attributes;

    @Expose
    public List<ProviderInfo> builtInProviders;

    public static class ProviderInfo {
        @Expose
        public String accountId;
        @Expose
        public String name;
    }

    /**
     * A public static field is set by the first instance that reaches the provider block. Later
     * instances reuse it as it is.
     */
    public static String cachedScreenResolution;

    public static final String ATR_KEY_RESOLUTION = "screenResolution";
    public static final String ANDROID_LOCAL = "androidLocal";
    public static final String GOOGLE_PASSWORD_MANAGER = "googlePasswordManager";
    public static final String SAMSUNG_PASS = "samsungPass";

    /**
     * The manufacturer comparison ignores case.
     */
    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
