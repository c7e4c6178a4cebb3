/*
 * Holds one registration assertion: the scheme name, the assertion text and its extensions, stored
 * as passed with no checks; exts may be null.
 */
package com.garletra.uaf.ver0100.types;

import com.dorrotro.android.client.asm.api.uaf.json.Extension;

import java.util.List;

/** One authenticator's registration assertion in a UAF Reg response. */
public class AuthenticatorRegistrationAssertion {
    public String assertionScheme;
    public String assertion;
    public List<Extension> exts;

    public AuthenticatorRegistrationAssertion(String assertionScheme, String assertion, List<Extension> exts) {
        this.assertionScheme = assertionScheme;
        this.assertion = assertion;
        this.exts = exts;
    }
}
