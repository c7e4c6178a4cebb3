/*
 * Describes a fingerprint-based authenticator to the SDK by registering six AAID entries and
 * answering the IAuthenticatorDescriptor queries. The static useBiometric check decides, from the
 * API level and on some devices from FingerprintUIConfig, between a biometric variant and a
 * fingerprint-only variant. The matcher class, title, description, icon and user-verification set
 * all branch on that same check, so they describe one consistent variant. The key selector, the
 * AK-managed flag and the TEE protection level are fixed whichever variant is chosen.
 */
package com.dorrotro.android.client.asm.descriptor.fps;

import android.content.Context;
import android.os.Build;

import com.dorrotro.android.client.asm.akselector.fps.FpAkSelector;
import com.dorrotro.android.client.asm.api.MatcherProtection;
import com.dorrotro.android.client.asm.api.UserVerification;
import com.dorrotro.android.client.asm.authui.fps.BiometricMatcher;
import com.dorrotro.android.client.asm.authui.fps.FpMatcher;
import com.dorrotro.android.client.asm.json.FingerprintUIConfig;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;

import java.util.EnumSet;

import unnamed.DrawableIds4;
import unnamed.StringIds2;

public class FpAuthDescriptor extends IAuthenticatorDescriptor
{
    /**
     * Kept so every getter can re-run useBiometric, which needs a Context to read the device
     * configuration.
     */
    public final Context context;

    /**
     * Each block fills one AAIDInfo and stores it under a key equal to its label; the six keys are
     * distinct, so no entry replaces another.
     */
    public FpAuthDescriptor(Context context)
    {
        super();
        this.context = context;

        {// KeyStore-UAF
            AAIDInfo aaidInfo = new AAIDInfo();
            aaidInfo.aaid = "4e4e#4010";
            aaidInfo.label = "NNL_KS_UAF";
            mAAIDInfoList.put("NNL_KS_UAF", aaidInfo);
        }

        {// KeyStore-Software-UAF
            AAIDInfo aaidInfo = new AAIDInfo();
            aaidInfo.aaid = "4e4e#4013";
            aaidInfo.label = "NNL_KS_SFT_UAF";
            mAAIDInfoList.put("NNL_KS_SFT_UAF", aaidInfo);
        }

        {// KeyStore-RSA-UAF
            AAIDInfo aaidInfo = new AAIDInfo();
            aaidInfo.aaid = "4e4e#4018";
            aaidInfo.label = "NNL_KS_RSA_UAF";
            mAAIDInfoList.put("NNL_KS_RSA_UAF", aaidInfo);
        }

        {// KeyStore-Software-RSA-UAF
            AAIDInfo aaidInfo = new AAIDInfo();
            aaidInfo.aaid = "4e4e#40a1";
            aaidInfo.label = "NNL_KS_SFT_RSA_UAF";
            mAAIDInfoList.put("NNL_KS_SFT_RSA_UAF", aaidInfo);
        }

        {// KeyStore-SE-UAF
            AAIDInfo aaidInfo = new AAIDInfo();
            aaidInfo.aaid = "4e4e#4038";
            aaidInfo.label = "NNL_KS_SE_UAF";
            mAAIDInfoList.put("NNL_KS_SE_UAF", aaidInfo);
        }

        {// KeyStore-SE-RSA-UAF
            AAIDInfo aaidInfo = new AAIDInfo();
            aaidInfo.aaid = "4e4e#403a";
            aaidInfo.label = "NNL_KS_SE_RSA_UAF";
            mAAIDInfoList.put("NNL_KS_SE_RSA_UAF", aaidInfo);
        }
    }

    /**
     * Decides by API level: below 28 (P) the result is false, and at 30 (R) or above it is true.
     * For example, API 26 gives false and API 31 gives true.
     */
    public static boolean useBiometric(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true;
        }
        // Only API 28 and 29 reach this line, where the per-device setting from
        // FingerprintUIConfig decides.
        return FingerprintUIConfig.get(context).currentDevice().useBiometric();
    }

    @Override
    public Class<? extends IAKSelector> getAuthenticatorSelectorClass() {
        return FpAkSelector.class;
    }

    @Override
    public Class<? extends IMatcher> getMatcherClass() {
        // The result is not cached, so if the device configuration changed between calls, this
        // choice could disagree with the title or icon.
        return useBiometric(context) ? BiometricMatcher.StrongMatcher.class : FpMatcher.class;
    }

    @Override
    public int getTitle() {
        return useBiometric(context) ? StringIds2.nnl_asm_native_fps_bm_title : StringIds2.nnl_asm_native_fps_title;
    }

    @Override
    public int getDescription() {
        return useBiometric(context) ? StringIds2.nnl_asm_native_fps_bm_description : StringIds2.nnl_asm_native_fps_description;
    }

    @Override
    public int getIcon() {
        return useBiometric(context) ? DrawableIds4.nnl_asm_native_bm_launcher_icon : DrawableIds4.nnl_asm_native_fps_launcher_icon;
    }

    @Override
    public boolean isAKManagedMatcher() {
        return true;
    }

    @Override
    public MatcherProtection getMatcherProtection() {
        return MatcherProtection.MATCHER_PROTECTION_TEE;
    }

    @Override
    public EnumSet<UserVerification> getUserVerification() {
        // The biometric variant reports fingerprint, eyeprint and faceprint, while the other
        // reports fingerprint only, matching the matcher class picked above.
        return useBiometric(context) ?
               EnumSet.of(UserVerification.USER_VERIFY_FINGERPRINT, UserVerification.USER_VERIFY_EYEPRINT, UserVerification.USER_VERIFY_FACEPRINT) :
               EnumSet.of(UserVerification.USER_VERIFY_FINGERPRINT);
    }
}
