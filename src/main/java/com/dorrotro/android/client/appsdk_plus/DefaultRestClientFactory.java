package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;
import android.util.Pair;

import java.util.HashMap;

/**
 * Picks the REST client for the server adapter name: JSON (the default), COOKIE or an OpenID
 * Connect server (MITREID/OIDC), whose session travels in headers.
 */
public class DefaultRestClientFactory extends RestClientFactory {
    @Override
    public IRestClient createRestClient(Context context, String adapter) {
        if (AuthType.COOKIE.name().equals(adapter)) {
            HashMap<String, Pair<DefaultRestClient.SessionType, DefaultRestClient.SessionType>> map = new HashMap<>();
            map.put("default", new Pair<>(DefaultRestClient.SessionType.COOKIE, DefaultRestClient.SessionType.COOKIE));
            return new DefaultRestClient(context, map);
        }
        if (AuthType.MITREID.name().equals(adapter) || "OIDC".equals(adapter)) {
            HashMap<String, Pair<DefaultRestClient.SessionType, DefaultRestClient.SessionType>> map = new HashMap<>();
            map.put("default", new Pair<>(DefaultRestClient.SessionType.HEADER, DefaultRestClient.SessionType.HEADER));
            return new OidcRestClient(context, map);
        }
        return new DefaultRestClient(context);
    }
}
