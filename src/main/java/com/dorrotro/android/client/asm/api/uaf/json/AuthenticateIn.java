package com.dorrotro.android.client.asm.api.uaf.json;

import android.content.Context;

import java.util.List;

/** ASM Authenticate request arguments. */
public class AuthenticateIn {
    public String appID;
    public List<String> keyIDs;
    public String finalChallenge;
    public List<Transaction> transaction;

    /** Transaction text for the authenticator to display: {contentType, content (base64url)}. */
    public static class Transaction {
        public String contentType;
        public String content;
        public DisplayPNGCharacteristics tcDisplayPNGCharacteristics;
    }

    /** PNG characteristics of an image transaction (UAF DisplayPNGCharacteristicsDescriptor). */
    public static class DisplayPNGCharacteristics {
        public long width;
        public long height;
        public short bitDepth;
        public short colorType;
        public short compression;
        public short filter;
        public short interlace;
    }

    public boolean isValid(Context context) {
        if (appID == null || appID.length() > 512 || finalChallenge == null || finalChallenge.isEmpty()) {
            return false;
        }
        if (transaction != null) {
            for (Transaction t : transaction) {
                if (t == null || t.contentType == null || t.content == null || t.content.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }
}
