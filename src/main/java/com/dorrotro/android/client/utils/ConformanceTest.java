/*
 * When enabled by the conformanceTestEnabled config, logs UAF, ASM and authenticator requests at
 * verbose level under tags of the form ConformanceTest.Module.requestID.counter.Req, and returns
 * that id so the matching response can be logged under the same id with a Resp suffix. init must
 * run first; until then enabled stays false and every call returns null or logs nothing.
 */
package com.dorrotro.android.client.utils;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ConformanceTest {

    /**
     * Keys are Short values, so the short requestCode in logAuthnrRequest autoboxes to Short and
     * matches them.
     */
    public static final HashMap authnrCommandNames = new HashMap<>();

    static {
        authnrCommandNames.put((short) 0x3401, "GetInfo");
        authnrCommandNames.put((short) 0x3402, "Register");
        authnrCommandNames.put((short) 0x3403, "Sign");
        authnrCommandNames.put((short) 0x3404, "Deregister");

        authnrCommandNames.put((short) 0x3406, "Settings");
        authnrCommandNames.put((short) 0x3407, "Manage");
        authnrCommandNames.put((short) 0x3408, "AddAuthnr");
    }

    public enum MessageType {
        Req,
        Resp
    }

    public enum Module {
        Uaf,
        Asm,
        Authnr
    }

    public static boolean enabled;
    /**
     * Seeded with the current time in milliseconds and incremented per request, so each request in
     * a run gets a distinct hex suffix.
     */
    public static final AtomicLong counter = new AtomicLong(System.currentTimeMillis());

    public static String logUafRequest(String requestID, String req) {
        if (!enabled)
            return null;
        String prefix = "ConformanceTest.";
        String id = String.format("%s.%s.%x", Module.Uaf, requestID, counter.incrementAndGet());
        Logger.v(prefix + id + "." + MessageType.Req.name(), req);
        return id;
    }

    public static String logAsmRequest(String requestID, String req) {
        if (!enabled)
            return null;
        String prefix = "ConformanceTest.";
        String id = String.format("%s.%s.%x", Module.Asm, requestID, counter.incrementAndGet());
        Logger.v(prefix + id + "." + MessageType.Req.name(), req);
        return id;
    }

    public static String logAuthnrRequest(short requestCode, byte[] message) {
        if (!enabled)
            return null;
        String prefix = "ConformanceTest.";
        String requestID = (String) authnrCommandNames.get(requestCode);
        // Codes missing from the table fall back to four hex digits, so 0x3405 becomes "3405".
        if (requestID == null)
            requestID = String.format("%04x", requestCode);
        String id = String.format("%s.%s.%x", Module.Authnr, requestID, counter.incrementAndGet());
        // Raw authenticator bytes are logged as unpadded URL-safe Base64 on a single line.
        Logger.v(prefix + id + "." + MessageType.Req.name(), Base64.encodeToString(message, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
        return id;
    }

    public static void logResponse(String id, String resp)
    {
        if (!enabled)
            return;

        String prefix = "ConformanceTest.";

        Logger.v(prefix + id + "." + MessageType.Resp.name(), resp);
    }

    public static void logResponse(String id, byte[] resp)
    {
        logResponse(id, Base64.encodeToString(resp, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
    }

    public static void init(Context context)
    {
        enabled = AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.conformanceTestEnabled).getAsBoolean();
    }
}
