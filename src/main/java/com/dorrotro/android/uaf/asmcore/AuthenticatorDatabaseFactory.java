package com.dorrotro.android.uaf.asmcore;

import android.content.Context;

import com.garletra.android.framework.tm.core.prov.CryptoModule;

/** Creates an authenticator's registration store. */
public class AuthenticatorDatabaseFactory {
    /** A roaming authenticator keeps its registrations itself; its store holds only the ASM's own values. */
    public static AuthenticatorDatabase createAuthenticatorStore(boolean roaming, String aaid, CryptoModule crypto,
                                                                 Context context, AKProcessor akProcessor) {
        return new AuthenticatorDatabase(context, aaid, crypto);
    }
}
