package com.dorrotro.android.client.asm.api.uaf.json;

import java.util.regex.Pattern;

/** Format checks of UAF values. */
public class Validator {
    static final Pattern AAID = Pattern.compile("^[0-9A-Fa-f]{4}#[0-9A-Fa-f]{4}$");
    static final Pattern BASE64URL = Pattern.compile("^[A-Za-z0-9_-]*$");

    public static boolean isValidAAID(String aaid) {
        return aaid != null && AAID.matcher(aaid).matches();
    }

    /** base64url without padding, its length between min and max characters. */
    public static boolean isValidBase64Format(String value, int min, int max) {
        return value != null && value.length() >= min && value.length() <= max && BASE64URL.matcher(value).matches();
    }
}
