/*
 * Runs the emulator and root checks during start and serializes the result in finish. The result
 * is kept in a static JailBreakParams that each new instance replaces. m_bPending carries the
 * decision from start to finish, and finish clears it after adding the result.
 */
package com.dorrotro.android.client.extension;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;

import java.io.File;
import java.util.HashMap;

/**
 * Reports emulator or root indicators under the dorrotro.uaf.jailbreak extension.
 */
public class JailBreakRiskSignal implements IExtensionProcessor {

    public boolean m_bPending;
    public final Context context;
    public static JailBreakParams m_jailBreakParams;

    /**
     * Creates new instance of JailBreakRiskSignal.
     */
    public JailBreakRiskSignal(Context context) {
        m_bPending = false;
        m_jailBreakParams = new JailBreakParams();
        this.context = context;
    }

    /**
     * Jail break signal parameters.
     */
    public static class JailBreakParams {
        @Expose
        public int status;
        @Expose
        public boolean isJailbroken;
    }

    @Override
    public void start(IExtensionList extensions,
                      HashMap<ExtProcParamKey, String> extProcParamsMap, ActivityProxy activityProxy) {
        // True when the incoming list carries the jailbreak extension, meaning the caller asked
        // for it.
        boolean m_bNoEmulatorExt = (extensions.getExtension("dorrotro.uaf.jailbreak") != null);
        String extOpType = extProcParamsMap.get(ExtProcParamKey.EXT_OP_TYPE);
        ExtensionMode mode = ExtensionConfigHelper.getConfigExtensionMode(this.context, AppSDKConfig.Key.sendJailBreakRiskSignal.name(), extOpType);
        switch (mode) {
            case requested:
                // In requested mode, a call that did not ask returns here. A call that asked falls
                // through to the checks below, because this case has no break.
                if (!m_bNoEmulatorExt){
                   return;
                }
            case silently:
            case always:
                JailBreakParams jailBreakInfo = JailBreakRiskSignal.m_jailBreakParams;
                // Emulator guess from build strings, for example a model containing Android SDK or
                // a fingerprint containing sdk_gphone.
                boolean isAndroidVM = Build.MODEL.contains("Android SDK") || Build.FINGERPRINT.contains("sdk_gphone") || Build.DEVICE.contains("generic");
                String tags = Build.TAGS;
                // Counts as rooted if the build is signed with test keys, a Superuser app is
                // present, or any listed su binary exists. The path loop runs only when the first
                // two checks are negative.
                boolean isRooted = (tags != null && tags.contains("test-keys")) || new File("/system/app/Superuser.apk").exists();
                if (!isRooted) {
                    String[] paths = {"/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
                                      "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
                                      "/data/local/su"};
                    for (String path : paths) {
                        if (new File(path).exists()) {
                            isRooted = true;
                            break;
                        }
                    }
                }
                jailBreakInfo.isJailbroken = isAndroidVM || isRooted;
                if (m_bNoEmulatorExt) {
                   // The request entry is removed so that finish can add the result under the same
                   // id.
                   extensions.removeExtension("dorrotro.uaf.jailbreak");
                }
                m_bPending = true;
        }
    }

    @Override
    public void finish(IExtensionList extensions,
                       HashMap<ExtProcParamKey, String> extProcParamsMap) {
        if (m_bPending) {
            // Serializes the shared static params, so the output reflects the most recent start
            // that ran the checks.
            extensions.addExtension("dorrotro.uaf.jailbreak",
                    new Gson().toJson(m_jailBreakParams), false);
            m_bPending = false;
        }
    }
}
