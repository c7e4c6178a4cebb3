/*
 * Stores one failure mode per operation name and subscription id as JSON strings in a private
 * shared-preferences file, and reads them back. recordFailure saves two timestamps with each
 * entry: a Clock2 reading and a time the caller supplies. getFailure later checks both against
 * fresh values and the one-hour TTL, deleting an entry on read when it is unreadable or stale.
 * Every public method that touches the file is synchronized on the class, so calls within one
 * process run one at a time.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persists failure records (fail-open / fail-closed) in shared preferences.
 */
public abstract class FailureCache {

  /**
   * Every key lives in this one file, so clearAll erases anything else stored under this name too.
   */
  private static final String CACHE_FILE = "lc_svc_cache";

  /**
   * getFailure returns None for missing, unreadable or stale entries; recordFailure stores
   * whatever mode it is given, None included.
   */
  public enum FailureMode {
    None,
    FailOpen,
    FailClosed
  }

  // Active failure entries stored as serialized JSON keyed by operation+subscription
  public static class CacheEntry {
    public final int subscriptionId;
    public final String operationName;
    public final FailureMode resultType;
    public final long elapsedTimestamp; // Clock time when the failure was recorded
    public final long currentTimestamp; // Caller-supplied time when the failure was recorded

    public CacheEntry(
        String operationName,
        int subscriptionId,
        FailureMode resultType,
        long elapsedTimestamp,
        long currentTimestamp) {
      this.subscriptionId = subscriptionId;
      this.operationName = operationName;
      this.resultType = resultType;
      this.elapsedTimestamp = elapsedTimestamp;
      this.currentTimestamp = currentTimestamp;
    }

    public String toJson() {
      JSONObject obj = new JSONObject();
      try {
        obj.put("operationName", operationName);
        obj.put("subscriptionId", subscriptionId);
        // Stored by constant name and read back with valueOf, so renaming a constant makes older
        // entries unparseable; getFailure then deletes them.
        obj.put("resultType", resultType.toString());
        obj.put("elapsedTimestamp", elapsedTimestamp);
        obj.put("currentTimestamp", currentTimestamp);
        return obj.toString();
      } catch (JSONException e) {
        return null;
      }
    }

    /**
     * Returns null for null or empty input, malformed JSON, a missing field or an unknown mode
     * name; callers treat null as a corrupt entry.
     */
    public static CacheEntry fromJson(String jsonString) {
      if (jsonString == null || jsonString.isEmpty()) {
        return null;
      }
      try {
        JSONObject obj = new JSONObject(jsonString);
        return new CacheEntry(
            obj.getString("operationName"),
            obj.getInt("subscriptionId"),
            FailureMode.valueOf(obj.getString("resultType")),
            obj.getLong("elapsedTimestamp"),
            obj.getLong("currentTimestamp"));
      } catch (JSONException | IllegalArgumentException e) {
        return null;
      }
    }
  }

  /**
   * Example: operation "query" with subscription 3 gives "FailureCache-query-3"; Locale.ENGLISH
   * keeps the digits ASCII whatever the default locale is.
   */
  public static String buildKey(String operationName, int subscriptionId) {
    return String.format(
        Locale.ENGLISH, "FailureCache-%s-%d", operationName, subscriptionId);
  }
  public static SharedPreferences getPrefs(Context context) {
    return context.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
  }

  /** Record the failure info in cache. */
  public static synchronized void recordFailure(
      Context context,
      String operationName,
      int subscriptionId,
      FailureMode failureMode,
      long currentTimeMillis) {
    String key = buildKey(operationName, subscriptionId);
    CacheEntry record =
        new CacheEntry(
            operationName,
            subscriptionId,
            failureMode,
            Clock2.getClock().now(),
            currentTimeMillis);
    // apply() updates the in-memory preferences at once and writes to disk in the background, so a
    // following getFailure sees the entry.
    getPrefs(context).edit().putString(key, record.toJson()).apply();
  }

  /** Returns the cached failure mode, or None if the entry is missing, unreadable or stale. */
  public static synchronized FailureMode getFailure(
      Context context, String operationName, int subscriptionId, long nowMillis) {
    String key = buildKey(operationName, subscriptionId);
    String entryJson = getPrefs(context).getString(key, null);
    if (entryJson == null) {
      return FailureMode.None;
    }
    CacheEntry entry = CacheEntry.fromJson(entryJson);
    if (entry == null) {
      getPrefs(context).edit().remove(key).apply();
      return FailureMode.None;
    }

    long ttl = getTtlMillis(context);
    // Age uses the caller's clock. Example: recorded at 1,000,000 and asked at 4,000,000 gives
    // 3,000,000 ms, under the 3,600,000 ms TTL, so the entry is still returned.
    long age = nowMillis - entry.currentTimestamp;

    // A stored Clock2 reading above the current one means that clock started over. Age equal to
    // ttl still counts as valid, because the test is strictly greater.
    if (age < 0 || // time adjusted backward
        entry.elapsedTimestamp > Clock2.getClock().now() || // reboot
        age > ttl) { // expired
      getPrefs(context).edit().remove(key).apply();
      return FailureMode.None;
    }
    return entry.resultType;
  }

  /** Remove all cached failure entries. */
  public static synchronized void clearAll(Context context) {
    getPrefs(context).edit().clear().apply();
  }

  /** Remove all cached failures entries for a specified operation. */
  public static synchronized void removeByOperation(Context context, String operationName) {
    List<String> keysToRemove = new ArrayList<>();
    SharedPreferences prefs = getPrefs(context);

    // Values that are not strings, or that fail to parse, are removed along with the matching
    // operation's entries.
    for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
      if (!(entry.getValue() instanceof String)) {
        keysToRemove.add(entry.getKey());
        continue;
      }
      CacheEntry cacheEntry = CacheEntry.fromJson((String) entry.getValue());
      if (cacheEntry == null || Objects.equals(cacheEntry.operationName, operationName)) {
        keysToRemove.add(entry.getKey());
      }
    }

    // Skips opening an editor when nothing matched.
    if (keysToRemove.isEmpty()) {
      return;
    }

    SharedPreferences.Editor editor = prefs.edit();
    for (String key : keysToRemove) {
      editor.remove(key);
    }
    editor.apply();
  }

    // One hour.
    public static long getTtlMillis(Context context) {
      return 60 * 60 * 1000;
    }
}
