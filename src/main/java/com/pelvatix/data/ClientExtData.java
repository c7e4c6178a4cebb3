/*
 * Gson models for the client's EAP-AKA data: a client data record with status, token, device and
 * subscriber identifiers and an optional nested signature, plus a debug record of permission
 * flags. Only @Expose fields are written when Gson is set to require that annotation, and
 * @SerializedName sets hyphenated keys such as sig-data.
 */
package com.pelvatix.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class ClientExtData {

    public static class EAPAKASignature {
        @Expose public long create;
        @Expose public long expire;
        @Expose public long tid;
        @Expose @SerializedName("sig-data") public String signatureData;

        public String toString() {
            // Locale.ENGLISH keeps the digits in ASCII whatever the device locale.
            return String.format(Locale.ENGLISH,
                    "{create:%d expire:%d tid:%s sig-data:%s",
                    create, expire, tid, signatureData);
        }
    }

    public static class EAPAKAClientData {


        @Expose public int version=1;
        /**
         * Starts at -1, so a record whose status was never set reads -1 rather than 0.
         */
        @Expose public int status=-1;
        @Expose public String message;
        @Expose public String token;
        @Expose public String imei;
        @Expose public String imsi;
        @Expose public String mdn;
        @Expose public EAPAKASignature signature;

        public String toString() {
            return String.format(Locale.ENGLISH,
                    "{version:%d status:%d message:'%s' token:%s imei:%s imsi:%s mdn:%s sig:%s",
                    version, status, message, token, imei, imsi, mdn,
                    (signature == null) ? "NULL" : signature.toString());
        }

    }

    public static class EAPAKAClientDebug {
        @Expose @SerializedName( "is-test") public boolean isTest;
        @Expose @SerializedName( "has-mdn-perm") public boolean clientHasMdnPermission;
        @Expose @SerializedName( "has-imsi-perm") public boolean clientHasImsiPermission;
        @Expose @SerializedName( "has-xdata-perms") public boolean clientHasXdataPermission;
    }
}
