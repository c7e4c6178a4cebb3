/*
 * Describes a biometric authenticator through fixed answers. The constructor registers six AAID
 * entries in the inherited mAAIDInfoList, each keyed by its own label. The overrides name the
 * UnboundBiometricAkSelector selector and the weak BiometricMatcher variant, the biometric title,
 * description and icon resources, and three verification modalities. Nothing depends on the device
 * or on call order, so every call returns the same value.
 */
package com.dorrotro.android.client.asm.descriptor.fps;

import android.content.Context;

import com.dorrotro.android.client.asm.akselector.fps.UnboundBiometricAkSelector;
import com.dorrotro.android.client.asm.api.UserVerification;
import com.dorrotro.android.client.asm.authui.fps.BiometricMatcher;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;

import java.util.EnumSet;

import unnamed.DrawableIds4;
import unnamed.StringIds2;

public class UnboundBiometricDescriptor extends IAuthenticatorDescriptor
{
    public UnboundBiometricDescriptor(Context context) {
        {// KeyStore-UAF
            // The AAIDs here are distinct from those of the other descriptors, while the label
            // keys stay the same six. Each block creates its own AAIDInfo.
            AAIDInfo aaidInfo = new AAIDInfo();
            aaidInfo.aaid = "4e4e#40aa";
            aaidInfo.label = "NNL_KS_UAF";
            mAAIDInfoList.put("NNL_KS_UAF", aaidInfo);
        }

        {// KeyStore-Software-UAF
            AAIDInfo aaidInfo = new AAIDInfo();
            aaidInfo.aaid = "4e4e#40ab";
            aaidInfo.label = "NNL_KS_SFT_UAF";
            mAAIDInfoList.put("NNL_KS_SFT_UAF", aaidInfo);
        }

        {// KeyStore-RSA-UAF
            AAIDInfo aaidInfo = new AAIDInfo();
            aaidInfo.aaid = "4e4e#40ac";
            aaidInfo.label = "NNL_KS_RSA_UAF";
            mAAIDInfoList.put("NNL_KS_RSA_UAF", aaidInfo);
        }

        {// KeyStore-Software-RSA-UAF
            AAIDInfo aaidInfo = new AAIDInfo();
            aaidInfo.aaid = "4e4e#40ad";
            aaidInfo.label = "NNL_KS_SFT_RSA_UAF";
            mAAIDInfoList.put("NNL_KS_SFT_RSA_UAF", aaidInfo);
        }

        {// KeyStore-SE-UAF
            AAIDInfo aaidInfo = new AAIDInfo();
            aaidInfo.aaid = "4e4e#40ae";
            aaidInfo.label = "NNL_KS_SE_UAF";
            mAAIDInfoList.put("NNL_KS_SE_UAF", aaidInfo);
        }

        {// KeyStore-SE-RSA-UAF
            AAIDInfo aaidInfo = new AAIDInfo();
            aaidInfo.aaid = "4e4e#40af";
            aaidInfo.label = "NNL_KS_SE_RSA_UAF";
            mAAIDInfoList.put("NNL_KS_SE_RSA_UAF", aaidInfo);
        }
    }

    /**
     * Returned as a class for the caller to create.
     */
    @Override
    public Class<? extends IAKSelector> getAuthenticatorSelectorClass() {
        return UnboundBiometricAkSelector.class;
    }

    /**
     * Uses the weak variant of BiometricMatcher. FpAuthDescriptor chooses the strong variant when
     * useBiometric holds.
     */
    @Override
    public Class<? extends IMatcher> getMatcherClass() {
        return BiometricMatcher.WeakMatcher.class;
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
     * Returns true unconditionally, like the other descriptors in this package.
     */
    @Override
    public boolean isAKManagedMatcher() {
        return true;
    }

    /**
     * A new EnumSet is built on each call, so a caller may change the result without affecting
     * later calls.
     */
    @Override
    public EnumSet<UserVerification> getUserVerification() {
        return EnumSet.of(UserVerification.USER_VERIFY_FINGERPRINT, UserVerification.USER_VERIFY_EYEPRINT, UserVerification.USER_VERIFY_FACEPRINT);
    }
}
