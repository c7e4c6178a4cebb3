/*
 * Issues one-use signatures for intents and checks them again later. attachTrackingSignature
 * hashes the operation and entryPoint extras with a random nonce and the elapsed-realtime clock,
 * then puts the hash on the intent as "tracking.sig". It also stores a "time:nonce:hash" record
 * through DeviceInfo. verifyTrackingSignature looks up that record, rebuilds the hash from the
 * intent's current extras and compares the two. consumeTrackingSignature then removes the record,
 * and any call that prunes also drops invalid or hour-old records.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class TrackingSignatures {
    /**
     * Lazily created by the synchronized getInstance, so every caller shares one SecureRandom
     * nonce source.
     */
    public static TrackingSignatures instance;
    public final Random random = new SecureRandom();

    /** Stored record of the form "createdAtMillis:nonce:signature". */
    public static class ParsedSignature {
        public final long createdAtMillis;
        public final long nonce;
        public final String signature;
        public final boolean valid;

        public ParsedSignature(String str) {
            String[] split = str != null ? str.split(":") : null;
            // Exactly three parts are needed, so a signature containing ':' or an empty trailing
            // field makes the record invalid.
            boolean z = split != null && split.length == 3;
            this.createdAtMillis = z ? ByteUtils.parseLongOrDefault(split[0], -1L) : -1L;
            this.nonce = z ? ByteUtils.parseLongOrDefault(split[1], -1L) : -1L;
            this.signature = z ? split[2] : null;
            // A nonce parsed as -1 is rejected, the same as a missing or non-positive timestamp.
            this.valid = (this.createdAtMillis <= 0 || this.nonce == -1 || this.signature == null) ? false : true;
        }

        public boolean isExpired() {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long j = this.createdAtMillis;
            // Timestamps come from the elapsed-realtime clock, so a record counts as expired when
            // it is over an hour old or lies in the future. For example, created 10,000 and
            // checked at 3,700,000 gives 10,000 < 100,000, so it is expired.
            return j > elapsedRealtime || j < elapsedRealtime - 3600000;
        }
    }

    public static synchronized TrackingSignatures getInstance() {
        if (instance == null) {
            instance = new TrackingSignatures();
        }
        return instance;
    }

    public boolean consumeTrackingSignature(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        String stringExtra = intent.getStringExtra("tracking.sig");
        if (stringExtra == null) {
            return false;
        }
        // Returns true only if a live record matched, and removes that record so the same
        // signature cannot be consumed twice.
        return prunePendingSignatures(context, stringExtra);
    }

    public final String formatSignatureRecord(String str, long j, long j2) {
        // The argument order puts the time first and the nonce second, matching the field order
        // ParsedSignature expects.
        return String.format(Locale.ENGLISH, "%d:%d:%s", Long.valueOf(j2), Long.valueOf(j), str);
    }

    public final String computeSignature(String str, String str2, long j, long j2) {
        // Null extras format as "null", so an intent missing either one still produces a stable
        // hash.
        return md5Hex(String.format(Locale.ENGLISH, "%s@%s@%d@%d", str, str2, Long.valueOf(j2), Long.valueOf(j)));
    }

    /** Keeps only valid, unexpired records whose signature differs from the given one. */
    public final boolean prunePendingSignatures(Context context, String str) {
        HashSet hashSet = new HashSet();
        Set stored = DeviceInfo.getTrackingSignatures(context);
        boolean z = false;
        if (stored != null && stored.size() != 0) {
            for (String next : (Set<String>) stored) {
                ParsedSignature parsedSignature = new ParsedSignature(next);
                if (parsedSignature.valid && !parsedSignature.isExpired()) {
                    if (parsedSignature.signature.equals(str)) {
                        z = true;
                    } else {
                        hashSet.add(next);
                    }
                }
            }
            // Writes back only when something was stored, and both the matched record and any dead
            // records are dropped.
            DeviceInfo.setTrackingSignatures(context, hashSet);
        }
        return z;
    }

    public final String md5Hex(String str) {
        try {
            MessageDigest instance2 = MessageDigest.getInstance("MD5");
            // Uses the platform default charset, which must match when the signature is rebuilt.
            // Returns null if MD5 is unavailable.
            instance2.update(str.getBytes());
            return ByteUtils.bytesToHex(instance2.digest());
        } catch (NoSuchAlgorithmException unused) {
            return null;
        }
    }

    public final ParsedSignature findSignature(Context context, String str) {
        Set stored = DeviceInfo.getTrackingSignatures(context);
        if (stored != null && stored.size() != 0) {
            for (String next : (Set<String>) stored) {
                ParsedSignature parsedSignature = new ParsedSignature(next);
                // Only looks up the record without removing it, so verification can repeat until
                // the record is consumed or expires.
                if (parsedSignature.valid && !parsedSignature.isExpired() && parsedSignature.signature.equals(str)) {
                    return parsedSignature;
                }
            }
        }
        return null;
    }

    public void clearStaleSignatures(Context context) {
        // A null signature never matches, so only invalid or expired records are removed.
        prunePendingSignatures(context, null);
    }

    public final void saveSignature(Context context, String str) {
        // Copies into a fresh set before writing back, and a duplicate record collapses into one
        // entry.
        HashSet hashSet = new HashSet();
        Set stored = DeviceInfo.getTrackingSignatures(context);
        if (stored != null && stored.size() > 0) {
            hashSet.addAll(stored);
        }
        hashSet.add(str);
        DeviceInfo.setTrackingSignatures(context, hashSet);
    }

    public void attachTrackingSignature(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String stringExtra = intent.getStringExtra("operation");
        String stringExtra2 = intent.getStringExtra("entryPoint");
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long nextLong = this.random.nextLong();
        long j = nextLong;
        String computeSignature = computeSignature(stringExtra, stringExtra2, nextLong, elapsedRealtime);
        String formatSignatureRecord = formatSignatureRecord(computeSignature, j, elapsedRealtime);
        intent.putExtra("tracking.sig", computeSignature);
        saveSignature(context, formatSignatureRecord);
    }

    public boolean verifyTrackingSignature(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        String stringExtra = intent.getStringExtra("operation");
        String stringExtra2 = intent.getStringExtra("entryPoint");
        String stringExtra3 = intent.getStringExtra("tracking.sig");
        if (stringExtra3 == null) {
            return false;
        }
        ParsedSignature findSignature = findSignature(context, stringExtra3);
        // The hash is rebuilt from the stored nonce and time, so changing the operation or
        // entryPoint extras after signing makes verification fail.
        return findSignature != null && findSignature.valid && stringExtra3.equals(computeSignature(stringExtra, stringExtra2, findSignature.nonce, findSignature.createdAtMillis));
    }
}
