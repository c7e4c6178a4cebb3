package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

import java.util.List;

/** FIDO UAF ASM GetInfo: one authenticator's description (ASM API 1.0, AuthenticatorInfo). */
public class AuthenticatorInfo {
    @Expose
    public short authenticatorIndex;
    @Expose
    public boolean isUserEnrolled;
    @Expose
    public boolean hasSettings;
    @Expose
    public String aaid;
    @Expose
    public String assertionScheme;
    @Expose
    public short authenticationAlgorithm;
    @Expose
    public List<Short> attestationTypes;
    @Expose
    public long userVerification;
    @Expose
    public short keyProtection;
    @Expose
    public short matcherProtection;
    @Expose
    public long attachmentHint;
    @Expose
    public boolean isSecondFactorOnly;
    @Expose
    public boolean isRoamingAuthenticator;
    @Expose
    public List<String> supportedExtensionIDs;
    @Expose
    public short tcDisplay;
    @Expose
    public String tcDisplayContentType;
    @Expose
    public String title;
    @Expose
    public String description;
    @Expose
    public String icon;
}
