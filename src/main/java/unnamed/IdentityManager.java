/*
 * Stores and restores one identity record per ICCID in the Identity table of AccountDatabase.
 * saveIdentity encrypts the signature with the "iden" cipher and computes a checksum over the
 * plaintext fields through generateSignature. It then derives a cache expiry and upserts the row
 * keyed by the ICCID. Reading runs queryIdentity, then parseIdentity, then restoreIdentity, which
 * decrypts the signature, recomputes the checksum without touching the key, and returns a result
 * only when it matches the stored one. fetchIdentity and hasIdentity first require a token from
 * AccountTokenStore, and the mutating and verifying paths lock on the shared instance.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import java.util.HashMap;
import java.util.Locale;

public class IdentityManager {
    /**
     * Lazily created by getInstance and shared by all its callers, so the synchronized methods
     * serialize against one another.
     */
    public static IdentityManager instance;

    /**
     * Thrown by saveIdentity when encrypting the signature or computing the checksum fails, with
     * the CryptoException as its cause.
     */
    public static class IdentityException extends AppException {
        public IdentityException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Chooses what generateSignature does to the provider key before computing: regenerate it,
     * create it only if absent, or leave it alone.
     */
    public enum IdentityGenerationMode {
        AlwaysRegenerate,
        GenerateIfMissing,
        UseExisting;

        public static IdentityGenerationMode[] all() {
            return new IdentityGenerationMode[]{AlwaysRegenerate, GenerateIfMissing, UseExisting};
        }
    }

    /**
     * Immutable snapshot of one identity row. Coming from parseIdentity, the signature is still
     * encrypted and token is null; restoreIdentity returns a copy with the signature decrypted and
     * the caller's token filled in.
     */
    public static class IdentityQueryResult {
        public final String checksum;
        public final String iccid;
        public final String imei;
        public final String imsi;
        public final String mdn;
        public final String signature;
        public final long signatureCreateTime;
        public final long signatureExpireTime;
        public final long signatureTid;
        public final String token;

        public IdentityQueryResult(String mdn, String imei, String imsi, String iccid, String signature, long signatureCreateTime, long signatureExpireTime, long signatureTid, String token, String checksum) {
            this.mdn = mdn;
            this.imei = imei;
            this.imsi = imsi;
            this.iccid = iccid;
            this.signature = signature;
            this.signatureCreateTime = signatureCreateTime;
            this.signatureExpireTime = signatureExpireTime;
            this.signatureTid = signatureTid;
            this.token = token;
            this.checksum = checksum;
        }

        public String getChecksum() {
            return this.checksum;
        }

        public String getIccid() {
            return this.iccid;
        }

        public String getImei() {
            return this.imei;
        }

        public String getImsi() {
            return this.imsi;
        }

        public String getMdn() {
            return this.mdn;
        }

        public String getSignature() {
            return this.signature;
        }

        public long getSignatureCreateTime() {
            return this.signatureCreateTime;
        }

        public long getSignatureExpireTime() {
            return this.signatureExpireTime;
        }

        public long getSignatureTid() {
            return this.signatureTid;
        }

        public String getToken() {
            return this.token;
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "IdentityQueryResult - imei:'%s' imsi:'%s' mdn:'%s' iccid:'%s' sig:'%s' sigCreate:%d sigExp:%d tid:%d token:'%s' crc:'%s'", new Object[]{this.imei, this.imsi, this.mdn, this.iccid, this.signature, Long.valueOf(this.signatureCreateTime), Long.valueOf(this.signatureExpireTime), Long.valueOf(this.signatureTid), this.token, this.checksum});
        }
    }

    /**
     * Returns null when the row is missing or incomplete, when CryptoException is thrown, or when
     * the recomputed checksum differs from the stored one.
     */
    public final IdentityQueryResult restoreIdentity(Context context, String iccid, String token) {
        IdentityQueryResult queryIdentity = queryIdentity(context, iccid);
        if (queryIdentity == null) {
            return null;
        }
        try {
            // saveIdentity computed the checksum over the plaintext signature, so the signature
            // must be decrypted before the checksum is recomputed.
            String decryptedSignature = IdentityProviderFactory.getCipher("iden").decrypt(context, queryIdentity.getSignature());
            // UseExisting skips both key calls, so verifying never changes the provider key.
            String generateSignature = generateSignature(context, IdentityGenerationMode.UseExisting, decryptedSignature, queryIdentity.getImei(), queryIdentity.getImsi(), queryIdentity.getMdn(), queryIdentity.getIccid(), queryIdentity.getSignatureTid(), queryIdentity.getSignatureCreateTime(), queryIdentity.getSignatureExpireTime());
            // getChecksum is non-empty here because parseIdentity rejects rows without one.
            if (!queryIdentity.getChecksum().equals(generateSignature)) {
                return null;
            }
            return new IdentityQueryResult(queryIdentity.getMdn(), queryIdentity.getImei(), queryIdentity.getImsi(), queryIdentity.getIccid(), decryptedSignature, queryIdentity.getSignatureCreateTime(), queryIdentity.getSignatureExpireTime(), queryIdentity.getSignatureTid(), token, generateSignature);
        } catch (CryptoException e) {
            return null;
        }
    }

    /**
     * Turns a raw row into a result, or null. Every text field must be non-empty, and the three
     * timestamps and the cache expiry must come out non-negative. -1 is the fallback handed to
     * parseLongOrDefault, so a fallback value rejects the row. The cache expiry is checked but not
     * carried into the result.
     */
    public final IdentityQueryResult parseIdentity(HashMap row) {
        if (row == null) {
            return null;
        }
        String imei = (String) row.get("imei");
        String imsi = (String) row.get("imsi");
        String iccid = (String) row.get("iccid");
        String mdn = (String) row.get("mdn");
        String signature = (String) row.get("signature");
        String checksum = (String) row.get("checksum");
        long signatureExpireTime = ByteUtils.parseLongOrDefault((String) row.get("signatureexpiretime"), -1L);
        long signatureCreateTime = ByteUtils.parseLongOrDefault((String) row.get("signaturecreatetime"), -1L);
        long signatureTid = ByteUtils.parseLongOrDefault((String) row.get("signaturetid"), -1L);
        long signatureCacheExpireTime = ByteUtils.parseLongOrDefault((String) row.get("signaturecacheexpiretime"), -1L);
        if (ByteUtils.isNullOrEmpty(iccid) || ByteUtils.isNullOrEmpty(imei) || ByteUtils.isNullOrEmpty(imsi) || ByteUtils.isNullOrEmpty(mdn) || ByteUtils.isNullOrEmpty(signature) || ByteUtils.isNullOrEmpty(checksum) || signatureExpireTime < 0 || signatureCreateTime < 0 || signatureTid < 0) {
            return null;
        }
        if (signatureCacheExpireTime < 0) {
            return null;
        }
        return new IdentityQueryResult(mdn, imei, imsi, iccid, signature, signatureCreateTime, signatureExpireTime, signatureTid, null, checksum);
    }

    /**
     * Applies the mode to the "iden" provider key, then computes the checksum from the signature,
     * the four identifiers and the three numbers as decimal strings; for example, tid 42 becomes
     * "42".
     */
    public final String generateSignature(Context context, IdentityGenerationMode mode, String signature, String imei, String imsi, String mdn, String iccid, long signatureTid, long signatureCreateTime, long signatureExpireTime) throws CryptoException {
        IdentityProvider provider = IdentityProviderFactory.getIdentityProvider("iden");
        switch (mode) {
            case AlwaysRegenerate:
                provider.regenerateKey(context);
                break;
            case GenerateIfMissing:
                provider.createKeyIfMissing(context);
                break;
        }
        return provider.computeChecksum(context, signature, imei, imsi, mdn, iccid, String.valueOf(signatureTid), String.valueOf(signatureCreateTime), String.valueOf(signatureExpireTime));
    }

    /**
     * Both static synchronized and the inner block lock IdentityManager.class, so concurrent first
     * calls create a single instance.
     */
    public static synchronized IdentityManager getInstance() {
        IdentityManager identityManager;
        synchronized (IdentityManager.class) {
            if (instance == null) {
                instance = new IdentityManager();
            }
            identityManager = instance;
        }
        return identityManager;
    }

    /**
     * True only when expireTime is non-negative and not earlier than the trusted clock's now; an
     * expiry equal to now still counts as valid.
     */
    public boolean isSignatureValid(Context context, long expireTime) {
        if (expireTime < 0) {
            return false;
        }
        long now = TrustedTimeClient.getInstance(context).now();
        if (expireTime < now) {
            return false;
        }
        return true;
    }

    /**
     * Only the sign of time decides the result: a negative value gives false, anything else gives
     * true.
     */
    public boolean hasValidTime(Context context, long time) {
        if (time < 0) {
            return false;
        }
        TrustedTimeClient.getInstance(context).now();
        return true;
    }

    /**
     * Rejects a negative or already passed expiry. It also rejects one within 300000 of now when
     * the total lifetime is at least 300000. Example: now 1000000, expire 1200000 and create
     * 800000 give 200000 remaining and a lifetime of 400000, so the result is false; with create
     * 1000000 the lifetime is 200000 and the result is true.
     */
    public boolean isWithinCacheWindow(Context context, long expireTime, long createTime) {
        if (expireTime < 0) {
            return false;
        }
        long now = TrustedTimeClient.getInstance(context).now();
        if (expireTime < now) {
            return false;
        }
        if (expireTime - now < 300000 && expireTime - createTime >= 300000) {
            return false;
        }
        return true;
    }

    /**
     * Empties the whole Account table, not just one identity row.
     */
    public synchronized void clearAccountData(Context context) {
        AccountDatabase.getInstance(context).clearTable(AccountDatabase.Table.Account);
    }

    /**
     * Removes the Identity row keyed by rowKey. A null or empty key, or a database that does not
     * exist yet, only logs and returns.
     */
    public synchronized void deleteIdentity(Context context, String rowKey) {
        AccountDatabase database = AccountDatabase.getInstance(context);
        if (ByteUtils.isNullOrEmpty(rowKey)) {
            Log2.debug("", "deleteIdentityResult - null/empty row key. no-op");
        } else if (!database.databaseExists(context)) {
            Log2.debug("", "deleteIdentityResult called and no DB exists - no-op");
        } else {
            database.deleteRowFromTable(AccountDatabase.Table.Identity, rowKey);
        }
    }

    /**
     * rowKey is the ICCID, the same key that saveIdentity upserts under.
     */
    public final IdentityQueryResult queryIdentity(Context context, String rowKey) {
        return parseIdentity(AccountDatabase.getInstance(context).getRow(AccountDatabase.Table.Identity, rowKey));
    }

    /**
     * Computes the cache expiry stored with a saved identity. In short-expiry mode it is now plus
     * 420000, whatever expireTime is. Otherwise 300000 is taken off the expiry, unless less than
     * that remains: now 1000000 with expire 2000000 gives 1700000, while expire 1200000 stays
     * 1200000.
     */
    public final long computeCacheExpiry(Context context, long expireTime) {
        long now = TrustedTimeClient.getInstance(context).now();
        if (DeviceUtils2.useShortCacheExpiry(context)) {
            return addSignatureExpiryMargin(now);
        }
        if (expireTime - now < 300000) {
            return expireTime;
        }
        return expireTime - 300000;
    }

    public final long addSignatureExpiryMargin(long time) {
        return time + 420000;
    }

    /**
     * Requires a token first. When signed is true the token is built from signParam and signExtra;
     * otherwise the stored decrypted token is used. A null token or a failed restore both give
     * null, and on success the token is attached to the restored identity.
     */
    public synchronized IdentityQueryResult fetchIdentity(Context context, String iccid, boolean signed, String signParam, String signExtra) {
        String signedToken;
        if (signed) {
            signedToken = AccountTokenStore.getInstance().getSignedToken(context, iccid, signParam, signExtra);
        } else {
            signedToken = AccountTokenStore.getInstance().getDecryptedToken(context, iccid);
        }
        if (signedToken == null) {
            return null;
        }
        IdentityQueryResult restoreIdentity = restoreIdentity(context, iccid, signedToken);
        if (restoreIdentity != null) {
            return restoreIdentity;
        }
        return null;
    }

    /**
     * Returns false at once when AccountTokenStore has no token for the ICCID. With verify, the
     * row is decrypted and its checksum rechecked under the instance lock. Without it, only
     * parseIdentity's completeness checks apply, so a row whose checksum does not match still
     * counts.
     */
    public boolean hasIdentity(Context context, String iccid, boolean verify) {
        if (!AccountTokenStore.getInstance().hasToken(context, iccid)) {
            return false;
        }
        if (verify) {
            synchronized (this) {
                if (restoreIdentity(context, iccid, null) != null) {
                    return true;
                }
                return false;
            }
        } else if (queryIdentity(context, iccid) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Example: retryCount 5 gives false, and 6 or more gives true.
     */
    public boolean shouldRetryError(Context context, int retryCount, HashMap extras) {
        if (retryCount >= 6) {
            return true;
        }
        return false;
    }

    /**
     * Encryption and checksum run before any database access, so a CryptoException leaves the
     * table unchanged. The row is upserted under iccid, the same key that queryIdentity and
     * deleteIdentity use.
     */
    public synchronized void saveIdentity(Context context, String mdn, String imei, String imsi, String iccid, String signature, long signatureCreateTime, long signatureExpireTime, long signatureTid) throws IdentityException {
        String encryptedSignature;
        String checksum;
        try {
            encryptedSignature = IdentityProviderFactory.getCipher("iden").encrypt(context, signature);
            // The checksum covers the plaintext signature, not the encrypted form stored below,
            // and restoreIdentity relies on this.
            checksum = generateSignature(context, IdentityGenerationMode.GenerateIfMissing, signature, imei, imsi, mdn, iccid, signatureTid, signatureCreateTime, signatureExpireTime);
        } catch (CryptoException e) {
            throw new IdentityException("error encrypting signature or calculating checkum", e);
        }
        long computeCacheExpiry = computeCacheExpiry(context, signatureExpireTime);
        AccountDatabase database = AccountDatabase.getInstance(context);
        ContentValues contentValues = new ContentValues();
        contentValues.put("mdn", mdn);
        contentValues.put("imei", imei);
        contentValues.put("imsi", imsi);
        contentValues.put("iccid", iccid);
        contentValues.put("signature", encryptedSignature);
        contentValues.put("signaturecreatetime", Long.valueOf(signatureCreateTime));
        contentValues.put("signatureexpiretime", Long.valueOf(signatureExpireTime));
        contentValues.put("signaturecacheexpiretime", Long.valueOf(computeCacheExpiry));
        contentValues.put("signaturetid", Long.valueOf(signatureTid));
        contentValues.put("checksum", checksum);
        database.upsertRow(AccountDatabase.Table.Identity, iccid, contentValues);
    }
}
