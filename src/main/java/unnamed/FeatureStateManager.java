/*
 * Keeps a local copy of the enabled or disabled state of named features, read from a content
 * provider, in the private preferences file lc_feature_state under keys of the form scope:feature.
 * refresh runs queryAllFeatures, which first checks through checkProvider that the provider
 * belongs to this app's own package, and then storeFeatures rewrites every Current entry.
 * getFeatureState reads the Current entry and triggers a refresh when it is missing.
 * onStateChanged compares each tracked feature's Current state with its Previous one, runs cleanup
 * for some features that became disabled, and then calls markCurrentAsProcessed so that Previous
 * matches Current. A feature that is missing, unreadable or failed to query is treated as Enabled.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

public class FeatureStateManager {

  private static final String TAG = "FeatureMgr";

  public static final Uri featureUri =
      Uri.parse("content://com.pelvatix.mips.services.forcedenable/feature");

  /**
   * Of these values, readRow produces only Enabled, DisabledByUser or Error; queryAllFeatures uses
   * ProviderNotFound and Error as failure reasons.
   */
  public enum RowState {
    Enabled,
    DisabledByUser,
    DisabledByApp,
    FeatureNotFound,
    ProviderNotFound,
    Error
  }

  /**
   * Current holds the most recently stored provider state, and Previous holds the copy saved when
   * onStateChanged last finished.
   */
  public enum Scope {
    Current,
    Previous
  }

  public static class FeatureRow {

    public final FeatureFlags.FeatureKey feature;

    public final int featureId;

    public final String groupName;

    public final int groupId;

    public final RowState state;

    public FeatureRow(
        FeatureFlags.FeatureKey feature,
        int featureId,
        String groupName,
        int groupId,
        RowState state) {

      this.feature = feature;
      this.featureId = featureId;
      this.groupName = groupName;
      this.groupId = groupId;
      this.state = state;
    }
  }

  public static FeatureStateManager instance = null;

  /**
   * storeFeatures writes these features as Enabled whatever the provider reported for them.
   */
  public static final FeatureFlags.FeatureKey[] requiredFeatures =
      new FeatureFlags.FeatureKey[] {
        FeatureFlags.FeatureKey.EapTokenCritical, FeatureFlags.FeatureKey.EapCore
      };

  /**
   * A null state counts as not enabled.
   */
  public static boolean isEnabled(FeatureFlags.FeatureState status) {
    return status == FeatureFlags.FeatureState.Enabled;
  }

  /**
   * FeatureNotFound, ProviderNotFound and Error all map to Enabled, so a query problem never
   * leaves a feature disabled.
   */
  public static FeatureFlags.FeatureState toFeatureState(RowState result) {
    switch (result) {
      case Enabled:
        return FeatureFlags.FeatureState.Enabled;
      case DisabledByUser:
        return FeatureFlags.FeatureState.DisabledByUser;
      case DisabledByApp:
        return FeatureFlags.FeatureState.DisabledByApp;
      case FeatureNotFound:
      case ProviderNotFound:
      case Error:
      default:
        return FeatureFlags.FeatureState.Enabled;
    }
  }

  public static synchronized FeatureStateManager getInstance(Context context) {

    if (instance == null) {
      // Keeps the application context, not the caller's context, inside the long-lived singleton.
      instance = new FeatureStateManager(context.getApplicationContext());
    }

    return instance;
  }

  public final SharedPreferences prefs;

  public final Pattern keyPattern;

  public FeatureStateManager(Context appContext) {

    prefs = appContext.getSharedPreferences("lc_feature_state", Context.MODE_PRIVATE);

    keyPattern = buildKeyPattern();
  }

  /**
   * Builds keys such as Previous:X from the string forms of the scope and the feature;
   * buildKeyPattern and parseFeature depend on this exact layout.
   */
  public final String stateKey(Scope scope, FeatureFlags.FeatureKey feature) {

    return String.format(Locale.ENGLISH, "%s:%s", scope, feature);
  }

  /**
   * Produces ^(Current|Previous):(F1|F2|...)$ from every enum value, so only keys for a known
   * scope and a known feature pass isValidKey. The names are inserted without regex escaping, and
   * the pattern is built once, in the constructor.
   */
  public final Pattern buildKeyPattern() {

    StringBuilder builder = new StringBuilder();

    builder.append("^(");

    {
      boolean first = true;

      for (Scope iter : Scope.values()) {

        if (!first) {
          builder.append("|");
        }

        builder.append(iter);

        first = false;
      }
    }

    builder.append(")");

    builder.append(":");

    builder.append("(");
    {
      boolean first = true;

      for (FeatureFlags.FeatureKey iter : FeatureFlags.FeatureKey.values()) {

        if (!first) {
          builder.append("|");
        }

        builder.append(iter);

        first = false;
      }
    }

    builder.append(")$");

    return Pattern.compile(builder.toString());
  }

  /**
   * A failed query turns into an empty list, and storeFeatures then writes Enabled for every
   * feature.
   */
  public synchronized void refresh(Context context) {

    List<FeatureRow> features;

    try {
      features = queryAllFeatures(context);
    } catch (FeatureQueryException eqe) {
      features = Collections.emptyList();
    }

    storeFeatures(features);
  }

  /**
   * Takes the text after the first colon; with no colon, indexOf gives -1 and the whole string is
   * used. An unknown name gives null.
   */
  public final FeatureFlags.FeatureKey parseFeature(String featureKey) {

    int scopeDelim = featureKey.indexOf(":");

    String featureStr = featureKey.substring(scopeDelim + 1);

    FeatureFlags.FeatureKey feature =
        parseEnum(featureStr, FeatureFlags.FeatureKey.class, null);

    return feature;
  }

  /**
   * Returns null only for a missing Previous key. A Current value that is missing even after the
   * refresh, or that cannot be parsed, falls back to Enabled.
   */
  public final FeatureFlags.FeatureState readState(
      Context context, Scope scope, FeatureFlags.FeatureKey feature) {

    boolean haveKey = prefs.contains(stateKey(scope, feature));

    if (!haveKey) {

      switch (scope) {
        case Previous:
          // no previous flag for this key - return null
          return null;

        default:
          // no current flag for this key - try an explicit refresh
          refresh(context);
          break;
      }
    }

    FeatureFlags.FeatureState result = readStoredState(scope, feature);

    if (result == null) {

      // we should default to 'enabled'
      Log2.warn(TAG, "getFeatureState - missing feature state value '" + feature + "'. treating as enabled");

      result = FeatureFlags.FeatureState.Enabled;
    }

    return result;
  }

  public synchronized FeatureFlags.FeatureState getFeatureState(
      Context context, FeatureFlags.FeatureKey feature) {

    FeatureFlags.FeatureState result = readState(context, Scope.Current, feature);

    if (result == null) {

      result = FeatureFlags.FeatureState.Enabled;
    }

    return result;
  }

  /**
   * Gives null for a missing key or for a stored string that does not name a FeatureState
   * constant.
   */
  public final FeatureFlags.FeatureState readStoredState(
      Scope scope, FeatureFlags.FeatureKey feature) {

    String key = stateKey(scope, feature);
    String state = prefs.getString(key, null);

    FeatureFlags.FeatureState result =
        parseEnum(state, FeatureFlags.FeatureState.class, null);

    return result;
  }

  /**
   * A plain prefix test, so Current:anything counts as Current scope even when the feature part is
   * unknown.
   */
  public final boolean hasScope(Scope scope, String key) {

    return key.startsWith(scope.toString() + ":");
  }

  public final boolean isValidKey(String key) {

    boolean result = keyPattern.matcher(key).matches();

    if (!result) {

      Log2.warn(TAG, "isValidKey - key '" + key + "' not valid. pattern: " + keyPattern);
    }

    return result;
  }

  /**
   * Removes invalid keys and old Previous keys, then copies each Current value under the matching
   * Previous key, all through one editor and one apply call. The values are read from prefs, not
   * from the editor, so what gets copied is the committed Current state. Current keys stay in
   * place.
   */
  public final void markCurrentAsProcessed() {

    SharedPreferences.Editor editor = prefs.edit();

    List<String> dropKeys = new ArrayList<>();
    List<String> promoteKeys = new ArrayList<>();

    {
      Map<String, ?> all = prefs.getAll();

      for (String key : all.keySet()) {

        // A key can land in both lists: an invalid key such as Current:Unknown is dropped here,
        // and parseFeature then returns null for it in the promote loop, which skips it with a
        // warning.
        if (!isValidKey(key) || hasScope(Scope.Previous, key)) {

          // drop any unrecognized keys or prior 'Previous' state
          dropKeys.add(key);
        }

        if (hasScope(Scope.Current, key)) {

          promoteKeys.add(key);
        }
      }
    }

    for (String key : dropKeys) {

      editor.remove(key);
    }

    for (String key : promoteKeys) {

      FeatureFlags.FeatureKey feature = parseFeature(key);

      if (feature == null) {
        Log2.warn(TAG, "markCurrentStateAsProcessed - error promoting key '" + key + "'");
        continue;
      }

      // we want to save the 'processed' current value using the 'Previous' key
      String previousKey = stateKey(Scope.Previous, feature);
      String featureState = prefs.getString(key, null);

      editor.putString(previousKey, featureState);
    }

    editor.apply();
  }

  /**
   * Matching is exact against the constant names; null, an empty string or an unknown name all
   * return defaultValue.
   */
  public final <T extends Enum<T>> T parseEnum(
      String enumStr, Class<T> enumCls, T defaultValue) {

    if (enumStr == null || enumStr.isEmpty()) {
      return defaultValue;
    }

    try {

      return Enum.valueOf(enumCls, enumStr);
    } catch (IllegalArgumentException iae) {

      // ignore exception and report default value
    }

    return defaultValue;
  }

  /**
   * Each block compares two enum values by reference, so when no Previous key exists yet, null
   * against the Current value counts as a change. If a cleanup call throws, markCurrentAsProcessed
   * is not reached, Previous keeps its old values, and the next call sees the same changes again.
   */
  public synchronized void onStateChanged(Context context, boolean needsRefresh) {

    if (needsRefresh) {

      refresh(context);
    }

    {
      FeatureFlags.FeatureState currentEapIdentity =
          readState(context, Scope.Current, FeatureFlags.FeatureKey.EapIdentity);
      FeatureFlags.FeatureState previousEapIdentity =
          readState(context, Scope.Previous, FeatureFlags.FeatureKey.EapIdentity);
      // Clears the stored EAP identity only when the feature has just moved to a state other than
      // Enabled; a move to Enabled is only logged.
      if (currentEapIdentity != previousEapIdentity) {

        Log2.info(TAG, "processChangeNotification - detected EAP Identity state change from "
            + previousEapIdentity + " to " + currentEapIdentity);

        if (!isEnabled(currentEapIdentity)) {

          Log2.debug(TAG, "processChangeNotification - performing EapIdentity cleanup based on status: " + currentEapIdentity);

          ValidationManager.getInstance().clearEapIdentity(context);
        }
      }
    }

    {
      FeatureFlags.FeatureState currentEapToken =
          readState(context, Scope.Current, FeatureFlags.FeatureKey.EapToken);
      FeatureFlags.FeatureState previousEapToken =
          readState(context, Scope.Previous, FeatureFlags.FeatureKey.EapToken);
      if (currentEapToken != previousEapToken) {

        Log2.info(TAG, "processChangeNotification - detected Token state change from "
            + previousEapToken + " to " + currentEapToken + " (no-op)");
      }
    }

    {
      FeatureFlags.FeatureState currentEds =
          readState(context, Scope.Current, FeatureFlags.FeatureKey.EdgeDiscovery);
      FeatureFlags.FeatureState previousEds =
          readState(context, Scope.Previous, FeatureFlags.FeatureKey.EdgeDiscovery);
      if (currentEds != previousEds) {

        Log2.info(TAG, "processChangeNotification - detected EDS state change from " + previousEds + " to " + currentEds);

        // A change to any state other than Enabled clears the MEC_EDS cache.
        if (!isEnabled(currentEds)) {

          // EDS disabled
          CacheCleaner.clear(context, "MEC_EDS");
        }
      }
    }

    {
      FeatureFlags.FeatureState current5GExp =
          readState(context, Scope.Current, FeatureFlags.FeatureKey.FiveGExperience);
      FeatureFlags.FeatureState previous5GExp =
          readState(context, Scope.Previous, FeatureFlags.FeatureKey.FiveGExperience);
      if (current5GExp != previous5GExp) {

        Log2.info(TAG, "processChangeNotification - detected 5g-Exp state change from " + previous5GExp + " to " + current5GExp);

        boolean actual5GExp = FiveGExperiencePlanManager.getInstance().is5GExperienceEnabled(context);

        // For example, a change from DisabledByUser to Enabled while the plan manager reports 5G
        // Experience inactive does nothing. Every other change, including any change to a disabled
        // state, refreshes the plans.
        if (isEnabled(current5GExp) && !actual5GExp) {
          Log2.debug(TAG, "processChangeNotification - 5g-exp not active after feature state enable - no-op");
        } else {
          FiveGExperiencePlanManager.getInstance().refreshPlans(context);
        }
      }
    }

    {
      FeatureFlags.FeatureState currentMhs =
          readState(context, Scope.Current, FeatureFlags.FeatureKey.MhsEntitlement);
      FeatureFlags.FeatureState previousMhs =
          readState(context, Scope.Previous, FeatureFlags.FeatureKey.MhsEntitlement);
      if (currentMhs != previousMhs) {

        Log2.info(TAG, "processChangeNotification - detected MHS state change from " + previousMhs + " to " + currentMhs);

        // The MHS manager is told only when the feature has become non-enabled.
        if (!isEnabled(currentMhs)) {

          MhsManager.onFeatureDisabled(context);
        }
      }
    }

    {
      FeatureFlags.FeatureState currentNs =
          readState(context, Scope.Current, FeatureFlags.FeatureKey.NumberShare);
      FeatureFlags.FeatureState previousNs =
          readState(context, Scope.Previous, FeatureFlags.FeatureKey.NumberShare);
      if (currentNs != previousNs) {

        Log2.info(TAG, "processChangeNotification - detected NS state change from " + previousNs + " to " + currentNs + " (no-op)");
      }
    }

    // Runs last so that the next call compares against the states handled here.
    markCurrentAsProcessed();
  }

  /**
   * getColumnIndexOrThrow throws a RuntimeException when a column is missing, and queryAllFeatures
   * wraps that as an Error failure. For example, disable 2 gives Error, which storeFeatures then
   * stores as Enabled.
   */
  public final FeatureRow readRow(Cursor cursor) {

    int disable = cursor.getInt(cursor.getColumnIndexOrThrow("disable"));
    int groupId = cursor.getInt(cursor.getColumnIndexOrThrow("groupId"));
    String featureName = cursor.getString(cursor.getColumnIndexOrThrow("featureName"));
    int featureId = cursor.getInt(cursor.getColumnIndexOrThrow("featureId"));
    String groupName = cursor.getString(cursor.getColumnIndexOrThrow("groupName"));

    // any disable value other than 0 or 1 is reported as an error
    RowState result;
    if (disable == 0) {
      result = RowState.Enabled;
    } else if (disable == 1) {
      result = RowState.DisabledByUser;
    } else {
      result = RowState.Error;
    }

    FeatureFlags.FeatureKey feature = FeatureFlags.FeatureKey.fromName(featureName);

    // Rows whose name fromName cannot map give null, and the caller skips them.
    if (feature == null) {

      return null;
    }

    Log2.verbose(TAG, String.format(
        Locale.ENGLISH,
        "processRow result - %s(%s) = result:%s(%d) "
            + "(featureId:%d, groupId:%d, groupName:%s)",
        feature,
        featureName,
        result,
        disable,
        featureId,
        groupId,
        groupName));

    return new FeatureRow(feature, featureId, groupName, groupId, result);
  }

  /**
   * Carries the reason for a failed query; refresh discards both the exception and its reason.
   */
  public static class FeatureQueryException extends Exception {

    public final RowState reason;

    public FeatureQueryException(String msg, RowState result) {
      this(msg, result, null);
    }

    public FeatureQueryException(String msg, RowState result, Throwable cause) {
      super(msg, cause);

      reason = result;
    }
  }

  /**
   * Throws ProviderNotFound when checkProvider rejects the authority. It throws Error for a null
   * cursor or for any RuntimeException while querying or reading rows, with that exception kept as
   * the cause. The checked exceptions thrown inside the try pass through the RuntimeException
   * catch unchanged.
   */
  public final List<FeatureRow> queryAllFeatures(Context context)
      throws FeatureQueryException {

    Uri uri = featureUri;

    // Long.MIN_VALUE is the marker for "identity not cleared", so the finally block restores the
    // identity only when it was actually cleared.
    long lastIdentity = Long.MIN_VALUE;

    // when called from another process, clear the calling identity so the query runs under our own
    if (android.os.Process.myPid() != Binder.getCallingPid()) {

      lastIdentity = Binder.clearCallingIdentity();
    }

    try {

      String mismatcher = checkProvider(context, uri);

      if (mismatcher != null) {
        throw new FeatureQueryException(mismatcher, RowState.ProviderNotFound);
      }

      Log2.debug(TAG, "queryAllFeaturesEnableSettings - performing features query");

      Cursor cursor =
          context.getContentResolver().query(uri, null, null, null, null);

      if (cursor == null) {

        Log2.warn(TAG, "queryAllFeaturesEnableSettings - content provider returned null cursor");

        throw new FeatureQueryException("null cursor", RowState.Error);
      }

      try {

        List<FeatureRow> results = new ArrayList<>(cursor.getCount());

        if (!cursor.moveToFirst()) {

          Log2.warn(TAG, "queryAllFeaturesEnableSettings - query returned no rows");
        } else {

          // Walks every row from the first one until the cursor passes the end; rows that readRow
          // rejects are left out.
          while (!cursor.isAfterLast()) {

            FeatureRow row = readRow(cursor);

            if (row != null) {
              results.add(row);
            }

            cursor.moveToNext();
          }
        }

        return results;
      } finally {

        if (cursor != null) {

          cursor.close();
        }
      }
    } catch (RuntimeException exc) {

      Log2.error(TAG, "queryAllFeaturesEnableSettings - exception performing query", exc);

      throw new FeatureQueryException(
          "exception performing query", RowState.Error, exc);
    } finally {

      if (lastIdentity != Long.MIN_VALUE) {

        Binder.restoreCallingIdentity(lastIdentity);
      }
    }
  }

  /**
   * Keeps only valid Previous keys, deleting every Current key and every unrecognized key, and
   * then writes a Current entry for every feature. For example, if the provider returns only a
   * DisabledByUser row for one non-required feature, that feature is stored as DisabledByUser and
   * all the others as Enabled. When a feature appears in several rows, the last row wins.
   */
  public final void storeFeatures(List<FeatureRow> rows) {

    SharedPreferences.Editor editor = prefs.edit();

    {
      // remove invalid keys and all previous current-scope settings
      List<String> deleteKeys = new ArrayList<>();
      Map<String, ?> rawKeys = prefs.getAll();

      for (String rawKey : rawKeys.keySet()) {

        if (isValidKey(rawKey) && !hasScope(Scope.Current, rawKey)) {

          continue;
        }

        deleteKeys.add(rawKey);
      }

      for (String key : deleteKeys) {
        editor.remove(key);
      }
    }

    List<FeatureFlags.FeatureKey> featuresMissing =
        new ArrayList<>(Arrays.asList(FeatureFlags.FeatureKey.values()));

    for (FeatureRow row : rows) {

      FeatureFlags.FeatureState featureState = toFeatureState(row.state);

      String key = stateKey(Scope.Current, row.feature);

      editor.putString(key, featureState.toString());

      featuresMissing.remove(row.feature);
    }

    // required features are always stored as enabled
    for (FeatureFlags.FeatureKey feature : requiredFeatures) {

      String key = stateKey(Scope.Current, feature);

      editor.putString(key, FeatureFlags.FeatureState.Enabled.toString());

      featuresMissing.remove(feature);
    }

    for (FeatureFlags.FeatureKey feature : featuresMissing) {

      // consider no response the same as enabled
      String key = stateKey(Scope.Current, feature);

      editor.putString(key, FeatureFlags.FeatureState.Enabled.toString());
    }

    editor.apply();
  }

  /**
   * Returns null when the authority resolves to a provider in this app's own package; otherwise it
   * returns a message saying the authority is unresolved or belongs to another package.
   */
  public final String checkProvider(Context context, Uri uri) {

    String mismatch;
    String providerAuth = uri.getAuthority();

    PackageManager pm = context.getPackageManager();

    ProviderInfo providerInfo =
        PackageManagerCompat.resolveContentProvider(pm, providerAuth, 0L);

    if (providerInfo == null) {

      Log2.warn(TAG, "queryNamedFeatureEnableSetting - unable to resolve provider authority: " + providerAuth);

      mismatch = "unable to resolve authority: " + providerAuth;
    } else if (!Objects.equals(context.getPackageName(), providerInfo.packageName)) {

      Log2.warn(TAG, "queryNamedFeatureEnableSetting - content provider resolved to external app (pkg:" + providerInfo.packageName + ")");

      mismatch = "external authority (package:" + providerInfo.packageName + ")";
    } else {

      // successfully resolved
      mismatch = null;
    }

    return mismatch;
  }

}
