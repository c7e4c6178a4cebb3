package com.dorrotro.android.client.appsdk_plus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The relying party's session with the FIDO server: named values sent with each request, either
 * in the JSON body or as cookies.
 */
public class SessionData {
    public final HashMap<String, String> map = new HashMap<>();

    public Map<String, String> getMap() {
        return map;
    }

    public SessionData put(String key, String value) {
        map.put(key, value);
        return this;
    }

    public String get(String key) {
        return map.get(key);
    }

    public int size() {
        return map.size();
    }

    /**
     * The values as one Cookie header value, "name=value; name2=value2".
     */
    public String getCookies() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * Keeps the cookies of Set-Cookie headers; with keys given, only the cookies so named.
     */
    public void putCookies(List<String> setCookies, List<String> keys) {
        for (String setCookie : setCookies) {
            String pair = setCookie.split(";", 2)[0];
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = pair.substring(0, eq).trim();
            if (keys == null || keys.isEmpty() || keys.contains(name)) {
                map.put(name, pair.substring(eq + 1).trim());
            }
        }
    }
}
