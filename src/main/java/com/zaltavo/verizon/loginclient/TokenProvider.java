package com.zaltavo.verizon.loginclient;

/** The login client's token kinds. */
public class TokenProvider {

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
