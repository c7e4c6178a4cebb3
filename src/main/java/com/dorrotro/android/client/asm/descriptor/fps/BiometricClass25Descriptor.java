/*
 * Describes a biometric authenticator to the SDK through fixed answers. The constructor registers
 * six AAID entries in the inherited mAAIDInfoList, each keyed by the same string it stores as its
 * label. The overrides name the AK selector and matcher classes, the string and drawable resource
 * ids for title, description and icon, and the supported user verification methods. No getter
 * reads state or the device, so every call returns the same value in any order.
 */
package com.dorrotro.android.client.asm.descriptor.fps;

import android.content.Context;

import com.dorrotro.android.client.asm.akselector.fps.BiometricClass25AkSelector;
import com.dorrotro.android.client.asm.api.UserVerification;
import com.dorrotro.android.client.asm.authui.fps.BiometricClass25Matcher;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;

import java.util.EnumSet;

import unnamed.DrawableIds4;
import unnamed.StringIds2;

public class BiometricClass25Descriptor extends IAuthenticatorDescriptor
{
    public BiometricClass25Descriptor(Context context) {
        {// KeyStore-UAF
            // Each block builds a fresh AAIDInfo, so no two entries share an object. Using the
            // label as the key lets code look an entry up by label later.
            AAIDInfo aaidInfo = new AAIDInfo();
            aaidInfo.aaid = "4e4e#40b1";
            aaidInfo.label = "NNL_KS_UAF";
            mAAIDInfoList.put("NNL_KS_UAF", aaidInfo);
        }

        {// KeyStore-Software-UAF
            AAIDInfo aaidInfo = new AAIDInfo();
            aaidInfo.aaid = "4e4e#40b2";
            aaidInfo.label = "NNL_KS_SFT_UAF";
            mAAIDInfoList.put("NNL_KS_SFT_UAF", aaidInfo);
        }

        {// KeyStore-RSA-UAF
            AAIDInfo aaidInfo = new AAIDInfo();
            aaidInfo.aaid = "4e4e#40b3";
            aaidInfo.label = "NNL_KS_RSA_UAF";
            mAAIDInfoList.put("NNL_KS_RSA_UAF", aaidInfo);
        }

        {// KeyStore-Software-RSA-UAF
            AAIDInfo aaidInfo = new AAIDInfo();
            aaidInfo.aaid = "4e4e#40b4";
            aaidInfo.label = "NNL_KS_SFT_RSA_UAF";
            mAAIDInfoList.put("NNL_KS_SFT_RSA_UAF", aaidInfo);
        }

        {// KeyStore-SE-UAF
            AAIDInfo aaidInfo = new AAIDInfo();
            aaidInfo.aaid = "4e4e#40b5";
            aaidInfo.label = "NNL_KS_SE_UAF";
            mAAIDInfoList.put("NNL_KS_SE_UAF", aaidInfo);
        }

        {// KeyStore-SE-RSA-UAF
            AAIDInfo aaidInfo = new AAIDInfo();
            aaidInfo.aaid = "4e4e#40b6";
            aaidInfo.label = "NNL_KS_SE_RSA_UAF";
            mAAIDInfoList.put("NNL_KS_SE_RSA_UAF", aaidInfo);
        }
    }

    /**
     * A Class is returned rather than an instance, so the caller creates the selector itself.
     */
    @Override
    public Class<? extends IAKSelector> getAuthenticatorSelectorClass() {
        return BiometricClass25AkSelector.class;
    }

    /**
     * Like the selector, the matcher is handed over as a class for the caller to create.
     */
    @Override
    public Class<? extends IMatcher> getMatcherClass() {
        return BiometricClass25Matcher.class;
    }

    @Override
    public int getTitle() {
        return StringIds2.nnl_asm_native_fps_bm_title;
    }

    @Override
    public int getDescription() {
        return StringIds2.nnl_asm_native_fps_bm_description;
    }

    @Override
    public int getIcon() {
        return DrawableIds4.nnl_asm_native_bm_launcher_icon;
    }

    /**
     * Returns true unconditionally, as every descriptor in this package does.
     */
    @Override
    public boolean isAKManagedMatcher() {
        return true;
    }

    /**
     * EnumSet.of builds a new set on each call, so a caller may change the result without
     * affecting later calls. The three modalities are the same set FpAuthDescriptor reports when
     * useBiometric is true.
     */
    @Override
    public EnumSet<UserVerification> getUserVerification() {
        return EnumSet.of(UserVerification.USER_VERIFY_FINGERPRINT, UserVerification.USER_VERIFY_EYEPRINT, UserVerification.USER_VERIFY_FACEPRINT);
    }
}
