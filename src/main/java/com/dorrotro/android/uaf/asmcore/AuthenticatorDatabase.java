/*
 * Keeps one authenticator's registration records and a few ASM values in a private
 * SharedPreferences file named after the AAID. Every registration query or change reloads the
 * whole list, stored as one JSON string passed through the CryptoModule. Every change writes the
 * whole list back, so each call sees the last saved state. Matcher data lives only in memory,
 * stashed under a temporary key ID until transferStashedData moves it into a record. That move
 * must happen before the record goes to addRegistration. eraseDatabase clears both the file and
 * the in-memory map.
 */
package com.dorrotro.android.uaf.asmcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.garletra.android.framework.tm.core.prov.CryptoModule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The registrations of one on-device authenticator (by AAID) and its stored AK config / ASM token,
 * kept in private preferences; the registration list is stored encrypted by the CryptoModule.
 */
public class AuthenticatorDatabase {
    private static final String TAG = "AuthenticatorDatabase";
    private static final String KEY_REGISTRATIONS = "registrations";
    private static final String KEY_AK_CONFIG = "akConfig";
    private static final String KEY_ASM_TOKEN = "asmToken";
    private static final String KEY_AUTHENTICATOR_INDEX = "authenticatorIndex";

    public static class RegistrationRecord {
        public String appID;
        public String keyID;
        public String keyHandle;
        public String callerID;
        public String userID;
        public long timeStamp;
        public Map<String, String> kvs = new HashMap<>();
    }

    private final SharedPreferences prefs;
    private final CryptoModule crypto;
    private final Gson gson = new Gson();
    /** Data matchers stash under a registration's temporary key ID until the registration is stored. */
    private final Map<String, Map<String, String>> stashed = new HashMap<>();

    public AuthenticatorDatabase(Context context, String aaid, CryptoModule crypto) {
        // A '#' in the AAID is replaced for the file name, e.g. AAID "ABCD#0001" gives the file
        // "asm_db_ABCD_0001".
        this.prefs = context.getSharedPreferences("asm_db_" + aaid.replace('#', '_'), Context.MODE_PRIVATE);
        this.crypto = crypto;
    }

    private List<RegistrationRecord> load() {
        String stored = prefs.getString(KEY_REGISTRATIONS, null);
        // Nothing stored yet means an empty list, not an error.
        if (stored == null)
            return new ArrayList<>();
        try {
            // Decryption or JSON failures surface as RuntimeException and become DATABASE_DAMAGED
            // rather than an empty list. addRegistration and removeRegistration load first, so a
            // damaged store is not overwritten by their save.
            List<RegistrationRecord> list = gson.fromJson(crypto.decrypt(stored),
                    new TypeToken<List<RegistrationRecord>>() {}.getType());
            // Gson yields null for JSON null or empty text, which is treated as no registrations.
            return list != null ? list : new ArrayList<>();
        } catch (RuntimeException e) {
            throw new AsmException(Outcome.DATABASE_DAMAGED, "Registration database can't be read", e);
        }
    }

    private void save(List<RegistrationRecord> records) {
        // apply() writes to disk asynchronously, but the in-memory preferences are updated at
        // once, so the next load sees the new list.
        prefs.edit().putString(KEY_REGISTRATIONS, crypto.encrypt(gson.toJson(records))).apply();
    }

    public List<RegistrationRecord> getRegistrations() {
        return load();
    }

    public List<RegistrationRecord> getRegistrations(String callerID) {
        List<RegistrationRecord> out = new ArrayList<>();
        for (RegistrationRecord r : load())
            if (r.callerID.equals(callerID)) out.add(r);
        return out;
    }

    /** The caller's registrations for the AppID; with keyIDs given, only those. */
    public List<RegistrationRecord> getRegistrations(String callerID, String appID, List<String> keyIDs) {
        List<RegistrationRecord> out = new ArrayList<>();
        for (RegistrationRecord r : getRegistrations(callerID))
            if (r.appID.equals(appID) && (keyIDs == null || keyIDs.isEmpty() || keyIDs.contains(r.keyID))) out.add(r);
        return out;
    }

    public void addRegistration(RegistrationRecord record) {
        List<RegistrationRecord> records = load();
        // There is no duplicate check: adding the same key twice stores two records.
        records.add(record);
        save(records);
    }

    public void removeRegistration(String callerID, String appID, String keyID) {
        List<RegistrationRecord> records = load();
        Iterator<RegistrationRecord> it = records.iterator();
        while (it.hasNext()) {
            RegistrationRecord r = it.next();
            // Every record matching all three fields is removed, duplicates included. The list is
            // saved even when nothing matched.
            if (r.callerID.equals(callerID) && r.appID.equals(appID) && r.keyID.equals(keyID)) it.remove();
        }
        save(records);
    }

    public String getKeyId(String keyHandle, String appID, String callerID) {
        for (RegistrationRecord r : getRegistrations(callerID))
            if (r.appID.equals(appID) && r.keyHandle.equals(keyHandle)) return r.keyID;
        return null;
    }

    public boolean hasRegistrations() {
        return !load().isEmpty();
    }

    public void eraseDatabase() {
        Logger.w(TAG, "Erasing the authenticator database");
        // clear() removes every key in this file, so the AK config, ASM token and authenticator
        // index go too, not only the registrations.
        prefs.edit().clear().apply();
        stashed.clear();
    }

    public void storeAKConfig(String config) {
        prefs.edit().putString(KEY_AK_CONFIG, config).apply();
    }

    public String getAKConfig() {
        return prefs.getString(KEY_AK_CONFIG, null);
    }

    public void storeASMToken(String token) {
        prefs.edit().putString(KEY_ASM_TOKEN, token).apply();
    }

    public String getASMToken() {
        return prefs.getString(KEY_ASM_TOKEN, null);
    }

    public void setAuthenticatorIndex(short index) {
        // The short is widened to int for storage.
        prefs.edit().putInt(KEY_AUTHENTICATOR_INDEX, index).apply();
    }

    public void stashData(String keyId, String key, String value) {
        Map<String, String> data = stashed.get(keyId);
        // Creates the per-key-ID map on first use. A repeated key overwrites the earlier value.
        if (data == null) stashed.put(keyId, data = new HashMap<>());
        data.put(key, value);
    }

    /** Moves what was stashed under the temporary key ID into the record. */
    public void transferStashedData(String keyId, RegistrationRecord record) {
        // remove() makes the transfer one-shot: a second call for the same key ID adds nothing.
        // The record is serialized when passed to addRegistration, so data transferred afterwards
        // is not saved.
        Map<String, String> data = stashed.remove(keyId);
        if (data != null)
            record.kvs.putAll(data);
    }

    /** Drops registrations whose user the matcher no longer knows. */
    public void validateUserRegistrations(IMatcher matcher) {
        List<RegistrationRecord> records = load();
        boolean changed = false;
        Iterator<RegistrationRecord> it = records.iterator();
        while (it.hasNext()) {
            RegistrationRecord r = it.next();
            // userID is stored as Base64 text and decoded before the matcher sees it. Records
            // without a userID are always kept.
            if (r.userID != null && !matcher.isUserIDValid(Base64.decode(r.userID, Base64.DEFAULT))) {
                it.remove();
                changed = true;
            }
        }
        // Writes only when a record was removed, leaving unchanged data untouched.
        if (changed)
            save(records);
    }
}
