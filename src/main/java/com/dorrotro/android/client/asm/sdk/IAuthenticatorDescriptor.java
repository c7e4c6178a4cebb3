/*
 * Describes one on-device authenticator to the ASM core. Subclasses fill mAAIDInfoList and supply
 * the matcher class, the AK selector class and the icon, title and description resource ids. The
 * non-abstract methods give defaults that a subclass overrides where it differs: no settings, no
 * AK-managed matcher, no extension processors, software matcher protection and the default
 * transaction UI.
 */
package com.dorrotro.android.client.asm.sdk;

import com.dorrotro.android.client.asm.api.MatcherProtection;
import com.dorrotro.android.client.asm.api.UserVerification;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Describes an on-device authenticator: its AAIDs (one per key store label), matcher, AK selector and UI texts. */
public abstract class IAuthenticatorDescriptor {

    public enum TransactionUI { Default, Custom, None }

    public static class AAIDInfo {
        public String aaid;
        public String label;
    }

    /** AAIDs by key store label. */
    protected final Map<String, AAIDInfo> mAAIDInfoList = new HashMap<>();

    /**
     * Returns the field itself, so a caller that changes the map changes this descriptor's AAIDs.
     */
    public Map<String, AAIDInfo> getAAIDInfo() {
        return mAAIDInfoList;
    }

    public abstract EnumSet<UserVerification> getUserVerification();

    public abstract Class<? extends IMatcher> getMatcherClass();

    public abstract Class<? extends IAKSelector> getAuthenticatorSelectorClass();

    public abstract int getIcon();

    public abstract int getTitle();

    public abstract int getDescription();

    public boolean hasSettings() {
        return false;
    }

    public boolean isAKManagedMatcher() {
        return false;
    }

    /**
     * The default is null, not an empty list, so callers must check for null before iterating.
     */
    public List<String> getExtensionProcessors() {
        return null;
    }

    public MatcherProtection getMatcherProtection() {
        return MatcherProtection.MATCHER_PROTECTION_SOFTWARE;
    }

    public TransactionUI getTransactionUIType() {
        return TransactionUI.Default;
    }
}
