/*
 * Keeps a per-SIM unmetered 5G subscription plan installed or removed, based on device capability,
 * a feature flag, the user setting, opt-out and a parsed entitlement JSON. updateSubscriptionPlan
 * and syncPlanRecords decide per subscription whether to call applyUnlimitedPlans, which writes an
 * unlimited NR plan plus a fallback plan through SubscriptionManager, or restoreDefaultPlan, which
 * clears all plans. Each subId keeps a PlanStateRecord, stored as Gson JSON through DeviceInfo,
 * and syncStateRecord reconciles it against the plans actually installed. handleSpcSyncError
 * counts failed checks in that record and schedules PlanSyncJob retries or reverts the plan.
 * isDeviceCapableCheck resolves capability through a blocklist, a system feature, a content
 * provider and regex rules, and caches the result per make and model.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.SubscriptionPlan;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvatix.mips.eap.data.SpcActionResult;
import com.pelvatix.mips.eap.data.SpcEntitlementResult;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Entry point for plan changes; the shared object comes from getInstance, and refreshPlans reaches
 * it that way even when called on another instance.
 */
public class FiveGExperiencePlanManager {

    /**
     * Created lazily by getInstance under the class lock, so concurrent first calls still share
     * one object.
     */
    public static FiveGExperiencePlanManager instance;

    /**
     * Maps the key "make:model" to a Boolean capability result; it is only read and written inside
     * the synchronized isDeviceCapableCheck.
     */
    public final Map capabilityCache = new HashMap();
    /**
     * Rules whose match makes matchSupportedMakeModel return true; they are checked before
     * explicitAllowRules.
     */
    public final Set supportedDeviceRules;
    /**
     * Blocklist checked first by isDeviceCapableCheck; any match makes the device not capable,
     * before the system feature or provider are asked.
     */
    public final Set overrideBlockRules;
    /**
     * Despite the name, a match here makes matchSupportedMakeModel return false, so these rules
     * deny the plan.
     */
    public final Set explicitAllowRules;
    /**
     * Serializes PlanStateRecord to and from the per-subscription JSON that DeviceInfo stores.
     */
    public final Gson gson = new GsonBuilder().create();
    /**
     * Passed to SimInfo.forSubId and SimInfo.listActive on every lookup.
     */
    public static boolean allowUnverified = false;

    /**
     * Synchronized so the null check and the assignment happen together.
     */
    public static synchronized FiveGExperiencePlanManager getInstance() {
        if (instance == null) {
            instance = new FiveGExperiencePlanManager();
        }
        return instance;
    }

    // Entitlement State Data
    public static class PlanStateRecord {
        /**
         * Every long and int field uses -1 as "not set"; getUnlimitedSinceMillis and
         * getFallbackSinceMillis turn negative values into null.
         */
        public long lastCheckMillis = -1;
        public boolean entitlementValid = false;
        /**
         * Counts consecutive temporary failures in handleSpcSyncError: -1 means none, then 1, 2,
         * 3, 4; retries stop once it exceeds 3.
         */
        public int retryCount = -1;

        /**
         * Set by recordUnlimitedPlanStart and cleared by clearStateTimes or by a fresh record.
         */
        public long unlimitedSinceMillis = -1;
        public long fallbackSinceMillis = -1;

        /**
         * True once applyUnlimitedPlans has installed plans, or once syncStateRecord sees an
         * unlimited NR plan installed; most eligibility paths branch on it.
         */
        public boolean unlimitedPlanActive = false;
        public long planStartMillis = -1;
        public long planEndMillis = -1;
    }

    /**
     * Short-circuits below API level 30, so the system plan query is only made at level 30 or
     * higher.
     */
    public boolean isUnlimitedPlanSet(Context context, int subId) {
        return BuildVersions.getInstance().sdkInt() >= 30 && hasUnlimitedPlan(context, subId);
    }

    /**
     * ORs the unlimited test over every installed plan whose network types include NR; plans
     * without NR are ignored, so an unlimited LTE-only plan still gives false.
     */
    public final boolean hasUnlimitedPlan(Context context, int subId) {
        boolean result = false;
        SubscriptionManager sm = (SubscriptionManager) context.getSystemService(
            Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // Never null, since getCurrentPlans replaces null with an empty list; no plans gives
        // false.
        List subPlans = getCurrentPlans(sm, subId);
        for (SubscriptionPlan plan : (List<SubscriptionPlan>) subPlans) {
            boolean isNr = ByteUtils.containsInt(plan.getNetworkTypes(), TelephonyManager.NETWORK_TYPE_NR);
            if (isNr) {
                result |= isUnlimitedPlan(plan);
            }
        }
        Log2.i("", "isUnlimitedPlanSet[subId:" + subId + "] =" + result);
        return result;
    }

    /**
     * Two-argument setter used below API level 33, where the overload with a duration does not
     * exist.
     */
    @SuppressWarnings("unchecked")
    public final void setPlansLegacy(SubscriptionManager sm, int subId, List plans) {
        sm.setSubscriptionPlans(subId, plans);
    }

    /**
     * A rule matches only if both patterns match; matching uses find(), so a pattern without ^ or
     * $ can match anywhere in the string.
     */
    public static class PlanRule {
        public final Pattern makePattern;
        public final Pattern modelPattern;
        public final String label;

        /**
         * Both patterns compile case-insensitively, so a make such as "Motorola" also matches a
         * lower-case rule.
         */
        public PlanRule(String label, String makeRegex, String modelRegex) {
            this.label    = label;
            this.makePattern  = Pattern.compile(makeRegex,  Pattern.CASE_INSENSITIVE);
            this.modelPattern = Pattern.compile(modelRegex, Pattern.CASE_INSENSITIVE);
        }
    }

    /**
     * Builds the three rule sets in LinkedHashSets so they are tried in the order written here,
     * then wraps them unmodifiable so they cannot be changed after construction.
     */
    public FiveGExperiencePlanManager() {
        // Make/model rules that explicitly allow 5G-exp
        Set deviceRules = new LinkedHashSet();
        // Unanchored, so any make containing the make text and any model containing a space
        // followed by "5G" match.
        deviceRules.add(new PlanRule("MOTO 5G explicit",  "motorola", " 5G"));
        supportedDeviceRules = Collections.unmodifiableSet(deviceRules);

        //Block the 5G plan based on make and model
        Set overrideRules = new LinkedHashSet();
        // Matches every model starting with "Pixel" for that make, so any such device is blocked
        // regardless of the later rules.
        overrideRules.add(new PlanRule("Pixel All",     "^google$", "^Pixel.*$"));
        // Covers devices that report a code name as the model instead of a marketing name.
        overrideRules.add(new PlanRule("Pixel Codename","^google$", "^(Flame|Coral|Sunfish|Bramble|Redfin|Barbet|Raven|Oriole|Bluejay|Panther|Cheetah|Shiba|Husky|Felix|Komodo|Caiman|Tokay|Tegu|Frankel|Blazer|Mustang|Rango)$"));
        overrideBlockRules = Collections.unmodifiableSet(overrideRules);

        // 4G devices, blocked unless an explicit allow rule matches first
        Set allowRules = new LinkedHashSet();

        // Galaxy Series
        allowRules.add(new PlanRule("Samsung Galaxy A0/10x/20x Series", "^samsung$", "^SM-A[012]\\d\\d[UV]"));
        // Model regexes start with ^ but are otherwise open-ended, so regional suffixes after the
        // listed prefix still match.
        allowRules.add(new PlanRule("Samsung Galaxy A50/51/71 4G",       "^samsung$", "^SM-A(505|515|715)[UV]"));
        allowRules.add(new PlanRule("Samsung Galaxy S7/8/9",            "^samsung$", "^SM-G9[356]\\d[UV]"));
        allowRules.add(new PlanRule("Samsung Galaxy S10 4G",            "^samsung$", "^SM-G97[035][UV]"));
        allowRules.add(new PlanRule("Samsung Galaxy Note 10 4G",        "^samsung$", "^SM-N97[05][UV]"));
        allowRules.add(new PlanRule("Samsung XCover",                   "^samsung$", "^SM-G715U"));

        // Tablets
        allowRules.add(new PlanRule("Samsung Tab 4G",          "^samsung$", "^SM-T(227|3[08]7|597|727|837|867)[UV]"));

        // Pixel Series
        allowRules.add(new PlanRule("Pixel 4G",              "^google$",   "^Pixel (2|3a?|4a?)( XL)?$"));

        // MOTO Phones
        allowRules.add(new PlanRule("MOTO G-series 4G",  "^motorola$", "^moto g(\\(?7\\)?)?( (power|play|stylus))?( \\(?202[01]\\)?)?"));
        allowRules.add(new PlanRule("MOTO G Power",      "^motorola$", "^moto g power( \\(202[12]\\))?"));
        allowRules.add(new PlanRule("MOTO Z4",           "^motorola$", "^moto z4"));
        allowRules.add(new PlanRule("MOTO E6",           "^motorola$", "^moto e6"));

        // LG
        allowRules.add(new PlanRule("LG 4G",             "^LGE$", "^LM-(K500|K735|Q[67][23]0|G820|R910|T600|V910)"));

        // Other
        allowRules.add(new PlanRule("Kyocera 4G",      "^KYOCERA$",             "^(E4810|E4811|E6910)$"));
        allowRules.add(new PlanRule("Alcatel 4G",      "^Alcatel$",             "^5059S$"));
        allowRules.add(new PlanRule("TCL 4G",          "^TCL$",                 "^(5004S|9048S|9050S|9138S)$"));
        allowRules.add(new PlanRule("HMD/Nokia 4G",    "^HMD Global$",          "^Nokia ([23] V|X 7)( |$)"));
        allowRules.add(new PlanRule("ZTE 4G",         "^ZTE$",                  "^(Z3153V|Z6251V)$"));
        allowRules.add(new PlanRule("Orbic/Reliance 4G","^Reliance( Communications)?$","^(RC545L|RC2200L|RC608L)$"));
        allowRules.add(new PlanRule("Sharp 4G",        "^SHARP?$",              "^STTM21VAPP$"));

        // These rules are consulted only when no rule in supportedDeviceRules matched.
        explicitAllowRules = Collections.unmodifiableSet(allowRules);

    }

    /**
     * Either carrier privileges on the given subId alone are enough, or both
     * MANAGE_SUBSCRIPTION_PLANS and READ_PRIVILEGED_PHONE_STATE are needed.
     */
    public final boolean hasPermissionsInternal(Context context, Integer subIdOrNull) {
        // check for necessary privileges
        boolean CanManageSubPlans    = CarrierPrivileges.hasPermission(context, "android.permission.MANAGE_SUBSCRIPTION_PLANS");
        boolean CanReadPhoneState    = CarrierPrivileges.hasPermission(context, "android.permission.READ_PRIVILEGED_PHONE_STATE");
        // A null subId can never give carrier privileges, so it needs both permissions.
        boolean isSub0CarrierPriv = (subIdOrNull != null) && CarrierPrivileges.hasCarrierPrivileges(context, subIdOrNull);

        // Need carrier privileges or privileged phone state access
        if (!(isSub0CarrierPriv || CanReadPhoneState)) {
            // Reached when there are neither carrier privileges nor privileged phone state access.
            return false;
        }
        // Need carrier privileges or permission to manage plans
        if (!(isSub0CarrierPriv || CanManageSubPlans)) {
            // Reached when there are neither carrier privileges nor plan management permission.
            return false;
        }
        // Everything is good
        return true;
    }

    /**
     * Used before every plan write and sync; returns false below API level 29 without checking
     * permissions.
     */
    public boolean hasPermissions(Context context, Integer subId) {
        if (BuildVersions.getInstance().sdkInt() < 29) { // Android 10
            return false;
        }
        // check for necessary privileges
        return hasPermissionsInternal(context, subId);
    }

    /**
     * An unlimited plan is recognised only by a data limit exactly equal to Long.MAX_VALUE, the
     * value of SubscriptionPlan.BYTES_UNLIMITED used by applyUnlimitedPlans.
     */
    public static boolean isUnlimitedPlan(SubscriptionPlan plan) {
        return plan.getDataLimitBytes() == Long.MAX_VALUE;
    }

    /**
     * Writes a per-subscription flag through DeviceInfo; nothing else in this class reads it back.
     */
    public void setEnabledFlag(Context context, int subId, boolean enabled) {
        DeviceInfo.setFlag(context, subId, enabled);
    }

    /**
     * Stores the user setting that DeviceInfo.isFiveGEnabled presumably reads in isEnabled.
     */
    public void setEnabledPreference(Context context, boolean enabled) {
        DeviceInfo.saveEnabledPreference(context, enabled);
    }

    /**
     * Requires the feature flag as well as the stored user setting.
     */
    public boolean is5GExperienceEnabled(Context context) {
        return isEnabled(context, true);
    }

    /**
     * With checkFeatureFlag false, only the user setting decides.
     */
    public boolean isEnabled(Context context, boolean checkFeatureFlag) {
        // optionally require the 5G experience feature flag as well
        if (checkFeatureFlag && !isFiveGFeatureEnabled(context)) {
            return false;
        }
        return DeviceInfo.isFiveGEnabled(context);
    }

    /**
     * Replaces whatever plans are installed with two non-recurring one-month plans, records the
     * change in the state record and schedules a Refresh job; returns false only when no SimInfo
     * exists for the subId.
     */
    public final boolean applyUnlimitedPlans(Context context, int subId) {
        final String tag = "setDataPlan[subId:" + subId + "] 5g-exp: ";
        Log2.d("", tag + "begin set of UNMETERED plan for subId " + subId);
        final SubscriptionManager sm = context.getSystemService(SubscriptionManager.class);

        // Needed for the display name used in both plan titles and summaries.
        SimInfo sim = SimInfo.forSubId(context, subId, allowUnverified);
        if (sim == null) {
            Log2.w("", tag + "unable to get SIM info for subId:" + subId);
            return false;
        }

        // Check for existing plan
        List existingPlans = getCurrentPlans(sm, subId);

        Log2.d("", tag + "CURRENT PLANS (w/ subId:" + subId + ") : ");
        Iterator i = existingPlans.iterator();
        while (i.hasNext()) {
            SubscriptionPlan existingPlan = (SubscriptionPlan)
                i.next();
            Log2.d("", tag + "current plan: " + existingPlan);
        }
        // Existing plans are cleared first with an empty list and zero duration before the new
        // list is written.
        if (!existingPlans.isEmpty()) {
            Log2.d("", tag + "found existing plan. setting empty plan list");
            setPlansForSdk(sm, subId, Collections.emptyList(), 0L);
        }

        // Start is backdated five minutes so the plan is already in effect when written.
        ZonedDateTime now = ZonedDateTime.now();
        ZonedDateTime start = now.minusMinutes(5);
        ZonedDateTime end = start.plusMonths(1);
        // The renewal is measured from now, not from start, so it is one month minus five minutes;
        // for a 30-day month that is 2,592,000,000 - 300,000 = 2,591,700,000 ms.
        Duration nextRenewal = Duration.between(now, end);
        long nextRenewalMillis = nextRenewal.toMillis();

        List plans = new ArrayList();

        // Epoch seconds, put into each summary so every write produces different text.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String displayName = sim.getDisplayName();

        // This plan is limited to NR and has an unlimited data limit, which is exactly what
        // hasUnlimitedPlan detects later.
        SubscriptionPlan.Builder unlimitedPlan = SubscriptionPlan.Builder.createNonrecurring(start, end)
                .setTitle(context.getString(StringIds.lc_5gexp_unlimited_plan_name_template,
                        displayName))
                .setSummary(context.getString(StringIds.lc_5gexp_unlimited_plan_desc_template,
                        displayName,
                        timestamp))
                .setDataLimit(SubscriptionPlan.BYTES_UNLIMITED,
                        SubscriptionPlan.LIMIT_BEHAVIOR_THROTTLED)
                .setNetworkTypes(new int[]{TelephonyManager.NETWORK_TYPE_NR});
        SubscriptionPlan plan = unlimitedPlan.build();
        Log2.d("", tag + "adding UNMETERED plan : " + plan);
        plans.add(plan);

        // Build fallback plan 
        SubscriptionPlan.Builder fallbackPlan = SubscriptionPlan.Builder.createNonrecurring(start, end)
                .setTitle(context.getString(StringIds.lc_5gexp_fallback_plan_name_template,
                        displayName))
                .setSummary(context.getString(StringIds.lc_5gexp_fallback_plan_desc_template,
                        displayName,
                        timestamp));
        // The fallback plan sets no data limit and no network types, so hasUnlimitedPlan never
        // counts it as unlimited.
        SubscriptionPlan fallback = fallbackPlan.build();
        Log2.d("", tag + "adding fallback plan : " + fallback);
        plans.add(fallback);

        Log2.d("", tag + "setting plan(s) (count: " + plans.size() + ")");
        // The renewal duration only takes effect at API level 33 or higher; older levels ignore
        // it.
        setPlansForSdk(sm, subId, plans, nextRenewalMillis);


        // An existing record is reused so unlimitedSinceMillis and fallbackSinceMillis survive a
        // re-apply.
        PlanStateRecord state = loadStateRecord(context, subId);
        if (state == null) {
            state = new PlanStateRecord();
        }
        state.entitlementValid = true;
        // Check time comes from TrustedTimeClient, not System.currentTimeMillis, unlike the
        // summary timestamp.
        state.lastCheckMillis = TrustedTimeClient.getInstance(context).now();
        state.retryCount = -1;
        state.unlimitedPlanActive = true;
        state.planStartMillis = start.toInstant().toEpochMilli();
        state.planEndMillis = end.toInstant().toEpochMilli();
        saveStateRecord(context, subId, state);

        // Schedules the periodic refresh that later reruns the entitlement check for this subId.
        new PlanSyncJob(context, PlanSyncJob.Type.Refresh, subId).schedule(true);

        // All done
        Log2.d("", tag + "finished");
        return true;
    }

    /**
     * At API level 33 or higher, syncMillis is passed to the three-argument setter; below that it
     * is dropped.
     */
    public final void setPlansForSdk(SubscriptionManager sm, int subId, List plans, long syncMillis) {

        if (Build.VERSION.SDK_INT >= 33) {
            sm.setSubscriptionPlans(subId, plans, syncMillis);
        } else {
            setPlansLegacy(sm, subId, plans);
        }
    }

    /**
     * Returns false below API level 30 without touching the plans.
     */
    public final boolean applyUnlimitedPlansIfSupported(Context context, int subId) {
        if (BuildVersions.getInstance().sdkInt() >= 30) {
            return applyUnlimitedPlans(context, subId);
        }
        return false;
    }

    /**
     * Does nothing below API level 28, so the state record is kept there too.
     */
    public final void restoreDefaultPlanIfSupported(Context context, int issuedSubId) {
        if (BuildVersions.getInstance().sdkInt() >= 28) {
            restoreDefaultPlan(context, issuedSubId);
        }
    }

    /**
     * Enabled: hands the update to an UPDATE_5GEXP_PLANS task; disabled: runs a forced cleanup
     * sync and marks the state CLEANUP_DONE so checkForConfigurationChanges will not repeat it.
     */
    public void refreshPlans(Context context) {
        if (is5GExperienceEnabled(context)) {
            Dispatcher2.dispatch(context, FiveGExperienceTask.createBundle(DeviceInfo.EntryPoint.UPDATE_5GEXP_PLANS));
        } else {
            // Attempt to clean up any orphaned plans if 5g exp is not enabled
            FiveGExperiencePlanManager.getInstance().syncPlanRecords(context, false, true);
            // Set after the sync so a failure during the sync leaves the old state.
            DeviceInfo.setState(context, DeviceInfo.SimState.CLEANUP_DONE);
        }
    }

    /**
     * Returns false and stores nothing when there is no record or no active unlimited plan;
     * otherwise starts the unlimited clock and resets the fallback time and retry count.
     */
    public boolean recordUnlimitedPlanStart(Context context, int subId, long nowMillis) {
        PlanStateRecord state = loadStateRecord(context, subId);
        if (state == null) return false;
        if (!state.unlimitedPlanActive) return false;
        state.unlimitedSinceMillis = nowMillis;
        state.fallbackSinceMillis = -1;
        state.retryCount = -1;
        saveStateRecord(context, subId, state);
        return true;
    }

    /**
     * Unlike recordUnlimitedPlanStart, this does not require an active unlimited plan.
     */
    public boolean recordFallbackPlanStart(Context context, int subId, long nowMillis) {
        PlanStateRecord state = loadStateRecord(context, subId);
        if (state == null) return false;
        state.fallbackSinceMillis = nowMillis;
        saveStateRecord(context, subId, state);
        return true;
    }

    /**
     * Reconciles the stored record with whether an unlimited NR plan is actually installed, saves
     * any change and returns the result, which may be null when nothing is installed and nothing
     * was stored.
     */
    public final PlanStateRecord syncStateRecord(final Context context, final int subId) {
        boolean unlimitedSet = isUnlimitedPlanSet(context, subId);
        PlanStateRecord s = loadStateRecord(context, subId);

        // Installed plan but no record: a fresh record is made with only unlimitedPlanActive true,
        // so entitlementValid stays false and all times stay -1.
        if (unlimitedSet) {
            if (s == null) {
                Log2.w("", "getSyncedPlanStateRecord - no state record for existing unmetered plan. generating. (subId:" + subId + ")");
                s = new PlanStateRecord();
                s.unlimitedPlanActive = true;
                saveStateRecord(context, subId, s);
            } else if (!s.unlimitedPlanActive) {
                Log2.w("", "getSyncedPlanStateRecord - state record does not match unmetered plan state. updating (subId:" + subId + ")");
                s.unlimitedPlanActive = true;
                // Also mark entitlement valid since unmetered plans are active
                s.entitlementValid = true;
                saveStateRecord(context, subId, s);
            }
        }

        // Active record but no installed plan: the record is replaced, dropping entitlementValid
        // and all timestamps.
        if (!unlimitedSet && s != null && s.unlimitedPlanActive) {
            Log2.w("", "getSyncedPlanStateRecord - state record does not match metered plan state. replacing (subId:" + subId + ")");
            s = new PlanStateRecord();
            s.unlimitedPlanActive = false;
            s.retryCount = -1;
            s.lastCheckMillis = -1;
            s.fallbackSinceMillis = -1;
            s.unlimitedSinceMillis = -1;
            saveStateRecord(context, subId, s);
        }

        return s;
    }

    /**
     * Walks every active SIM, restores defaults for subs that are no longer eligible, then removes
     * records for subs that are gone; forceDisabledCheck lets this run even when the device is not
     * capable.
     */
    public void syncPlanRecords(Context context, boolean wasEnabled, boolean forceDisabledCheck) {
        boolean deviceEnabled = isDeviceCapable(context);

        // Without force, an incapable device leaves all records and plans untouched.
        if (!deviceEnabled && !forceDisabledCheck) {
            return;
        }
        if (BuildVersions.getInstance().sdkInt() < 30) {
            return;
        }

        // records still in this set after the loop belong to subs that are no longer active
        Map planRecords = loadAllStateRecords(context);
        // A live view of the map's keys, so removing a subId here also removes it from
        // planRecords.
        Set termantedSubs = planRecords.keySet();

        List subs;
        // On a lookup failure the method returns before any record is removed, so no record is
        // lost.
        try {
            subs = SimInfo.listActive(context, allowUnverified);
        } catch (RuntimeException e) {
            Log2.e("", "syncPlanRecords - 5g-exp - error retrieving subscription info. not resetting alarms", e);
            return;
        }

        boolean isEnabled = is5GExperienceEnabled(context);

        for (SimInfo sim : (List<SimInfo>) subs) {
            final int subId = sim.getSubId();
            boolean isSimReady = sim.isSimReady();
            boolean isVzwSim = sim.isVzwSim();

            // Removed before any filter, so even a skipped SIM keeps its record out of the cleanup
            // below.
            termantedSubs.remove(subId);

            // Records for SIMs failing isVzwSim are neither touched nor purged.
            if (!isVzwSim) {
                Log2.i("", "syncPlanRecords - 5g-exp - skipping non-vzw SIM (subId:" + subId + ")");
                continue;
            }

            final boolean isOptedOut = isOptedOut(context, subId);

            // Without permissions the plans cannot be changed, so only the stored record is
            // dropped.
            if (!hasPermissions(context, subId)) {
                Log2.w("", "syncPlanRecords - 5g-exp - missing permissions for subId: " + subId
                        + ". ignoring. no-op.");
                saveStateRecord(context, subId, null);
                continue;
            }
            // Synced before deciding, so the unlimitedPlanActive test reflects the plans actually
            // installed.
            PlanStateRecord state = syncStateRecord(context, subId);
            if (isEnabled && deviceEnabled && !isOptedOut && isSimReady && isVzwSim) {
                // eligible: refresh pending plan job if requested
                if (state != null && state.unlimitedPlanActive && wasEnabled) {
                    // Only for subs that already have an active unlimited plan and only when the
                    // caller passes wasEnabled.
                    new PlanSyncJob(context, PlanSyncJob.Type.Refresh, subId).clearPending();
                }
            } else {
                // not enabled
                if (state != null && state.unlimitedPlanActive) {
                    // The logged ALLOW value is always the constant true.
                    Log2.w("", "syncPlanRecords - 5g-exp - restoring default plan for "
                            + "ineligible subId : " + subId
                            + "(ALLOW=" + true + ", enabled:" + isEnabled
                            + ", device-capable:" + deviceEnabled
                            + ", opt-out:" + isOptedOut 
                            + ", simReady:" + isSimReady
                            + ", simAllowed:" + isVzwSim
                            + ")");
                    // This clears the plans, cancels the jobs and deletes the record for this
                    // subId.
                    restoreDefaultPlanIfSupported(context, subId);
                } else if (state != null) {
                    Log2.w("", "syncPlanRecords - 5g-exp - ineligible subId : " + subId
                            + " already has default plan. Clearing subId record"
                            + "(ALLOW=" + true + ", enabled:" + isEnabled
                            + ", device-capable:" + deviceEnabled
                            + ", opt-out:" + isOptedOut 
                            + ", simReady:" + isSimReady
                            + ", simAllowed:" + isVzwSim
                            + ")");
                    // Already on default plans, so only the record needs removing.
                    saveStateRecord(context, subId, null);
                }
            }
        }

        // Clean up any left over plan states
        for (final int subId : (Set<Integer>) termantedSubs) {
            // The subscription may no longer exist, so any runtime error from the plan calls is
            // swallowed.
            try {
                // Still present because planRecords shares its key set with termantedSubs.
                PlanStateRecord Record = (PlanStateRecord) planRecords.get(subId);
                if (Record != null) {
                    if (Record.unlimitedPlanActive) {
                        Log2.v("", "syncPlanRecords - 5g-exp - attempting to set default plans for lingering subId record " + subId);
                        restoreDefaultPlanIfSupported(context, subId);
                    }
                }
            } catch (RuntimeException e) {
                // Ignore any excpetions since the SubID may not exist any more
            }
            // Even if SubID throws an exception, go ahead an purge the stored data
            saveStateRecord(context, subId, null);
        }
    }

    /**
     * Returns true only when unlimited plans were just applied or were already set; every disabled
     * or ineligible path returns false, including the one that restores defaults.
     */
    public boolean updateSubscriptionPlan(Context context, int subId, boolean subscriberEnabled, boolean forceUpdate) {
        if (!isDeviceCapable(context)) {
            return false;
        }

        if (!hasPermissions(context, subId)) {
            return false;
        }

        boolean is5gEnabled = is5GExperienceEnabled(context);
        boolean isOptedOut = isOptedOut(context, subId);
        boolean isUnlimited = isUnlimitedPlanSet(context, subId);

        final String tag = "updateSubscriptionPlan[subId:" + subId + "] 5g-exp ";
        // All three conditions are needed; the entitlement result comes in from the caller as
        // subscriberEnabled.
        if (is5gEnabled && !isOptedOut && subscriberEnabled) {
            // forceUpdate rewrites the plans even when an unlimited plan is already installed,
            // which refreshes their dates.
            if (!isUnlimited || forceUpdate) {
                Log2.i("", tag + "setting unlimited plans for entitled subscriber");
                if (applyUnlimitedPlansIfSupported(context, subId)) {
                    sendPlanChangeBroadcast(context, subId, true);
                    return true;
                } else {
                    return false;
                }
            } else {
                Log2.i("", tag + "unlimited plans already set - no-op");
                return true;
            }
        } else { // disabled or ineligible
            // Defaults are restored only when an unlimited NR plan is installed; otherwise nothing
            // changes.
            if (isUnlimited) {
                Log2.i("", tag + "restoring default plan based on is5GExpEnabled:" + is5gEnabled + ", isOptedOut:" + isOptedOut + ", isSubEntitled:" + subscriberEnabled);
                restoreDefaultPlanIfSupported(context, subId);
                return false;
            } else {
                Log2.i("", tag + "default plans already set - no-op");
                return false;
            }
        }
    }

    /**
     * Sends the new state for one subId to receivers inside this app.
     */
    public void sendPlanChangeBroadcast(Context context, int subId, boolean enabled) {
        Intent intent = new Intent("com.pelvatix.mips.fivegexp.action.PLAN_CHANGE");
        // Restricted to this package, so only this app's own receivers get it.
        intent.setPackage(context.getPackageName());
        intent.putExtra("com.pelvatix.mips.fivegexp.extra.simTarget", subId);
        intent.putExtra("com.pelvatix.mips.fivegexp.extra.Enabled", enabled);
        context.sendBroadcast(intent);
    }

    /**
     * Clears all plans when any exist, broadcasts "disabled" only in that case, then always
     * cancels pending jobs and deletes the state record.
     */
    public final void restoreDefaultPlan(Context context, int subId) {
        int issuedSubId = subId;
        SubscriptionManager sm = context.getSystemService(SubscriptionManager.class);
        List existingPlans = getCurrentPlans(sm, issuedSubId);
        // With no installed plans, no write and no broadcast happen.
        if (!existingPlans.isEmpty()) {
            Log2.d("", "restoreDefaultPlan[" + issuedSubId + "] found existing 5g-exp plan. setting empty plan list");
            setPlansForSdk(sm, issuedSubId, Collections.emptyList(), 0L);
            sendPlanChangeBroadcast(context, issuedSubId, false);
        }

        // Despite its name, this cancels both job types.
        scheduleRetries(context, issuedSubId);
        PlanStateRecord state = null;
        // Saving null deletes the stored JSON for this subId.
        saveStateRecord(context, issuedSubId, state);
    }

    /**
     * Cancels both the ErrorRetry and the Refresh job for the subId; nothing is scheduled.
     */
    public final void scheduleRetries(Context context, int subId) {
        // stop all pending retry requests
        new PlanSyncJob(context, PlanSyncJob.Type.ErrorRetry, subId).cancel();
        new PlanSyncJob(context, PlanSyncJob.Type.Refresh, subId).cancel();
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed; unparsable data is deleted
     * so later loads return null without parsing it again.
     */
    public final PlanStateRecord loadStateRecord(Context context, int subId) {
        String json = DeviceInfo.loadStateJson(context, subId);
        if (json == null) {
            return null;
        }
        PlanStateRecord state = null;
        // Gson fills fields missing from the JSON with the defaults declared in PlanStateRecord.
        try {
            state = gson.fromJson(json, PlanStateRecord.class);
        } catch (RuntimeException e) {
            // bad json, clear the data
            DeviceInfo.saveStateJson(context, subId, null);
        }
        return state;
    }

    /**
     * A null state deletes the stored entry instead of storing a JSON null.
     */
    public final void saveStateRecord(Context context, int subId, PlanStateRecord state) {
        DeviceInfo.saveStateJson(context, subId, (state == null) ? null : gson.toJson(state));
    }

    /**
     * Returns subId to record for every stored entry that parses; entries that do not parse are
     * deleted and left out.
     */
    public final Map loadAllStateRecords(Context context) {
        Map ret = new HashMap();
        Map json = DeviceInfo.loadAllStateJson(context);
        for (Map.Entry jsonEntry : (Set<Map.Entry>) json.entrySet()) {
            try {
                // The cast expects DeviceInfo to key the stored JSON by Integer subId.
                ret.put((Integer) jsonEntry.getKey(), (PlanStateRecord) gson.fromJson((String) jsonEntry.getValue(), PlanStateRecord.class));
            } catch (RuntimeException e) {
                // bad json, clear the data
                DeviceInfo.saveStateJson(context, (Integer) jsonEntry.getKey(), null);
            }
        }
        return ret;
    }

     /**
      * Acts on transitions: schedules the initial sync when the feature turns usable, and runs a
      * one-time forced cleanup when it stops being usable; does nothing below API level 30.
      */
     public void checkForConfigurationChanges(Context context) {
        if (BuildVersions.getInstance().sdkInt() < 30) {
            return;
        }

        boolean isDeviceEnabled  = isDeviceCapable(context);
        boolean isUserEnabled  = is5GExperienceEnabled(context);

        // start initial sync if device enabled and not yet initialized
        DeviceInfo.SimState state = DeviceInfo.getState(context);
        // Any state other than INITIALIZED counts, including CLEANUP_DONE, so turning the feature
        // back on after a cleanup schedules a new initial sync.
        if (state != DeviceInfo.SimState.INITIALIZED && isDeviceEnabled && isUserEnabled) {
            Log2.v("", "checkForConfigurationChanges - 5g-exp - scheduling initial sync after activate (5g-state:" + state + ")");
            new InitialSyncJob(context).schedule(true);
        }

        final DeviceInfo.SimState expectdAfterCleanup = DeviceInfo.SimState.CLEANUP_DONE;
        // The CLEANUP_DONE check makes the cleanup run once per deactivation, not on every call.
        if (state != expectdAfterCleanup && (!isDeviceEnabled || !isUserEnabled)) {
            Log2.v("", "checkForConfigurationChanges - 5g-exp - force-cleanup sync after deactivate (5g-state:" + state + ")");
            // wasEnabled false and forceDisabledCheck true, so the loop runs even on an incapable
            // device.
            syncPlanRecords(context, false, true);
            DeviceInfo.setState(context, expectdAfterCleanup);
        }
    }

    /**
     * Expects an object with an integer "entitlement-status" and a "5g-property" array; returns
     * the boolean "5g-experience" from the first array object that has it, and false on any other
     * shape or error.
     */
    public boolean isSubscriberEnabledFromJson(String json) {
        if (json == null || json.isEmpty()) {
            Log2.w("", "isSubscriberEligible - 5g-exp entitlement JSON extras is null");
            return false;
        }

        // parse and evaluate entitlement settings
        boolean extraPropsValid = false;

        try {
            // Malformed JSON throws here and ends in the catch below, which returns false.
            JsonElement entitlementExtraJson = JsonParser.parseString(json);
            if (!entitlementExtraJson.isJsonObject()) {
                Log2.w("", "isSubscriberEligible - 5g-exp entitlement JSON extra is not object");
                return false;
            }

            JsonObject entitlementJsonObj = entitlementExtraJson.getAsJsonObject();

            JsonElement entitlementStatusElem = entitlementJsonObj.get("entitlement-status");
            if (entitlementStatusElem == null || !entitlementStatusElem.isJsonPrimitive()) {
                Log2.w("", "isSubscriberEligible - 5g-exp entitlement-status is missing or not primitive");
                return false;
            }
            // An integer with no matching code, or valueOf throwing, reaches the catch and yields
            // false.
            SpcEntitlementResult.EntitlementResultCode statusCode =
                    SpcEntitlementResult.EntitlementResultCode.valueOf(entitlementStatusElem.getAsInt());
            // Every status other than STATUS_ENABLED_ENTITLEMENT denies, before the property array
            // is read.
            boolean entitlementStatus = statusCode == SpcEntitlementResult.EntitlementResultCode
                    .STATUS_ENABLED_ENTITLEMENT;

            if (!entitlementStatus) {
                Log2.i("", "isSubscriberEligible - 5g-exp entitlement NOT GRANTED. (status:" + statusCode + ")");
                return false;
            }

            // check for nested 5g-exp prop
            JsonElement entitlementPropElem = entitlementJsonObj.get("5g-property");
            if (entitlementPropElem == null || !entitlementPropElem.isJsonArray()) {
                Log2.w("","isSubscriberEligible - '5g-property' missing or not JSON array");
                return false;
            }

            JsonArray entitlementProperty = entitlementPropElem.getAsJsonArray();
            // An empty array denies even though the status granted entitlement.
            if (entitlementProperty.size()==0) {
                Log2.w("","isSubscriberEligible - unexpected '5g-property' array empty");
                return false;
            }

            boolean fiveGexpEnabled = false;
            // Array elements that are not objects or lack a primitive "5g-experience" are skipped;
            // for [{}, {"5g-experience": true}] the second element decides and the result is true.
            for (int i = 0; i < entitlementProperty.size(); ++i) {
                JsonElement parray = entitlementProperty.get(i);
                if (parray == null || !parray.isJsonObject()) {
                    Log2.w("","isSubscriberEligible - 5g-property array element " + i + " missing or not JSON object");
                    continue;
                }
                JsonObject propObj = parray.getAsJsonObject();
                JsonElement fiveGexpPrim = propObj.get("5g-experience");
                if (fiveGexpPrim == null || !fiveGexpPrim.isJsonPrimitive()) {
                    Log2.w("","isSubscriberEligible - '5g-experience' property missing or not primitive for array element " + i);
                    continue;
                }
                // The first valid element ends the loop, so a later element with a different value
                // is ignored.
                extraPropsValid = true;
                fiveGexpEnabled = fiveGexpPrim.getAsBoolean();
                break;
            }

            // entitlementStatus is always true here, so the log always shows GRANTED.
            if (extraPropsValid) {
                Log2.i("", "isSubscriberEligible - 5g-svc:" + (entitlementStatus?"GRANTED":"REVOKED") + ", 5g-exp:" + fiveGexpEnabled);
                return fiveGexpEnabled;
            }

            Log2.w("","isSubscriberEligible - '5g-experience' property not found");
            return false;
        } catch (RuntimeException e) {
            // consider ineligible on exceptions
            return false;
        }
    }

    /**
     * For each active SIM, calls clearPending on pending Refresh and ErrorRetry jobs, refreshing
     * the trusted clock once before the first one.
     */
    public void resetAlarmsForActiveSims(Context context) {
        if (!isDeviceCapable(context)) {
            return;
        }
        if (BuildVersions.getInstance().sdkInt() < 28) {
            return;
        }

        List subs;
        try {
            subs = SimInfo.listActive(context, allowUnverified);
        } catch (RuntimeException e) {
            Log2.e("", "resetAlarmsForActiveSims - 5g-exp - error retrieving subscription info. not resetting alarms", e);
            return;
        }

        // If the trusted clock needs no selection, it counts as already refreshed and is not
        // refreshed again.
        boolean clockUpdated = !TrustedTimeClient.getInstance(context).needsSelection();
        for (SimInfo sub : (List<SimInfo>) subs) {
            final int subId = sub.getSubId();
            {
                PlanSyncJob refresh = new PlanSyncJob(context, PlanSyncJob.Type.Refresh, subId);
                // Jobs that are not pending are left alone.
                if (refresh.isPending()) {
                    // The shared flag limits the clock refresh to one per call, across all SIMs
                    // and both job types.
                    if (!clockUpdated) {
                        // refresh the trusted clock once if an alarm is pending
                        TrustedTimeClient.getInstance(context).refreshSelection(context);
                        clockUpdated = true;
                    }
                    refresh.clearPending();
                }
            }

            {
                PlanSyncJob retry = new PlanSyncJob(context, PlanSyncJob.Type.ErrorRetry, subId);
                if (retry.isPending()) {
                    if (!clockUpdated) {
                        // refresh the trusted clock once if an alarm is pending
                        TrustedTimeClient.getInstance(context).refreshSelection(context);
                        clockUpdated = true;
                    }
                    retry.clearPending();
                }
            }

        }
    }

    /**
     * Resets the chosen timestamps to -1 and leaves the other fields alone; does nothing when no
     * record exists.
     */
    public void clearStateTimes(Context context, int subId, boolean clearFallbackSince, boolean clearUnlimitedSince) {
        PlanStateRecord state = loadStateRecord(context, subId);
        if (state == null) return;
        if (clearUnlimitedSince) {
            state.unlimitedSinceMillis = -1;
        }
        if (clearFallbackSince) {
            state.fallbackSinceMillis = -1;
        }
        saveStateRecord(context, subId, state);
    }

    /**
     * Same result as isSubscriberEnabledFromJson.
     */
    public boolean isSubscriberEligible(String json) {
        return isSubscriberEnabledFromJson(json);
    }

    /**
     * Passes false as the third argument on every call.
     */
    public boolean isOptedOut(Context context, int subId) {
        return DeviceInfo.isOptedOut(context, subId, false);
    }

    /**
     * A temporary or unknown failure increments the retry count and schedules a retry;
     * non-temporary failures, and exhausted retries with an unlimited plan, revert to the default
     * plans.
     */
    public void handleSpcSyncError(Context context, int subId, SpcActionResult.StatusCode statusCode, boolean isPlanRefreshError) {
        // A null status is treated as unknown, which takes the retry path.
        if (statusCode == null) {
            statusCode = SpcActionResult.StatusCode.STATUS_UNKNOWN;
        }
        PlanStateRecord state = syncStateRecord(context, subId);
        TrustedTimeClient trustedClock = TrustedTimeClient.getInstance(context);

        String tag = "handleSpcSyncError[subId:" + subId + "] 5g-exp ";
        // Only these two status codes are retried; any other code falls through to the revert
        // below.
        if ((statusCode == SpcActionResult.StatusCode.STATUS_TEMPORARY_FAILURE) ||
                (statusCode == SpcActionResult.StatusCode.STATUS_UNKNOWN)) {
            // A first failure with no record starts at retryCount 1; an existing count goes -1 to
            // 1, then 1 to 2 and so on, and entitlement is marked invalid either way.
            if (state == null) {
                state = new PlanStateRecord();
                state.lastCheckMillis = trustedClock.now();
                state.entitlementValid = false;
                state.retryCount = 1;
            } else {
                // increase retry count
                state.retryCount = (state.retryCount < 0) ? 1 : (state.retryCount + 1);
                state.lastCheckMillis = trustedClock.now();
                state.entitlementValid = false;
            }
            saveStateRecord(context, subId, state);

            // schedule auth retry
            PlanSyncJob retry;
            // A failed refresh of an active unlimited plan always reschedules Refresh, whatever
            // the retry count.
            if (isPlanRefreshError && state.unlimitedPlanActive) {
                Log2.i("", tag + "temp error on plan refresh.  Rescheduling.");
                retry = new PlanSyncJob(context, PlanSyncJob.Type.Refresh, subId);
                retry.schedule(true);
                return;
            } else if (state.retryCount <= 3) {
                Log2.i("", tag + "entitlement check failure. rescheduling retry");
                retry = new PlanSyncJob(context, PlanSyncJob.Type.ErrorRetry, subId);
                retry.schedule(true);
                return;
            } else {
                Log2.w("", tag + "entitlement failure. max retries.  not rescheduling");
                // Without an unlimited plan there is nothing to revert, so only the timestamps are
                // cleared and the record is kept.
                if (!state.unlimitedPlanActive) {
                    clearStateTimes(context, subId, true, true);
                    return;
                }
                Log2.w("", tag + "clearing previous unlimited plans after max retries");
            }
        } else {
            Log2.w("", tag + "authentication failed (revert, no retry");
        }

        // Reached for non-temporary statuses and for exhausted retries with an active unlimited
        // plan.
        try {
            restoreDefaultPlanIfSupported(context, subId);
        } catch (RuntimeException e) {
            Log2.e("", tag + "exception restoring default subscription plan", e);
            // expunge record since we don't know plan state
            saveStateRecord(context, subId, null);
        }
    }


    // -----------------------------------------------------------------------------
    // Device Data Retrieval and Validations
    // -----------------------------------------------------------------------------

    public boolean isOverrideBlockMakeModel(String make, String model) {
        // Stops at the first matching blocklist rule; an empty make or model can still match
        // patterns that accept an empty string.
        for (PlanRule rule : (Set<PlanRule>) overrideBlockRules) {
            if (rule.makePattern.matcher(make).find()
                    && rule.modelPattern.matcher(model).find()) {
                Log2.i("", String.format(Locale.ENGLISH,
                        "isOverrideBlockMakeModel - blocking 5g-exp for " +
                                "make:'%s', model:'%s' based on rule '%s'",
                        make, model, rule.label));
                return true;
            }
        } // for overrideRules
        return false;
    }

    /**
     * Full evaluation, which may query the content provider and whose result may be cached.
     */
    public synchronized boolean isDeviceCapable(Context context) {
        return isDeviceCapableCheck(context, false);
    }

    /**
     * Order: cache, blocklist, system feature, content provider, make/model rules, then default
     * allow; quick mode skips the provider and the rules and answers true when undecided, without
     * caching.
     */
    public synchronized boolean isDeviceCapableCheck(Context context, boolean isQuick) {
        if (BuildVersions.getInstance().sdkInt() < 30) {
            return false;
        }

        final String make = BuildVersions.getInstance().manufacturer();
        final String model = BuildVersions.getInstance().model();
        // Cache key; for make "X" and model "Y" it is "X:Y".
        final String key = String.format(Locale.ENGLISH, "%s:%s", make, model);

        // A cached value is logged here but still passes through every later step, which all skip
        // once it is non-null.
        Boolean isEnabled = (Boolean) capabilityCache.get(key);
        if (isEnabled != null) {
            Log2.i("", String.format(Locale.ENGLISH,
                    "is5GExperienceCapableDevice - make'%s', model:'%s' found cached result: %b",
                    make, model, isEnabled));
        }

        // only cache a full (non-quick) evaluation that was not already cached
        boolean shouldUpdateCache = (isEnabled == null) && !isQuick;

        // checks for global blocklist and cached result
        if (isEnabled == null && isOverrideBlockMakeModel(make, model)) {
            // A blocklist decision is cached by a full check, since shouldUpdateCache is still
            // true.
            isEnabled = false;
        }

        // check for firm feature from device
        if (isEnabled == null && DeviceTypes.getInstance().hasSystemFeature2(context, "com.pelvatix.hardware.telephony.5g")) {
            Log2.i("", "is5GExperienceCapableDevice - allowing based on 5G system feature.");
            // A system-feature decision is cached the same way when not in quick mode.
            isEnabled = true;
        }

        // query the content provider when not performing a quick eval
        if (isEnabled == null && !isQuick) {
            // May still be null when the provider result is inconclusive.
            isEnabled = isDevice5gCapableFromProvider(context);
        }

        // don't cache when the evaluation is still inconclusive here
        if (isEnabled == null) {
            // Any result from the make/model rules or the default below is never cached, so an
            // inconclusive provider is asked again on the next call.
            shouldUpdateCache = false;
        }

        // fall back to the make/model rules
        if (isEnabled == null && !isQuick) {
            // May still be null when no rule matches.
            isEnabled = matchSupportedMakeModel(make, model);
        }

        // if still not defined, default to allow
        if (isEnabled == null) {
            // Quick mode is only undecided when the blocklist and system feature gave nothing, and
            // it answers true without caching.
            if (isQuick) {
                Log2.i("", String.format(Locale.ENGLISH,
                        "is5GExperienceCapableDevice - " +
                                "make'%s', model:'%s' passed QUICK validation (full check pending)",
                        make, model));
                // Quick mode never consults the provider or the rules, so a full check may later
                // return false for the same device.
                return true;
            } else {
                // no rule matched, default to allow at this point
                Log2.i("", String.format(Locale.ENGLISH,
                        "is5GExperienceCapableDevice - no match for " +
                                "make:'%s', model:'%s', using default 5g-exp rule isAllowed:%b",
                        make, model, true));
                isEnabled = true;
            }
        }

        // True only for a full check that had no cached value and got its answer from the
        // blocklist, the system feature or the provider.
        if (shouldUpdateCache) {
            capabilityCache.put(key, isEnabled);
        }
        return isEnabled;
    }

    /**
     * Resolves the FiveGExperience feature key through FeatureFlags and reports whether it is on.
     */
    public final boolean isFiveGFeatureEnabled(Context context) {
        return FeatureFlags.isOn(FeatureFlags.getInstance()
                .resolve(context, FeatureFlags.FeatureKey.FiveGExperience));
    }

    /**
     * Maps the provider query to true, false or null; null means the provider gave no decision and
     * isDeviceCapableCheck moves on to the make/model rules.
     */
    public Boolean isDevice5gCapableFromProvider(Context context) {
        Boolean ret = null;
        MvsContentProvider.Result status = MvsContentProvider.instance().query(context);
        // Switching on an enum throws NullPointerException if query returns null.
        switch (status) {
            // A server answer of 4G denies the device.
            case FourGDeviceFromServer:  // explicit from server
                Log2.i("", "isDevice5gCapableMvsContentProvider - 5g-exp - " +
                        "deny device based on CP result: " + status + "(" + status.label() + ")");
                ret = false;
                break;
            // Either a feature report or a server answer of 5G allows the device.
            case FiveGDeviceFromFeature:
            case FiveGDeviceFromServer:
                Log2.i("", "isDevice5gCapableMvsContentProvider - 5g-exp - " +
                        "allow device based on CP result: " + status + "(" + status.label() + ")");
                ret = true;
                break;
            // Every other result gives null and is logged as inconclusive.
            default:
                Log2.w("", "isDevice5gCapableMvsContentProvider - 5g-exp - " +
                        "inconclusive CP result " + status + "(" + status.label() + ")");
                break;
        }

        return ret;
    }

    /**
     * Returns true on a supportedDeviceRules match, false on an explicitAllowRules match, and null
     * when neither set matches.
     */
    public Boolean matchSupportedMakeModel(String make, String model) {
        Boolean ret = null;

        // check explicit allow rules first
        for (PlanRule rule : (Set<PlanRule>) supportedDeviceRules) {
            // The first supported rule that matches wins and the deny rules are skipped.
            if (rule.makePattern.matcher(make).find()
                    && rule.modelPattern.matcher(model).find()) {
                Log2.i("", String.format(Locale.ENGLISH,
                        "isSupportedMakeModel - allowing 5g-exp for " +
                                "make:'%s', model:'%s' based on rule '%s'",
                        make, model, rule.label));
                ret = true;
                break;
            }
        } // for supportedDeviceRules


        // if no explicit allow, check the 4G block rules
        if (ret == null) {
            // Reached only when no supported rule matched; a match here returns false.
            for (PlanRule rule : (Set<PlanRule>) explicitAllowRules) {
                if (rule.makePattern.matcher(make).find()
                        && rule.modelPattern.matcher(model).find()) {
                    Log2.i("", String.format(Locale.ENGLISH,
                            "isSupportedMakeModel - blocking 5g-exp for " +
                                    "make:'%s', model:'%s' based on rule '%s'",
                            make, model, rule.label));
                    ret = false;
                    break;
                }
            } // for explicitAllowRules
        }

        // Null lets isDeviceCapableCheck apply its default allow.
        return ret;
    }

    /**
     * Returns the installed plans for subId, or an empty list below API level 28 or when the
     * system returns null, so callers never get null.
     */
    @SuppressWarnings("unchecked")
    public final List getCurrentPlans(SubscriptionManager sm, int subId) {
        List plans;
        // getSubscriptionPlans is only called at API level 28 or higher.
        if (Build.VERSION.SDK_INT >= 28) {
            plans = (List)sm.getSubscriptionPlans(subId);
        } else {
            plans = null;
        }

        // Covers both the pre-28 branch and a null result from the system.
        if (plans == null) {
            plans = Collections.emptyList();
        }
        Log2.d("", "getCurrentPlans[subId:" + subId + "] - getSubscriptionPlans() returned " + plans.size() + " existing plans");
        return plans;
    }

    /**
     * shouldSync true reconciles the record with the installed plans and may rewrite it; false
     * only reads the stored JSON.
     */
    public PlanStateRecord getStateRecord(Context context, int subId, boolean shouldSync) {
        return (shouldSync) ?
                syncStateRecord(context, subId) :
                loadStateRecord(context, subId);
    }

    /**
     * Returns null unless a record exists, an unlimited plan is active and the start time has been
     * recorded.
     */
    public Long getUnlimitedSinceMillis(Context context, int subId) {
        PlanStateRecord state = loadStateRecord(context, subId);
        if (state == null) return null;
        if (!state.unlimitedPlanActive) {
            return null;
        }
        // -1 or any other negative value means unset and maps to null.
        return (state.unlimitedSinceMillis < 0) ? null : state.unlimitedSinceMillis;
    }

    /**
     * Returns the fallback start only while entitlement is invalid and the time has been recorded.
     */
    public Long getFallbackSinceMillis(Context context, int subId) {
        PlanStateRecord state = loadStateRecord(context, subId);
        if (state == null) return null;
        // Entitlement is set valid by applyUnlimitedPlans and by syncStateRecord, which hides any
        // stored fallback time.
        if (state.entitlementValid) {
            // no fallback time while entitled
            return null;
        } else {
            // A negative value means unset and maps to null.
            return (state.fallbackSinceMillis < 0) ? null : state.fallbackSinceMillis;
        }
    }

}
