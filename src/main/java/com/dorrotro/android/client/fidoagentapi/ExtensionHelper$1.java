/*
 * Captures ArrayList<Extension> as a Gson TypeToken, so a JSON array deserializes into Extension
 * objects.
 */
package com.dorrotro.android.client.fidoagentapi;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class ExtensionHelper$1 extends TypeToken<ArrayList<Extension>> {
    public ExtensionHelper$1() {}
}
