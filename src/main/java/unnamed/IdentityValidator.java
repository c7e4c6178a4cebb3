package unnamed;

import android.content.Context;

import java.util.Collection;
import java.util.HashMap;

/**
 * Checks the SIM and the stored account and identity records for a request, clears records that
 * no longer apply and derives the resulting status.
 */
public abstract class IdentityValidator {

  /**
   * Public view of a final validation status.
   */
  public enum Status {
    Okay,
    MissingIdentities,
    MissingIdentitiesInAirplaneMode,
    UnknownUser
  }

  /**
   * Maps SIM state to the final status exposed to clients.
   *
   * @param sim SIM validation context
   * @return final status
   */
  public static Status toStatus(SimValidation sim) {
    // Missing identities, SIM not found and SIM not ready all map to the same missing-identities
    // status. Airplane mode alone picks which variant is returned. Any SimResult not listed here
    // throws instead of being treated as Okay.
    switch (sim.getSimResult()) {
      case SimMissingIdentities:
      case SimNotFound:
      case SimNotReady:
        return sim.getRequest().isAirplaneModeOn()
          ? Status.MissingIdentitiesInAirplaneMode
          : Status.MissingIdentities;
      case SimForbidden:
        return Status.UnknownUser;
      case SimReady:
        return Status.Okay;
      default:
        throw new IllegalStateException("unhandled SimResult value '" + sim.getSimResult() + "'");
    }
  }

  /**
   * Checks the identity-related state for a login request.
   *
   * @param context application context
   * @param request login request to validate
   * @return final status for the request
   */
  public static Status checkIdentity(Context context, LoginRequest request) {
    AccountDatabase db = AccountDatabase.getInstance(context);
    HashMap cache = db.getCache();
    // A true result makes the snapshot read again, so identities are collected from the records as
    // they stand after expiry.
    if (AccountTokenStore.getInstance().expireStaleRecords(context, db, cache)) {
      cache = db.getCache();
    }
    SimValidation sim = new DefaultSimValidation(request, collectIdentities(request, cache));
    return resolveStatus(context, db, sim, cache);
  }

  /**
   * Resolves status with its side effects.
   */
  public static Status resolveStatus(
      Context context, AccountDatabase db, SimValidation sim, HashMap cache) {
    // validate() must run first, because every step below reads the SIM result and the account and
    // identity matches it sets.
    sim.validate();
    Status status = validateUserData(context, sim);
    // Stale account rows are removed for every outcome, including the non-Okay ones returned just
    // after. This step works from the snapshot taken before the user-data policy ran.
    removeStaleIdentities(db, sim, cache);
    if (status != Status.Okay) {
      return status;
    }
    // Only identity queries go on to the signature check. Every other request type ends with Okay
    // here.
    switch (sim.getRequest().getRequestType()) {
      case SERVICE_GET_IDENTITY:
      case QUERY_IDEN:
      case QUERY_IDEN_SILENT:
        {
          // The cache is read again because the steps above may have deleted rows. A fresh
          // validation is then built from the current records rather than reusing the first one.
          HashMap refreshed = db.getCache();
          SimValidation verifiedSim =
              new DefaultSimValidation(sim.getRequest(), collectIdentities(sim.getRequest(), refreshed));
          verifiedSim.validate();
          status = validateSignature(context, verifiedSim);
        }
        break;
    }
    return status;
  }

  /**
   * Validates user data state and enforces clean-up policy.
   */
  public static Status validateUserData(Context context, SimValidation sim) {
    enforceUserDataPolicy(context, sim);
    return toStatus(sim);
  }

  /**
   * Updates signature cache entries based on signature validity.
   */
  public static Status validateSignature(Context context, SimValidation sim) {
    refreshSignatureCache(context, sim);
    return toStatus(sim);
  }

  /**
   * Applies user-data clean-up policy around account/identity persistence.
   */
  public static void enforceUserDataPolicy(Context context, SimValidation sim) {
    // Missing identities with airplane mode on keep the user data. Not-ready and not-found never
    // delete anything. An unmatched enum value throws.
    switch (sim.getSimResult()) {
      case SimMissingIdentities:
        if (!sim.getRequest().isAirplaneModeOn()) {
          String iccid = sim.getRequest().getIccid();
          AccountTokenStore.getInstance().deleteUserData(context, iccid);
        }
        break;
      case SimForbidden:
        if (DeviceInfo.shouldClearUserData(sim.getRequest().getRequestType())) {
          AccountTokenStore.getInstance()
            .deleteUserData(context, sim.getRequest().getIccid());
        }
        break;
      case SimReady:
        switch (sim.getAccountMatch()) {
          case Match:
            break;
          // An account stored for a different identity than the SIM's deletes the user data for
          // this ICCID.
          case Mismatch:
            AccountTokenStore.getInstance().deleteUserData(context, sim.getRequest().getIccid());
            break;
          case NotSet:
            break;
          default:
            throw new IllegalStateException(
                "enforceUserDataPolicy - unexpected validation result.");
        }
        break;
      case SimNotReady:
      case SimNotFound:
        break;
      default:
        throw new IllegalStateException(
            "enforceUserDataPolicy - unexpected validation result.");
    }
  }

  /**
   * Reconciles cached signature data with validation outcome.
   */
  public static void refreshSignatureCache(Context context, SimValidation sim) {
    boolean hasCache;
    // Cached signature times are only checked when identity data is present.
    boolean hasIdentityRow = sim.getIdentityRow() != null;
    // hasCache ends up true only when an identity row exists and was not deleted in this switch.
    // Only then are the stored signature times checked.
    switch (sim.getSimResult()) {
      case SimReady:
        switch (sim.getIdentityMatch()) {
          case Match:
            hasCache = hasIdentityRow;
            break;
          case Mismatch:
            IdentityManager.getInstance().deleteIdentity(context, sim.getRequest().getIccid());
            hasCache = false;
            break;
          case NotSet:
            hasCache = false;
            break;
          default:
            hasCache = hasIdentityRow;
            break;
        }
        break;
      case SimMissingIdentities:
        if (!sim.getRequest().isAirplaneModeOn()) {
          IdentityManager.getInstance().deleteIdentity(context, sim.getRequest().getIccid());
          hasCache = false;
        } else {
          hasCache = hasIdentityRow;
        }
        break;
      case SimForbidden:
        IdentityManager.getInstance().deleteIdentity(context, sim.getRequest().getIccid());
        hasCache = false;
        break;
      case SimNotReady:
        hasCache = hasIdentityRow;
        break;
      case SimNotFound:
        hasCache = hasIdentityRow;
        break;
      default:
        hasCache = hasIdentityRow;
        break;
    }
    if (hasCache) {
      // A missing or unparseable time becomes -1, and that value is passed to the checks below.
      long cacheExpireMillis =
          ByteUtils.parseLongOrDefault((String) sim.getIdentityRow().get("signaturecacheexpiretime"), -1L);
      long signatureExpireMillis =
          ByteUtils.parseLongOrDefault((String) sim.getIdentityRow().get("signatureexpiretime"), -1L);
      long signatureCreateMillis =
          ByteUtils.parseLongOrDefault((String) sim.getIdentityRow().get("signaturecreatetime"), -1L);
      // Failing any one of the three checks deletes the identity for this ICCID.
      if (!IdentityManager.getInstance().isSignatureValid(context, cacheExpireMillis)
          || !IdentityManager.getInstance().hasValidTime(context, signatureCreateMillis)
          || !IdentityManager.getInstance()
          .isWithinCacheWindow(context, signatureExpireMillis, signatureCreateMillis)) {
        IdentityManager.getInstance().deleteIdentity(context, sim.getRequest().getIccid());
      }
    }
  }

  /**
   * Removes account records stored for the request's slot that belong to another SIM, or all of
   * them when the SIM is forbidden.
   */
  public static void removeStaleIdentities(AccountDatabase db, SimValidation sim, HashMap cache) {
    String iccid = sim.getRequest().getIccid();
    int slot = sim.getRequest().getSlotId();
    boolean clearOther;
    // Forbidden clears every account row on the slot, including this SIM's. Ready and missing
    // identities keep the row whose ICCID matches the request. Any other result leaves the rows
    // untouched.
    switch (sim.getSimResult()) {
      case SimMissingIdentities:
        if (ByteUtils.isNullOrEmpty(iccid)) {
          return;
        }
        clearOther = false;
        break;
      case SimForbidden:
        clearOther = true;
        break;
      case SimReady:
        clearOther = false;
        break;
      default:
        return;
    }

    Object accountDataObj = cache.get(AccountDatabase.Table.Account);
    if (accountDataObj == null) {
      return;
    }
    AccountDatabase.TableData accountData = (AccountDatabase.TableData) accountDataObj;
    if (accountData.rows.isEmpty()) {
      return;
    }
    // Without an ICCID there is no row to keep, so only the forbidden case goes on.
    if (ByteUtils.isNullOrEmpty(iccid) && !clearOther) {
      return;
    }
    for (HashMap row : (Collection<HashMap>) accountData.rows.values()) {
      String rowIccid = (String) row.get("iccid");
      String slotStr = (String) row.get("slotid");
      // A missing or unparseable slot id reads as -2. Such a row is skipped unless the request
      // slot is also -2.
      int rowSlot = ByteUtils.parseIntOrDefault(slotStr, -2);
      if (rowSlot != slot) {
        continue;
      }
      if (!clearOther && iccid.equals(rowIccid)) {
        continue;
      }
      // Rows are deleted by their own ICCID, so several rows on the same slot can be removed in
      // one pass.
      db.deleteRow(rowIccid);
    }
  }

  /**
   * Collects the account and identity rows relevant to the request's ICCID.
   *
   * @param request login request
   * @param cache cached database contents
   * @return map of table to row data
   */
  public static HashMap collectIdentities(LoginRequest request, HashMap cache) {
    // An empty map is returned for a null or empty ICCID. A table is left out when it is absent
    // from the cache or has no row for the ICCID.
    HashMap result = new HashMap(2);
    String iccid = request.getIccid();
    if (ByteUtils.isNullOrEmpty(iccid)) {
      return result;
    }
    AccountDatabase.Table[] tables = {
      AccountDatabase.Table.Account,
      AccountDatabase.Table.Identity
    };
    for (AccountDatabase.Table table : tables) {
      Object tableDataObj = cache.get(table);
      if (tableDataObj == null) {
        continue;
      }
      AccountDatabase.TableData tableData = (AccountDatabase.TableData) tableDataObj;
      HashMap row = (HashMap) tableData.rows.get(iccid);
      if (row != null) {
        result.put(table, row);
      }
    }
    return result;
  }
}
