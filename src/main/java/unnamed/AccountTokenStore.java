package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.util.Base64;

import com.zaltavo.verizon.loginclient.util.LogHelper;
import com.zaltavo.verizon.loginclient.util.NativeBridge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/**
 * Class which manages token storage and retrieval.
 */
public class AccountTokenStore {

    public static AccountTokenStore inst = null;
    public NativeBridge _nativeBridge;

    /**
     * Lazily created singleton; the lock stops two threads each making their own instance.
     */
    public static synchronized AccountTokenStore getInstance(){
        if(inst == null){
            inst = new AccountTokenStore();
        }
        return inst;
    }

    /**
     * Data class for holding token data to be persisted/read to/from DB.
     */
    public static class TokenRecord {

        public final SpcToken token;

        /**
         * slot index.
         */
        public final int slotId;

        /**
         * {@link android.telephony.SubscriptionInfo} subscriptionId {@code int} value.
         * @see android.telephony.SubscriptionInfo#getSubscriptionId()
         */
        public final int subscriptionId;

        /**
         * identifying key value for this instance
         */
        public final String key;

        /**
         * Poll time value stored with the record.
         */
        public final int pollTime;

        public final long tokenFetchTime;
        public final long tokenRenewalTime;



        public TokenRecord(String key, SpcToken token, int slotId, int subscriptionId,
                            int pollTime, long tokenFetchTime, long tokenRenewalTime) {
            this.token = token;
            this.slotId = slotId;
            this.subscriptionId = subscriptionId;
            this.key = key;
            this.pollTime = pollTime;
            this.tokenFetchTime = tokenFetchTime;
            this.tokenRenewalTime = tokenRenewalTime;
        }
    }

    /**
     * Token data wrapping class.
     */
    public static class SpcToken{

        /**
         * raw value
         */
        public final String spcToken;
        /**
         * MDN associated with the token.
         */
        public final String mdn;

        /**
         * ICCID associated with the token and mdn.
         */
        public final String iccid;

        /**
         * @param tokenString serialized string (ie. {@link #toTokenString})
         */
        public SpcToken(String tokenString) {
            if(ByteUtils.isNullOrEmpty(tokenString))
                throw new IllegalArgumentException("tokenString cannot be null/empty");
            // A valid serialized token has exactly three "@"-separated parts, token@mdn@iccid; no
            // field may contain "@".
            String[] parts = tokenString.split("@");
            if (parts.length != 3) {
                throw new IllegalArgumentException("tokenString malformed - parts: " + parts.length);
            }
            spcToken = parts[0];
            mdn = parts[1];
            iccid = parts[2];
            validate();
        }

        /**
         * @param spcToken hex spc token
         * @param mdn MDN
         * @param iccid token associated iccid
         */
        public SpcToken(String spcToken, String mdn, String iccid) {
            this.spcToken = spcToken;
            this.mdn = mdn;
            this.iccid = iccid;
            validate();
        }

        public String toTokenString(){
            // Argument 1 is the separator, so ("ab12","5551234567",iccid) gives
            // "ab12@5551234567@<iccid>".
            return String.format("%2$s%1$s%3$s%1$s%4$s", "@",spcToken,mdn,iccid);
        }

        public final boolean hasValidSpcToken(){
            if(ByteUtils.isNullOrEmpty(spcToken)) return false;
            // The token must have an even length, because createToken builds it as hex with two
            // chars per byte.
            if ((spcToken.length() % 2) != 0) return false;
            if(!spcToken.matches("^[0-9A-Za-z]+$")) return false;
            return true;
        }
        public final boolean hasValidMdn(){
            // MDN must be 10 or 11 digits, and ICCID 19 or 20 digits.
            return !ByteUtils.isNullOrEmpty(mdn) && mdn.matches("^[0-9]{10,11}$");
        }

        public final boolean hasValidIccid(){
            return !ByteUtils.isNullOrEmpty(iccid) && iccid.matches("^[0-9]{19,20}$");
        }
        /**
         * Checks fields in order and throws on the first invalid one, so no SpcToken holds bad
         * data.
         */
        public final void validate(){
            if(!hasValidSpcToken()){
                throw new IllegalArgumentException("spcToken invalid: '" + spcToken + "'");
            }
            if(!hasValidMdn()){
                throw new IllegalArgumentException("mdn invalid '" + mdn + "'");
            }
            if(!hasValidIccid()){
                throw new IllegalArgumentException("iccid invalid '" + iccid + "'");
            }
        }
    }

    /**
     * Clears the token crypto store and the refresh alarm.
     *
     * @param ctx {@link Context}
     */
    public final void clearStoredTokens(Context ctx){
        try {
            CryptoStore.get("tok").clear(ctx);
        }catch(CryptoException ce){
            // ignored
        }
        new RefreshAlarm(ctx).cancel();
    }

    /**
     * Deletes all user data and any token data and schedules refresh job.
     *
     * @param ctx {@link Context}
     * @return current number user data records before deleting all data.
     */
    public synchronized int deleteAllUserData(Context ctx){
        AccountDatabase db = AccountDatabase.getInstance(ctx);
        if(!db.databaseExists(ctx)){
            Log2.verbose("", "deleteAllUserData - no DB exists - no-op");
            return 0; //nothing to do
        }
        // The count is taken before deleteAll so the caller gets the number of records removed.
        final int userDataCnt = AccountDatabase.getInstance(ctx).getRows(AccountDatabase.Table.Account).size();
        db.deleteAll();
        clearStoredTokens(ctx);
        scheduleRefreshAll(ctx);
        return userDataCnt;
    }

    public final void scheduleRefreshAll(Context ctx){
        new RefreshJob(ctx,null).cancel();
    }

    /**
     * Deletes existing user data for a given {@code iccid}.
     *
     * @param ctx {@link Context}
     * @param iccid token iccid value
     * @return number of deleted records
     */
    public synchronized int deleteUserData(Context ctx, final String iccid) {
        AccountDatabase db = AccountDatabase.getInstance(ctx);
        if(!db.databaseExists(ctx)){
            Log2.verbose("","deleteUserData - no DB exists - no-op");
            return 0; //nothing to do
        }

        if(ByteUtils.isNullOrEmpty(iccid)){
            Log2.warn("","deleteUserData - null/empty record key.  skipping delete");
            return 0; //nothing to do
        }
        final int count  = db.deleteRow(iccid);
        if( count>0)
            clearOrReschedule(ctx);
        return count;
    }

    /**
     * Deletes existing user data for a given {@code subscriptionId}.
     *
     * NOTE:  It's valid for multiple records to map to the same {@code subscriptionId} value,
     * in the event an old user data record exists.  This will delete ALL records
     * which map to the same {@code subscriptionId} value.
     *
     * If a matching record has no iccid, all user data records are deleted.
     *
     * @param ctx {@link Context}
     * @param subId {@link android.telephony.SubscriptionInfo} subscriptionId
     * @return number of deleted records
     */
    public synchronized int deleteUserDataForSubscription(Context ctx, final int subId, boolean rescheduleIfDeleted){
        AccountDatabase db = AccountDatabase.getInstance(ctx);
        if(!db.databaseExists(ctx)){
            Log2.verbose("","deleteUserDataForSubscriptionId - no DB exists - no-op");
            return 0; //nothing to do
        }

        // A record with this subId but no iccid cannot be deleted by key, so the whole store is
        // wiped and that count is returned instead.
        final Collection<HashMap<String,String>> rows = (Collection<HashMap<String,String>>) db.getRows(AccountDatabase.Table.Account);
        int deleteCount=0;
        final String targSubId = Integer.toString(subId);
        final String subIdKey = "subscriptionid";
        for(HashMap<String,String> data : rows){
            if(targSubId.equals(data.get(subIdKey))){
                final String iccid = data.get("iccid");
                if(ByteUtils.isNullOrEmpty(iccid)){
                    //must have no iccid so nuke ALL DB values
                    return deleteAllUserData(ctx);
                }
                db.deleteRow(iccid);
                deleteCount++;
            }
        }
        if(deleteCount>0 && rescheduleIfDeleted){
            clearOrReschedule(ctx);
        }
        return deleteCount;
    }


    /**
     * Deletes account records whose token fetch time is older than the maximum age.
     *
     * @param ctx  {@link Context}
     * @param rows data from {@link AccountDatabase}
     * @return {@code true}, if records expired
     */
    public synchronized boolean expireStaleRecords(Context ctx, AccountDatabase db, final HashMap<AccountDatabase.Table, AccountDatabase.TableData> rows) {
        AccountDatabase.TableData tdata = rows.get(AccountDatabase.Table.Account);
        if (tdata == null || tdata.rows.isEmpty()) {
            return false;
        }
        final long now = TrustedTimeClient.getInstance(ctx).now();
        NetworkHelper.getInstance(ctx);
        //calculate the oldest possible cutoff value allowed (45 days).
        long maxFethcTimeMillis = now - 3888000000L;
        boolean purged = false;
        for(String key : (Set<String>) tdata.rows.keySet()){
            HashMap<String,String> data = (HashMap<String,String>) tdata.rows.get(key);
            if(data==null) continue;
            final long tokenFetchTime = ByteUtils.parseLongOrDefault(data.get("tokenfetchtime"),-1);
            // A missing or unparsable fetch time is never expired.
            if (tokenFetchTime == -1) {
                continue;
            } else if (tokenFetchTime < maxFethcTimeMillis) {
                Log2.info("", "expireStaleRecords - removing expired records for subId " +
                        ByteUtils.parseIntOrDefault(data.get("subscriptionid"), -1) +
                        " (age:" + LogHelper.formatDuration(now - tokenFetchTime) +
                        ", max-age:" + LogHelper.formatDuration(3888000000L) + ")"
                );
                purged = true;
                // Deletes by map key during iteration over keySet; this depends on deleteRow not
                // changing tdata.rows.
                db.deleteRow(key);
            }
        }
        return purged;
    }

    /**
     * Returns the decrypted {@link SpcToken#spcToken} string for a given {@code iccid} with
     * match data validated from {@link AccountDatabase}
     *
     * @param ctx Context
     * @param iccid iccid value from {@link HashMap} to be re-usable for validation of the record key
     * @return token string, or null if record not present
     */
    public synchronized String getDecryptedToken(Context ctx,  final String iccid ) {
        SpcToken storedToken = loadToken(ctx, iccid);
        if (storedToken == null) {
            //nothing to return
            return null;
        }
        // Decryption uses the mdn as well as the stored token.
        return getNativeBridge(ctx).invokeZaltavo(storedToken.mdn, storedToken.spcToken);
    }

    public synchronized String getSignedToken(Context ctx,  final String iccid, String nonce, String amid) {
        SpcToken storedToken = loadToken(ctx, iccid);
        if (storedToken == null) {
            //nothing to return
            return null;
        }
        return getNativeBridge(ctx).invokeZaltavoWithParams(storedToken.mdn, nonce, amid, storedToken.spcToken);
    }

    /**
     * Loads {@link SpcToken} from {@link AccountDatabase} for a given {@code iccid} and
     * validates existing data fields.  Deletes any bad token record which doesn't decrypt or have valid data.
     *
     * @param ctx Context
     * @param iccid iccid value from {@link HashMap} to be re-usable for validation of the record key
     * @return {@link SpcToken} or {@code null} if decryption or validation fails, or data is missing
     */
    public final SpcToken loadToken(final Context ctx, final String iccid) {
        AccountDatabase db = AccountDatabase.getInstance(ctx);
        HashMap<String, String> data = db.getRow(AccountDatabase.Table.Account,iccid);
        if(data==null) return null;//bail
        final String tokenStr = data.get("token");
        final String mdn = data.get("mdn");
        final String iccidField = data.get("iccid");

        // A record with no token cannot be used, so it is removed right away.
        if(ByteUtils.isNullOrEmpty(tokenStr)){
            //purge data entirely
            db.deleteRow(iccid);
            return null;
        }
        boolean decrypted = false;
        SpcToken spcToken = null;
        try {
            String decrypt = CryptoStore.get("tok").decrypt(ctx,tokenStr);
            spcToken = new SpcToken(decrypt);
            decrypted = true;
        }catch(CryptoException ce){
            //treated as invalid below
        }catch(IllegalArgumentException iae){/**@see {@link SpcToken#SpcToken(String)}*/
            //treated as invalid below
        }

        // The decrypted iccid and mdn must match the plain row columns. A mismatch means the row
        // was altered or swapped, and it is deleted.
        if (decrypted) {
            //basic sanity checks.
            decrypted = spcToken.iccid.equals(iccidField);
            decrypted &= spcToken.mdn.equals(mdn);
        }
        if (!decrypted) {
            // deleteUserData may reschedule refresh work when it deletes something.
            deleteUserData(ctx, iccid);
            return null;
        }
        return spcToken;
    }

    /**
     * Created lazily on first use and not synchronized, so callers rely on the synchronized
     * methods.
     */
    public final NativeBridge getNativeBridge(Context ctx){
        if(_nativeBridge==null)
            _nativeBridge = new NativeBridge(ctx);
        return _nativeBridge;
    }


    public synchronized int[] getExpiringSubscriptionIds(Context ctx) {
        AccountDatabase db = AccountDatabase.getInstance(ctx);
        if(!db.databaseExists(ctx)) return new int[0];
        final Collection<HashMap<String,String>> rows = (Collection<HashMap<String,String>>) db.getRows(AccountDatabase.Table.Account);
        if(rows.isEmpty()) return new int[0];
        final long now = TrustedTimeClient.getInstance(ctx).now();
        ArrayList<Integer> subIdValues = new ArrayList<>(2);
        for(HashMap<String,String> data : rows){
            final int subId = ByteUtils.parseIntOrDefault(data.get("subscriptionid"),Integer.MIN_VALUE);
            if(subId==Integer.MIN_VALUE) continue;
            final long tokenRenewal = ByteUtils.parseLongOrDefault(data.get("tokenrenewaltime"), Long.MAX_VALUE);
            // Missing values (MAX_VALUE) and unknown values (-1, stored by persistToken) are
            // skipped; only past renewal times count as expiring.
            if(tokenRenewal==Long.MAX_VALUE || tokenRenewal<=0)
                continue;
            if(tokenRenewal < now)
                subIdValues.add(subId);
        }
        return ByteUtils.listToIntArray(subIdValues);
    }



    /**
     * Provides the Base64 encoded SPC Token for a given {@code iccid} or null of none found.
     *
     * @param ctx Context
     * @param iccid iccid to fetch token data for
     * @return Base64 encoded spc token string or null if none stored
     */
    public synchronized String getEncodedToken(Context ctx, String iccid) {
        SpcToken token = loadToken(ctx, iccid);
        if(token ==null){
            //nothing to return
            return null;
        }
        //encoded as a binary blob
        byte[] bytes = ByteUtils.hexToBytes(token.spcToken);
        return Base64.encodeToString(bytes,Base64.NO_WRAP);
    }

    /**
     * Checks whether any (non-null) token data exists in the account records.
     *
     * @param ctx Context
     * @return true, if any token records are stored
     */
    public boolean hasAnyToken(Context ctx) {
        AccountDatabase db = AccountDatabase.getInstance(ctx);
        Collection<HashMap<String,String>> rows = (Collection<HashMap<String,String>>) db.getRows(AccountDatabase.Table.Account);
        for(HashMap<String,String> data : rows){
            String token = data.get("token");
            if(!ByteUtils.isNullOrEmpty(token)){
                return true;
            }
        }
        return false;
    }

    public boolean hasToken(Context ctx, final String iccid) {
        AccountDatabase db = AccountDatabase.getInstance(ctx);
        HashMap<String, String> data = db.getRow(AccountDatabase.Table.Account,iccid);
        String token = data == null ? null : data.get("token");
        return !ByteUtils.isNullOrEmpty(token);
    }

    /**
     * Gets all of the token records and reencrypts them after the crypto store
     * has generated a new key.
     *
     * NOTE:  It is possible for the user to have no stored token data.
     *
     * Records with an empty ICCID field or non-decryptable results are deleted.
     *
     * @param ctx Context
     * @throws TokenException on any error in the process
     */
    public synchronized void reencryptTokens(Context ctx) throws TokenException {
        AccountDatabase db = AccountDatabase.getInstance(ctx);
        Collection<HashMap<String,String>> rows = (Collection<HashMap<String,String>>) db.getRows(AccountDatabase.Table.Account);
        ArrayList<TokenRecord> storedData = new ArrayList<>();
        for(HashMap<String,String> data : rows){
            final String iccid = data.get("iccid");
            final int pollTime = ByteUtils.parseIntOrDefault(data.get("polltime"),-1);
            final long fethchTime = ByteUtils.parseLongOrDefault(data.get("tokenfetchtime"),-1);
            final long renewalTime = ByteUtils.parseLongOrDefault(data.get("tokenrenewaltime"),-1);
            final int slotIdx = ByteUtils.parseIntOrDefault(data.get("slotid"), -1);
            final int subId = ByteUtils.parseIntOrDefault(data.get("subscriptionid"),-1);

            // Only null or empty keys reach this delete.
            if(ByteUtils.isNullOrEmpty(iccid)){
                db.deleteRow(iccid);
                continue;
            }
            // Tokens are decrypted with the old key before regenerateKey. After regeneration they
            // could no longer be read, so this order matters.
            SpcToken stored = loadToken(ctx,iccid);
            if(stored!=null){
                storedData.add(new TokenRecord(iccid, stored, slotIdx, subId, pollTime, fethchTime, renewalTime));
            }else{
                db.deleteRow(iccid);
            }
        }

        if(storedData.isEmpty()){
            clearStoredTokens(ctx);
            scheduleRefreshAll(ctx);
            return;
        }

        try {
            CipherStore store = CryptoStore.get("tok");
            // Once the key is regenerated, every record must be rewritten. On any crypto failure
            // all data is wiped, because old ciphertexts no longer decrypt.
            store.regenerateKey(ctx);
            for (TokenRecord data : storedData) {
                storeRecord(ctx, store, data.key, data.token,
                        data.slotId, data.subscriptionId,
                        data.tokenFetchTime,
                        data.tokenRenewalTime, data.pollTime);
                // A negative renewal time means it was never learned, so a refresh is scheduled
                // for that record.
                if (data.tokenRenewalTime < 0) {
                    Log2.info("", "reencryptTokens - scheduling missing token refresh (subId:" + data.subscriptionId + ")");
                    new RefreshJob(ctx, data.key).setAlarm(true);
                }
            }
        }catch(CryptoException ce){
            deleteAllUserData(ctx);
            throw new TokenException("error re-encrypting token",ce);
        }

        new RefreshAlarm(ctx).setAlarm(true);
    }

    /**
     * @param ctx {@link Context}
     */
    public synchronized void clearOrReschedule(Context ctx) {
        if (!hasAnyToken(ctx)) {
            clearStoredTokens(ctx);
            scheduleRefreshAll(ctx);
        }else{
            TrustedTimeClient ttc = TrustedTimeClient.getInstance(ctx);
            // When trusted time is fresh, work is dispatched at once; otherwise the refresh job is
            // reset to retry.
            if(ttc.ensureFresh(ctx)) {
                Dispatcher2.dispatch(ctx, RefreshJob.newRefreshBundle());
            }else{
                new RefreshJob(ctx,null).reset();
            }
        }//end else
    }

    /**
     * Sets the refresh alarm if none is set yet, otherwise resets it when not eligible.
     *
     * @param ctx {@link Context}
     */
    public final void checkRefreshState(Context ctx){
        AlarmScheduler ra = new RefreshAlarm(ctx);
        if(!ra.isAlarmDue()){
            //no alarm setup yet
            ra.setAlarm(true);
            return;
        }

        if(!ra.isEligible()){
            ra.reset();
        }
    }

    /**
     * Store 'enriched' token data from the LoginEngine 'negotiate' request.
     *
     * @param ctx {@link Context}
     * @param request request providing mdn, iccid, slot id and subscription id
     * @param encodedToken base64 encoded token
     * @param postClickMinRuntime poll time value stored with the record
     * @throws TokenException wrapper exception for all token errors
     */
    public synchronized void persistToken(Context ctx, LoginRequest request, final String encodedToken, final int postClickMinRuntime, boolean replaceAlarm) throws TokenException {
        final SpcToken spcToken = createToken(encodedToken, request.getMdn(), request.getIccid());
        SpcToken storedToken = loadToken(ctx, request.getIccid());
        // When the same token is already stored, the record and fetch time stay unchanged; only a
        // missing alarm is added.
        if (storedToken != null && storedToken.spcToken.equals(spcToken.spcToken)) {
            //same token already stored
            RefreshScheduler rj = new RefreshJob(ctx,request.getIccid());
            if(!rj.isAlarmDue()){
                rj.setAlarm(replaceAlarm);
            }
            return;
        }

        final long fetchTime = TrustedTimeClient.getInstance(ctx).now();
        try {
            final CipherStore store = CryptoStore.get("tok");
            final String key = request.getIccid();
            // The renewal time is stored as -1 (unknown) until a refresh learns it;
            // reencryptTokens and getExpiringSubscriptionIds treat it that way.
            storeRecord(ctx, store, key, spcToken, request.getSlotId(), request.getSubscriptionId(), fetchTime, -1l/*unknown renewal time*/, postClickMinRuntime);
            //ensure token refresh alarm exists on device
            checkRefreshState(ctx);

            new RefreshJob(ctx,key).setAlarm(replaceAlarm);
        }catch(CryptoException ce){
            throw new TokenException("Error persisting token",ce);
        }
    }

    public final void storeRecord(final Context ctx, final CipherStore store, final String key, final SpcToken spcToken,
                             final int slotId, final int subscriptionId,
                             final long tokenFetchTime, final long tokenRenewalTime,
                             final int postClickMinRuntime) throws CryptoException {
        ContentValues cv = new ContentValues();
        cv.put("mdn", spcToken.mdn);
        cv.put("iccid", spcToken.iccid);
        // Only the serialized token is encrypted; mdn and iccid are stored in plain text for the
        // match checks in loadToken.
        cv.put("token", store.encrypt(ctx, spcToken.toTokenString()));
        cv.put("polltime", postClickMinRuntime);
        cv.put("tokenfetchtime", tokenFetchTime);
        cv.put("tokenrenewaltime", tokenRenewalTime);
        cv.put("slotid", slotId);
        cv.put("subscriptionid",subscriptionId);
        AccountDatabase db = AccountDatabase.getInstance(ctx);
        db.upsertRow(AccountDatabase.Table.Account, key, cv);
    }

    /**
     * Token parse logic.
     * @param encodedToken base64 encoded value for the clear text token
     * @param mdn MDN value for the token
     * @param iccid ICCID value for the token
     * @return SpcToken
     * @throws IllegalArgumentException if the token is null, not valid base64 or invalid
     */
    public final SpcToken createToken(final String encodedToken, final String mdn, final String iccid) {

        if(encodedToken==null)
            throw new IllegalArgumentException("authToken cannot be null");

        final String token;
        try {
            // The IllegalArgumentException thrown for empty input inside the try is caught below
            // and wrapped with the base64 message as well.
            byte[] decoded = Base64.decode(encodedToken, Base64.NO_WRAP);
            if(decoded==null||decoded.length==0)
                throw new IllegalArgumentException("decoded string null or 0-length");
            token = ByteUtils.bytesToHex(decoded);
        }catch(IllegalArgumentException iae){
            throw new IllegalArgumentException("authToken not valid base64 string",iae);
        }
        return new SpcToken(token,mdn,iccid);
    }

    /*Exceptions*/
    /**
     * Thrown when a token cannot be persisted or re-encrypted.
     */
    public static class TokenException extends LoginException{
        public TokenException(String message, Throwable cause) {
            super(message,cause);
        }
    }
}
