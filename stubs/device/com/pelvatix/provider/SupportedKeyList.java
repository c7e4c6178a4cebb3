package com.pelvatix.provider;

import java.util.ArrayList;

/**
 * Stand-in for the carrier's system settings-provider library, which lists the setting keys that
 * the phone reports through its ACTION_SETTING_CHANGED broadcasts. A phone without the library has
 * no keys, and the app falls back to its own default list.
 */
public class SupportedKeyList {
    public static ArrayList<String> KEYS = new ArrayList<>();
}
