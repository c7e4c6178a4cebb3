/*
 * Describes a presence-only authenticator to the SDK. It lists three AAID entries keyed by label,
 * and names MyMatcher for matching and GenericAKSelector for choosing among keys. Icon, title and
 * description are resource IDs, and the authenticator declares no settings screen and no extension
 * processors.
 */
package com.pelvatix.asm.silent;

import android.content.Context;

import com.dorrotro.android.client.asm.akselector.generic.GenericAKSelector;
import com.dorrotro.android.client.asm.api.UserVerification;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppDrawables;
import unnamed.AppStrings;

public class MyAuthenticatorDescriptor extends IAuthenticatorDescriptor {
    /**
     * Keyed by label, not by AAID; getAAIDInfo returns this same map instance, so callers share it
     * with the descriptor.
     */
    public final Map<String, AAIDInfo> aaidInfos = new HashMap<>(3);

    /**
     * Each label is put once, so the map ends with three entries; reusing a label would replace
     * the earlier entry instead of adding one.
     */
    public MyAuthenticatorDescriptor(Context ctx) {
        AAIDInfo info1 = new AAIDInfo();
        info1.aaid = "565a#0000";
        info1.label = "NNL_KS_UAF";
        this.aaidInfos.put(info1.label, info1);

        AAIDInfo info2 = new AAIDInfo();
        info2.aaid = "565a#0001";
        info2.label = "NNL_KS_SFT_UAF";
        this.aaidInfos.put(info2.label, info2);

        AAIDInfo info3 = new AAIDInfo();
        info3.aaid = "565a#0002";
        info3.label = "NNL_KS_RSA_UAF";
        this.aaidInfos.put(info3.label, info3);
    }

    @Override
    public EnumSet<UserVerification> getUserVerification() {
        // Only presence is reported; no stronger user verification method is offered.
        return EnumSet.of(UserVerification.USER_VERIFY_PRESENCE);
    }

    @Override
    public Map<String, AAIDInfo> getAAIDInfo() {
        return this.aaidInfos;
    }

    @Override
    public Class<? extends IMatcher> getMatcherClass() {
        return MyMatcher.class;
    }

    @Override
    public Class<? extends IAKSelector> getAuthenticatorSelectorClass() {
        return GenericAKSelector.class;
    }

    @Override
    public int getIcon() {
        return AppDrawables.vzw_silent_asm_icon;
    }

    @Override
    public int getTitle() {
        return AppStrings.vzw_silent_asm_title;
    }

    @Override
    public int getDescription() {
        return AppStrings.vzw_silent_asm_desc;
    }

    @Override
    public boolean hasSettings() {
        return false;
    }

    @Override
    public boolean isAKManagedMatcher() {
        return false;
    }

    @Override
    public ArrayList<String> getExtensionProcessors() {
        // Returns null rather than an empty list when there are no extension processors.
        return null;
    }

}
