/*
 * Decides which of three ways user verification takes, from the kernel's flags and the matcher's
 * declared classes. It then builds the matcher's input for verification or for its settings. The
 * chosen type also picks the input class: only the UVT type gets UVTMatcherInParams.
 */
package com.dorrotro.android.client.asm.core;

import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.UVTMatcherInParams;
import com.dorrotro.android.client.asm.sdk.UVTMatcherOutParams;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.IAntiHammeringCallback;

/** Picks how the user is verified for an authenticator and builds the matcher's input. */
public class MatcherParamsHelper {

    public enum AuthenticatorMatcherType {
        /** The kernel runs the matcher itself (key use unlocked by the user). */
        MATCHER_TYPE_AKMANAGED,
        /** The matcher answers with a user verification token the kernel checks. */
        MATCHER_TYPE_UVT,
        /** The ASM runs the matcher before calling the kernel. */
        MATCHER_TYPE_ASM
    }

    /**
     * Order matters: a kernel-managed or roaming authenticator is AKMANAGED even when its matcher
     * would produce tokens. Otherwise a matcher whose declared output class is UVTMatcherOutParams
     * or a subclass is UVT. A matcher with no class list or no output class falls back to ASM.
     */
    public static AuthenticatorMatcherType getMatcherType(boolean akManaged, boolean roaming, IMatcher matcher) {
        if (akManaged || roaming)
            return AuthenticatorMatcherType.MATCHER_TYPE_AKMANAGED;
        IMatcher.MatcherDefinedParamsClassList classes = matcher.getMatcherDefinedParamsClassList();
        if (classes != null && classes.outParams != null && UVTMatcherOutParams.class.isAssignableFrom(classes.outParams))
            return AuthenticatorMatcherType.MATCHER_TYPE_UVT;
        return AuthenticatorMatcherType.MATCHER_TYPE_ASM;
    }

    public static IMatcher.MatcherInParams createMatcherInParams(AuthenticatorMatcherType type, GetInfoParams info,
                                                                 byte[] finalChallenge, IAntiHammeringCallback antiHammering,
                                                                 String aaid, ActivityProxy proxy, boolean signedUp) {
        IMatcher.MatcherInParams in = type == AuthenticatorMatcherType.MATCHER_TYPE_UVT
                ? new UVTMatcherInParams() : new IMatcher.MatcherInParams();
        // info must not be null, since its transaction field is read here.
        return in.setFinalChallenge(finalChallenge)
                .setAntihammeringCallback(antiHammering)
                .setAAID(aaid)
                .setCallerActivity(proxy)
                .setTransText(info.transaction);
    }

    public static IMatcher.MatcherSettingsInParams createMatcherManageInParams(IMatcher matcher, IAntiHammeringCallback antiHammering,
                                                                               String aaid, ActivityProxy proxy) {
        return new IMatcher.MatcherSettingsInParams()
                .setAntiHammeringCallback(antiHammering)
                .setAAID(aaid)
                .setCallerActivityProxy(proxy);
    }
}
