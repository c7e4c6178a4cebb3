package com.dorrotro.android.client.asm.api.uaf.json;

import java.util.List;

/** FIDO UAF ASM GetInfo: one authenticator's description (ASM API 1.0, AuthenticatorInfo). */
public class AuthenticatorInfo {
    public short authenticatorIndex;
    public boolean isUserEnrolled;
    public boolean hasSettings;
    public String aaid;
    public String assertionScheme;
    public short authenticationAlgorithm;
    public List<Short> attestationTypes;
    public long userVerification;
    public short keyProtection;
    public short matcherProtection;
    public long attachmentHint;
    public boolean isSecondFactorOnly;
    public boolean isRoamingAuthenticator;
    public List<String> supportedExtensionIDs;
    public short tcDisplay;
    public String tcDisplayContentType;
    public String title;
    public String description;
    public String icon;
    public List<Version> asmVersions;
    public List<DisplayPNGCharacteristicsDescriptor> tcDisplayPNGCharacteristics;
}
