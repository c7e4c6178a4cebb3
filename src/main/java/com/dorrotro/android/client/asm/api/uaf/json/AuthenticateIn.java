package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

import android.content.Context;

import java.util.List;

/** ASM Authenticate request arguments. */
public class AuthenticateIn {
    @Expose
    public String appID;
    @Expose
    public List<String> keyIDs;
    @Expose
    public String finalChallenge;
    @Expose
    public List<Transaction> transaction;

    /** Transaction text for the authenticator to display: {contentType, content (base64url)}. */
    public static class Transaction {
        @Expose
        public String contentType;
        @Expose
        public String content;
        @Expose
        public DisplayPNGCharacteristics tcDisplayPNGCharacteristics;
    }

    /** PNG characteristics of an image transaction (UAF DisplayPNGCharacteristicsDescriptor). */
    public static class DisplayPNGCharacteristics {
        @Expose
        public long width;
        @Expose
        public long height;
        @Expose
        public short bitDepth;
        @Expose
        public short colorType;
        @Expose
        public short compression;
        @Expose
        public short filter;
        @Expose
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
