/*
 * Classifies the request's SIM into a SimResult through checks in a fixed order, and compares it
 * with the account and identity rows from the records map only when the SIM is ready. validate()
 * resets both matches first, so the getters reflect the latest run; a missing row leaves its match
 * NotSet.
 */
package unnamed;

import android.telephony.TelephonyManager;

import java.util.HashMap;

/**
 * Matches the request's SIM with the records that IdentityValidator.collectIdentities found for
 * its ICCID: the account record by its MDN, the identity record by its MDN, IMSI and IMEI. A SIM
 * whose IMSI is not of a carrier network is forbidden.
 */
public class DefaultSimValidation implements SimValidation {

    public final LoginRequest request;
    public final HashMap account;
    public final HashMap identity;
    public SimResult simResult;
    public Match accountMatch = Match.NotSet;
    public Match identityMatch = Match.NotSet;

    public DefaultSimValidation(LoginRequest request, HashMap records) {
        this.request = request;
        // Either row is null when the map has no entry for that table, which skips its comparison
        // in validate.
        this.account = (HashMap) records.get(AccountDatabase.Table.Account);
        this.identity = (HashMap) records.get(AccountDatabase.Table.Identity);
    }

    @Override
    public void validate() {
        SimProperties sim = request.simProperties;
        accountMatch = Match.NotSet;
        identityMatch = Match.NotSet;
        if (sim == null) {
            simResult = SimResult.SimNotFound;
            return;
        }
        if (sim.simState != TelephonyManager.SIM_STATE_READY) {
            simResult = SimResult.SimNotReady;
            return;
        }
        if (ByteUtils.isNullOrEmpty(sim.getIccid()) || ByteUtils.isNullOrEmpty(sim.getImsi())
                || ByteUtils.isNullOrEmpty(sim.getMdn())) {
            simResult = SimResult.SimMissingIdentities;
            return;
        }
        String imsi = sim.getImsi();
        // && binds tighter than ||, so an IMSI shorter than 6 characters is forbidden outright,
        // and a longer one is forbidden only when neither its 6- nor its 5-character prefix is a
        // carrier MCC-MNC.
        if (imsi.length() < 6 || !CarrierSimHelper.INSTANCE.isCarrierMccmnc(imsi.substring(0, 6))
                && !CarrierSimHelper.INSTANCE.isCarrierMccmnc(imsi.substring(0, 5))) {
            simResult = SimResult.SimForbidden;
            return;
        }
        simResult = SimResult.SimReady;
        if (account != null) {
            accountMatch = same(account, "mdn", sim.getMdn()) ? Match.Match : Match.Mismatch;
        }
        if (identity != null) {
            // All three columns must equal the SIM's values; a null IMEI makes same return false,
            // so the identity is then a Mismatch.
            boolean same = same(identity, "mdn", sim.getMdn())
                    && same(identity, AccountDatabase.IDENTITIES_IMSI, imsi)
                    && same(identity, AccountDatabase.IDENTITIES_IMEI, sim.getImei());
            identityMatch = same ? Match.Match : Match.Mismatch;
        }
    }

    /**
     * A null value never matches, even a null or absent column.
     */
    static boolean same(HashMap row, String column, String value) {
        return value != null && value.equals(row.get(column));
    }

    @Override
    public SimResult getSimResult() {
        return simResult;
    }

    @Override
    public LoginRequest getRequest() {
        return request;
    }

    @Override
    public Match getAccountMatch() {
        return accountMatch;
    }

    @Override
    public Match getIdentityMatch() {
        return identityMatch;
    }

    @Override
    public HashMap getIdentityRow() {
        return identity;
    }
}
