package com.zaltavo.verizon.loginclient;

import android.content.Context;
import android.net.Uri;

import unnamed.Config;

/** The login client's token kinds, and the content its callers observe for new tokens. */
public class TokenProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.pelvatix.loginclient/token");

    /** Tells the observers of the entry point's token content that it changed. */
    public static void notifyContentChanged(Context context, Config.EntryPoint entryPoint) {
        context.getContentResolver().notifyChange(CONTENT_URI.buildUpon().appendPath(entryPoint.name()).build(), null);
    }

    public static class TokenInfo {

        public enum Type {
            /** The SSO token as the SPC server issued it. */
            AppToken,
            /** The token signed for one caller with its nonce. */
            AuthToken;

            /** The type with that name, case ignored; IllegalArgumentException for others. */
            public static Type fromString(String name) {
                for (Type type : values()) {
                    if (type.name().equalsIgnoreCase(name)) {
                        return type;
                    }
                }
                throw new IllegalArgumentException("unknown token type '" + name + "'");
            }
        }
    }
}
