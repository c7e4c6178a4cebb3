/*
 * Background job that keeps per-subscription 5G experience plans in step with server entitlements.
 * Its inputs come from a bundle whose keys fillBundle writes and the constructor reads back. run
 * checks the entry point, SDK level, enabled preference and device capability, then dispatches to
 * boot, SIM, FCM, alarm or update handling. Plan evaluation goes through setPlanForSubscription,
 * which validates the subscription and either applies a cached entitlement or sends a network
 * request whose result returns through onSpcResult to applyEntitlement. For FCM enable or disable
 * actions, updatePreferencesOnFcmTrigger runs first and sets the fields that
 * processEnableStatusChange reads.
 */
package unnamed;

import android.content.Context;
import android.os.BaseBundle;
import android.os.PersistableBundle;

import com.pelvatix.mips.eap.data.SpcActionRequest;
import com.pelvatix.mips.eap.data.SpcActionResult;
import com.pelvatix.mips.eap.data.SpcEntitlementResult;
import com.pelvatix.mips.eap.data.SpcEntitlementsActionRequest;
import com.pelvatix.mips.eap.data.SpcEntitlementsActionResult;
import com.pelvatix.mips.eap.data.SpcRequest;
import com.pelvatix.mips.eap.data.SpcResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FiveGExperienceTask extends BaseTask implements SpcNetworkRequest.Callback {
   /**
    * SIM states that start a plan check for simTarget in handleSimStateChange.
    */
   public static final List LOADED_STATES = Collections.singletonList("LOADED");
   public static final List UNAVAILABLE_STATES;
   public final Config.EntryPoint entryPoint;
   /**
    * Enabled status captured by updatePreferencesOnFcmTrigger before it writes the new preference.
    * It stays null for every other entry point, which makes processEnableStatusChange a no-op.
    */
   public Boolean globalEnabled;
   /**
    * Set only for a disable action. run treats the task as active while it is set, so the disable
    * cleanup still runs.
    */
   public boolean globallyDisabled;
   public final boolean isRefresh;
   public final boolean isRetry;
   public final boolean isSimRebroadcast;
   public final String newSimState;
   public final String opAction;
   public final Integer simTarget;

   static {
      // States meaning the SIM became unusable, which lead to a plan-record sync. The list is
      // wrapped unmodifiable so it cannot be changed through the public field.
      ArrayList states = new ArrayList();
      states.add("ABSENT");
      states.add("CARD_IO_ERROR");
      states.add("CARD_RESTRICTED");
      states.add("NETWORK_LOCKED");
      states.add("NOT_READY");
      UNAVAILABLE_STATES = Collections.unmodifiableList(states);
   }

   public FiveGExperienceTask(Context context, BaseBundle bundle) {
      super(context, bundle);
      this.globalEnabled = null;
      this.globallyDisabled = false;
      Integer target;
      // getInt would return 0 for a missing key, so containsKey keeps absence distinct as null.
      // run and handleSimStateChange skip their work when it is null.
      if (bundle.containsKey("simTarget")) {
         target = Integer.valueOf(bundle.getInt("simTarget"));
      } else {
         target = null;
      }

      this.simTarget = target;
      this.entryPoint = parseEntryPoint(bundle);
      this.newSimState = bundle.getString("newSimState", (String)null);
      this.opAction = bundle.getString("5gExpOpAction", (String)null);
      this.isRefresh = bundle.getBoolean("isRefresh", false);
      this.isRetry = bundle.getBoolean("isRetry", false);
      this.isSimRebroadcast = bundle.getBoolean("isSimRebroadcast", false);
   }

   public static PersistableBundle createBundle(Config.EntryPoint entryPoint) {
      return fillBundle(entryPoint, (String)null, (Integer)null, (String)null, false, false, false);
   }

   public static PersistableBundle createBundleForAction(Config.EntryPoint entryPoint, String opAction) {
      return fillBundle(entryPoint, opAction, (Integer)null, (String)null, false, false, false);
   }

   public static PersistableBundle createBundleForSim(Config.EntryPoint entryPoint, Integer simTarget, String newSimState, boolean isSimRebroadcast) {
      return fillBundle(entryPoint, (String)null, simTarget, newSimState, isSimRebroadcast, false, false);
   }

   public static PersistableBundle createBundleWithFlags(Config.EntryPoint entryPoint, Integer simTarget, boolean isRefresh, boolean isRetry) {
      return fillBundle(entryPoint, (String)null, simTarget, (String)null, false, isRefresh, isRetry);
   }

   /**
    * Writes only non-null values and true flags, so the constructor's defaults of null and false
    * reproduce omitted arguments. The bundle is created under the same name that getJobName
    * returns.
    */
   public static PersistableBundle fillBundle(Config.EntryPoint entryPoint, String opAction, Integer simTarget, String newSimState, boolean isSimRebroadcast, boolean isRefresh, boolean isRetry) {
      PersistableBundle bundle = Dispatcher2.newBundle("check5GExpPlan");
      if (entryPoint != null) {
         ((BaseBundle)bundle).putString("entryPoint", entryPoint.toString());
      }

      if (simTarget != null) {
         ((BaseBundle)bundle).putInt("simTarget", simTarget);
      }

      if (newSimState != null) {
         ((BaseBundle)bundle).putString("newSimState", newSimState);
      }

      if (opAction != null) {
         ((BaseBundle)bundle).putString("5gExpOpAction", opAction);
      }

      if (isRefresh) {
         ((BaseBundle)bundle).putBoolean("isRefresh", isRefresh);
      }

      if (isRetry) {
         ((BaseBundle)bundle).putBoolean("isRetry", isRetry);
      }

      if (isSimRebroadcast) {
         ((BaseBundle)bundle).putBoolean("isSimRebroadcast", isSimRebroadcast);
      }

      return bundle;
   }

   /**
    * An absent key, or a stored name that is no EntryPoint constant (valueOf throws), yields null,
    * and run then exits early.
    */
   public final Config.EntryPoint parseEntryPoint(BaseBundle bundle) {
      if (!bundle.containsKey("entryPoint")) {
         return null;
      } else {
         Config.EntryPoint entryPoint;
         try {
            entryPoint = Config.EntryPoint.valueOf(bundle.getString("entryPoint"));
         } catch (RuntimeException e) {
            return null;
         }

         return entryPoint;
      }
   }

   /**
    * Returns Ignore unless the state is non-null, not a rebroadcast and in one of the two lists,
    * and the device is capable and the feature enabled. Example: ABSENT, not rebroadcast, on a
    * capable and enabled device gives ProcessOnWorkerThread. READY, which is in neither list,
    * gives Ignore.
    */
   public static TaskPolicy.Decision resolveAction(Context context, String simState, boolean isSimRebroadcast) {
      if (simState != null && !isSimRebroadcast) {
         if (LOADED_STATES.contains(simState) || UNAVAILABLE_STATES.contains(simState)) {
            FiveGExperiencePlanManager manager = FiveGExperiencePlanManager.getInstance();
            if (manager.isDeviceCapableCheck(context, true)) {
               if (!FiveGExperiencePlanManager.getInstance().isEnabled(context, false)) {
                  return TaskPolicy.Decision.Ignore;
               } else {
                  return TaskPolicy.Decision.ProcessOnWorkerThread;
               }
            } else {
               return TaskPolicy.Decision.Ignore;
            }
         } else {
            return TaskPolicy.Decision.Ignore;
         }
      } else {
         return TaskPolicy.Decision.Ignore;
      }
   }

   /**
    * The plan update that follows the state clear may still use cached entitlements, since
    * skipCache is false.
    */
   public final void handleBootCompleted() {
      Log2.debug(this.getLogTag(), "5g-exp: checking plans on BOOT_COMPLETED");
      Config.clearState(this.context, (String)null);
      this.updateAllPlans(false);
   }

   /**
    * The update action passes true, so each subscription bypasses the entitlement cache and goes
    * to the network.
    */
   public final void handleFcmTrigger() {
      String action = this.opAction;
      if (action == null) {
         Log2.warn(this.getLogTag(), "handleFcmTrigger - null 5g-exp action. no-op.");
      } else {
         switch(action) {
         case "com.pelvatix.mips.SLS_FCM_DISABLE_5GEX":
            this.processEnableStatusChange(false);
            break;
         case "com.pelvatix.mips.SLS_FCM_ENABLE_5GEX":
            this.processEnableStatusChange(true);
            break;
         case "com.pelvatix.mips.SLS_FCM_UPDATE_5GEX":
            this.updateAllPlans(true);
            break;
         default:
            Log2.warn(this.getLogTag(), "handleFcmTrigger - unknown 5g-exp action '" + this.opAction + "'. no-op.");
         }
      }
   }

   /**
    * Re-runs resolveAction with this task's own flags, so rebroadcasts and unlisted states stop
    * here. The two lists share no state, so at most one of the branches below runs.
    */
   public final void handleSimStateChange() {
      String simState = this.newSimState;
      if (simState == null) {
         Log2.warn(this.getLogTag(), "handleSimChangeEvent - 5g-exp - null SIM state. aborting");
      } else {
         if (resolveAction(this.context, simState, this.isSimRebroadcast) == TaskPolicy.Decision.Ignore) {
            Log2.debug(this.getLogTag(), "handleSimChangeEvent - 5g-exp - non-actionable SIM state: " + this.newSimState);
         } else {
            if (LOADED_STATES.contains(this.newSimState)) {
               if (this.simTarget == null) {
                  Log2.warn(this.getLogTag(), "handleSimChangeEvent - 5g-exp - missing simTarget for sim state " + this.newSimState + ". ignoring");
               } else {
                  Log2.debug(this.getLogTag(), "handleSimChangeEvent - 5g-exp - checking plans based on SIM change ( subId:" + this.simTarget + ", state:" + this.newSimState + ")");
                  this.setPlanForSubscription(this.simTarget, false, false, false);
               }
            }

            if (UNAVAILABLE_STATES.contains(this.newSimState)) {
               Log2.debug(this.getLogTag(), "handleSimChangeEvent - 5g-exp - syncing plans to clear inactive SIMs based on SIM state '" + this.newSimState + "'");
               FiveGExperiencePlanManager.getInstance().syncPlanRecords(this.context, false, false);
            }
         }
      }
   }

   /**
    * Sends a single entitlements action for one service name, and this task is passed as the
    * callback. onSpcResult reads only the first action result and the first entitlement, which
    * matches this one-item request.
    */
   public final NetworkResult requestEntitlements(LoginRequest loginRequest, SubscriptionContext subscription) {
      String[] services = new String[]{"5g-service"};
      SpcActionRequest[] actionRequests = new SpcActionRequest[]{new SpcEntitlementsActionRequest(services)};
      SpcRequest request = new SpcRequest(actionRequests);
      return new SpcNetworkRequest(this.context, this, request, loginRequest, subscription, this).execute();
   }

   /**
    * Example: a disable action when the feature was enabled gives globalEnabled true and enable
    * false. Records are then synced and the state is marked CLEANUP_DONE. The same action while
    * already disabled only logs.
    */
   public final void processEnableStatusChange(boolean enable) {
      if (this.globalEnabled == null) {
         return;
      }

      if (this.globalEnabled.booleanValue() == enable) {
         String status;
         if (this.globalEnabled.booleanValue()) {
            status = "ENABLED";
         } else {
            status = "DISABLED";
         }

         Log2.debug(this.getLogTag(), "processEnableStatusChange - 5g-exp - already " + status + ". Skipping plan updates");
      } else if (enable) {
         this.updateAllPlans(false);
      } else {
         FiveGExperiencePlanManager.getInstance().syncPlanRecords(this.context, false, false);
         Config.setFiveGState(this.context, Config.SimState.CLEANUP_DONE);
      }
   }

   /**
    * force is false only for a cached entitlement outside a refresh run. Network results, or any
    * refresh task, force the plan update.
    */
   public final void applyEntitlement(int subscriptionId, SpcEntitlementResult entitlement, boolean fromCache) {
      boolean force = !fromCache || this.isRefresh;
      boolean eligible = FiveGExperiencePlanManager.getInstance().isSubscriberEligible(entitlement.getServerJson());
      FiveGExperiencePlanManager.getInstance().updateSubscriptionPlan(this.context, subscriptionId, eligible, force);
   }

   /**
    * Returns early when validation gives anything non-null. After that, at most one branch runs.
    * Missing permissions, an opt-out, a refresh with no unlimited plan, or a retry whose record is
    * missing or already shows a valid entitlement each clear stored times with different flags.
    * Otherwise a cached entitlement is applied, or a network request is sent when skipCache is set
    * or nothing is cached.
    */
   public final void setPlanForSubscription(int subscriptionId, boolean retry, boolean refresh, boolean skipCache) {
      Log2.info(this.getLogTag(), "set5GExperiencePlan - evaluating plans for " + subscriptionId);
      FiveGExperiencePlanManager manager = FiveGExperiencePlanManager.getInstance();
      PlanValidator validator = new PlanValidator(this.context, this, this.entryPoint, subscriptionId);
      validator.setAllowUnverified(FiveGExperiencePlanManager.allowUnverified);
      if (validator.validate() != null) {
         return;
      }

      LoginRequest loginRequest = validator.getRequest();
      SubscriptionContext subscription = validator.getSubscription();
      int subId = subscription.getSubscriptionId();
      FiveGExperiencePlanManager.PlanStateRecord stateRecord;
      if (!manager.hasPermissions(this.context, subId)) {
         Log2.warn(this.getLogTag(), "set5GExperiencePlan - missing permissions. abort (subId:" + subId + ")");
         manager.clearStateTimes(this.context, subId, true, true);
      } else if (manager.isOptedOut(this.context, subId)) {
         if (refresh || retry) {
            manager.clearStateTimes(this.context, subId, true, true);
         }

         Log2.info(this.getLogTag(), "set5GExperiencePlan - subId '" + subId + "' opted out. no-op");
      } else if (refresh && !manager.isUnlimitedPlanSet(this.context, subId)) {
         Log2.warn(this.getLogTag(), "set5GExperiencePlan - refresh alarm without unlimited plan.  ignoring. (subId:" + subId + ")");
         manager.clearStateTimes(this.context, subId, false, true);
      } else if (retry && ((stateRecord = manager.getStateRecord(this.context, subId, false)) == null || stateRecord.entitlementValid)) {
         Log2.warn(this.getLogTag(), "set5GExperiencePlan - retry alarm without previous failure record.  ignoring (subId:" + subId + ")");
         manager.clearStateTimes(this.context, subId, true, false);
      } else {
         SpcEntitlementResult entitlement;
         if (skipCache) {
            entitlement = null;
         } else {
            entitlement = EntitlementCache.getInstance().getEntitlement(this.context, subscription.getPlanKey(), "5g-service");
         }

         if (entitlement != null) {
            Log2.debug(this.getLogTag(), "set5GExperiencePlan - using cached entitlement data (subId:" + subId + ")");
            this.applyEntitlement(subscriptionId, entitlement, true);
         } else {
            this.requestEntitlements(loginRequest, subscription);
         }
      }
   }

   /**
    * Only subscriptions with an active plan that are eligible are evaluated. Each one is handled
    * separately, with retry and refresh off.
    */
   public final void updateAllPlans(boolean skipCache) {
      for (SubscriptionContext subscription : (List<SubscriptionContext>)SubscriptionContext.getSubscriptions(this.context, FiveGExperiencePlanManager.allowUnverified)) {
         if (subscription.isPlanActive() && subscription.isEligible()) {
            this.setPlanForSubscription(subscription.getSubscriptionId(), false, false, skipCache);
         }
      }
   }

   /**
    * Records the prior enabled status in globalEnabled, then writes the new preference. Only the
    * enable and disable actions change anything. The update action and unknown actions return
    * before any field or preference is touched.
    */
   public final void updatePreferencesOnFcmTrigger() {
      String action = this.opAction;
      if (action == null) {
         return;
      }

      boolean enable = true;
      if (action.equals("com.pelvatix.mips.SLS_FCM_DISABLE_5GEX")) {
         Log2.debug(this.getLogTag(), "updatePreferencesOnFcmTrigger - setting global disable for action: " + this.opAction);
         this.globalEnabled = FiveGExperiencePlanManager.getInstance().is5GExperienceEnabled(this.context);
         this.globallyDisabled = true;
         enable = false;
      } else if (action.equals("com.pelvatix.mips.SLS_FCM_ENABLE_5GEX")) {
         Log2.debug(this.getLogTag(), "updatePreferencesOnFcmTrigger - setting global enable for action: " + this.opAction);
         this.globalEnabled = FiveGExperiencePlanManager.getInstance().is5GExperienceEnabled(this.context);
      } else {
         return;
      }

      FiveGExperiencePlanManager.getInstance().setEnabledPreference(this.context, enable);
   }

   @Override
   public String getJobName() {
      return "check5GExpPlan";
   }

   @Override
   public String getLogTag() {
      return "";
   }

   @Override
   public void onSpcResult(SpcNetworkRequest request, SpcResult result) {
      int subscriptionId = request.subscriptionInfo.getSubscriptionId();
      // Authentication failures go to the sync error handler along with the refresh flag.
      // Otherwise only an entitlements action result is applied, and any other result type is
      // ignored.
      if (!result.isAuthSuccess()) {
         FiveGExperiencePlanManager.getInstance().handleSpcSyncError(this.context, subscriptionId, result.getAuthStatusCode(), this.isRefresh);
      } else {
         SpcActionResult actionResult = result.getActionResults()[0];
         if (actionResult instanceof SpcEntitlementsActionResult) {
            SpcEntitlementsActionResult entitlementsResult = (SpcEntitlementsActionResult)actionResult;
            this.applyEntitlement(subscriptionId, entitlementsResult.getEntitlements()[0], false);
         }

      }
   }

   @Override
   public void run() {
      Config.EntryPoint entryPoint = this.entryPoint;
      if (entryPoint == null) {
         Log2.warn(this.getLogTag(), "missing entry point.  exiting");
         return;
      }

      // Placed before the SDK and enabled checks, so the preference change is stored even when the
      // task exits below.
      if (entryPoint == Config.EntryPoint.BROADCAST_FCM_TRIGGER) {
         this.updatePreferencesOnFcmTrigger();
      }

      if (BuildVersions.getInstance().sdkInt() < 30) {
         Log2.debug(this.getLogTag(), "Android version does not support 5g Experience (pre-R). No-op.");
         return;
      }

      boolean active;
      // A disable action keeps the task active despite the preference it just wrote, so
      // handleFcmTrigger can still run the cleanup.
      if (!FiveGExperiencePlanManager.getInstance().is5GExperienceEnabled(this.context) && !this.globallyDisabled) {
         Log2.debug(this.getLogTag(), "5g Experience disabled.");
         active = false;
      } else {
         active = true;
      }

      if (active && !FiveGExperiencePlanManager.getInstance().isDeviceCapable(this.context)) {
         Log2.debug(this.getLogTag(), "Device not 5G Experience capable.");
         active = false;
      }

      // An inactive boot run still checks for configuration changes, after readying the time
      // client.
      if (!active) {
         if (this.entryPoint == Config.EntryPoint.BROADCAST_BOOT_COMPLETE) {
            if (!TrustedTimeClient.getInstance(this.context).isReady()) {
               TrustedTimeClient.getInstance(this.context).refreshSelection(this.context);
            }

            Log2.debug(this.getLogTag(), "5g-exp: processing BOOT_COMPLETED for cleanup/reset");
            FiveGExperiencePlanManager.getInstance().checkForConfigurationChanges(this.context);
         }

         Log2.debug(this.getLogTag(), "5g-exp: aborting operation b/c disabled or device not capable");
         return;
      }

      if (!TrustedTimeClient.getInstance(this.context).isReady()) {
         TrustedTimeClient.getInstance(this.context).refreshSelection(this.context);
      }

      // Skipped for a disable action, whose handling sets CLEANUP_DONE instead of marking the
      // feature initialized.
      if (!this.globallyDisabled) {
         Config.SimState state = Config.getFiveGState(this.context);
         Config.SimState initialized = Config.SimState.INITIALIZED;
         if (state != initialized) {
            Log2.info(this.getLogTag(), "marking 5g-experience as active/initialized");
            Config.setFiveGState(this.context, initialized);
         }
      }

      switch(this.entryPoint) {
      case ALARM_5G_REFRESH:
         // Requires simTarget. The alarm's retry and refresh flags go straight to
         // setPlanForSubscription, while other entry points pass false.
         if (this.simTarget == null) {
            Log2.warn(this.getLogTag(), "5g-exp: missing targetSubscription on alarm. ignoring");
         } else {
            Log2.debug(this.getLogTag(), String.format(Locale.ENGLISH, "5g-exp: processing refresh alarm (subId:%d, isRetry:%b, isRefresh:%b)", this.simTarget, Boolean.valueOf(this.isRetry), Boolean.valueOf(this.isRefresh)));
            this.setPlanForSubscription(this.simTarget, this.isRetry, this.isRefresh, false);
         }
         break;
      case ALARM_5G_INIT:
         // All plans are evaluated before the init task starts.
         Log2.debug(this.getLogTag(), "5g-exp: processing init alarm");
         this.updateAllPlans(false);
         (new InitTask(this.context)).execute();
         break;
      case BROADCAST_SIM_STATE_CHANGE:
         this.handleSimStateChange();
         break;
      case BROADCAST_BOOT_COMPLETE:
         this.handleBootCompleted();
         break;
      case BROADCAST_FCM_TRIGGER:
         this.handleFcmTrigger();
         break;
      case UPDATE_5GEXP_PLANS:
         this.updateAllPlans(false);
         break;
      default:
         Log2.warn(this.getLogTag(), "5g-exp: unexpected entry point: " + this.entryPoint);
         break;
      }
   }
}
