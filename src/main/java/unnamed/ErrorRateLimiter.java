/*
 * Counts errors per subscription id in shared preferences and decides when an operation must be
 * blocked. recordError reads the stored record, raises its count, stamps it with the clock reading
 * and writes it back. isErrorLimited returns true once four or more errors are stored and records
 * each blocked check in the same record. Each record is one semicolon-joined string under a key
 * built by prefKey, always with the spcauth operation, and it is deleted by clearErrors,
 * clearRecord or clearFailureLogs. The public entry points that read or change records are
 * synchronized on the instance from getInstance.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltavo.verizon.loginclient.util.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class ErrorRateLimiter {

  private static final String KEY_SPCAUTH = "spcauth";
  private static final int MAX_ERRORS_LIMIT = 4;
  /**
   * The optional second dash covers negative ids: prefKey("spcauth", -1) gives
   * failure-log--1-spcauth, and that still matches.
   */
  public final Pattern failureLogPattern = Pattern.compile("^failure-log--?\\d+-.*$");

  /**
   * Mutable in-memory form of one stored record; -1 in a time field means that event has not
   * happened yet.
   */
  public static class ErrorRecord {

    public int errorCount = 0;

    public long lastErrorTime = -1;

    public int failedCheckCount = 0;

    public long lastCheckTime = -1;

    public ErrorRecord() {}

    /**
     * A null string, a count of parts other than four, or a part that does not parse all end in
     * IllegalArgumentException, which readRecord turns into "no record".
     */
    public ErrorRecord(String serializedStr) {

      if (serializedStr == null) {
        throw new IllegalArgumentException("preference value string is null");
      }
      // i.e. "0;-1;1;-1"
      final String[] parts = serializedStr.split(";");

      if (parts.length != 4) {
        throw new IllegalArgumentException("invalid preference string format");
      }

      try {

        errorCount = Integer.parseInt(parts[0]);
        lastErrorTime = Long.parseLong(parts[1]);
        failedCheckCount = Integer.parseInt(parts[2]);
        lastCheckTime = Long.parseLong(parts[3]);
      } catch (RuntimeException rte) {
        throw new IllegalArgumentException(
            "error constructing record from shared preference value: " + rte.getMessage());
      }
    }

    public String toPrefString() {
      // Locale.ENGLISH keeps the digits ASCII, so the constructor can parse the string back with
      // parseInt and parseLong.
      return String.format(
          Locale.ENGLISH,
          "%d;%d;%d;%d",
          errorCount,
          lastErrorTime,
          failedCheckCount,
          lastCheckTime);
    }
  }

  public static ErrorRateLimiter instance = null;

  /**
   * Creates the shared instance lazily; the synchronized method stops two threads from each
   * building one.
   */
  public static synchronized ErrorRateLimiter getInstance() {

    if (instance == null) {
      instance = new ErrorRateLimiter();
    }

    return instance;
  }

  public final String prefKey(String op, int subId) {
    return String.format(Locale.ENGLISH, "failure-log-%d-%s", subId, op);
  }

  /**
   * Nothing in this method expires a record over time: once errorCount reaches 4, every call
   * returns true until the record is cleared. For example, after four recordError calls the fifth
   * check returns true and raises failedCheckCount to 1.
   */
  public synchronized boolean isErrorLimited(Context context, int subId) {

    ErrorRecord record = readRecord(context, subId);
    if (record == null) {
      return false;
    }

    long now = Clock2.getClock().now();
    // A last error time later than now cannot be real, so the record is deleted and the caller is
    // not blocked.
    if (now < record.lastErrorTime) {
      // the record is newer than the current time
      // clear it and bail (it is invalid)
      writeRecord(context, subId, null);
      return false;
    }

    if (record.errorCount < MAX_ERRORS_LIMIT) {
      return false;
    }

    record.lastCheckTime = Clock2.getClock().now();
    record.failedCheckCount++;

    // The record is written back so the updated check count and time persist across restarts.
    writeRecord(context, subId, record);

    Log2.warn(
        "",
        String.format(
            Locale.ENGLISH,
            "isErrorLimited - operation '%s' for subId:%d is error limited. (errCount:%d,"
                + " lastErr:%d (%s), failedCheckCount:%d, now:%d)",
            KEY_SPCAUTH,
            subId,
            record.errorCount,
            record.lastErrorTime,
            LogHelper.formatDuration(now - record.lastErrorTime),
            record.failedCheckCount,
            now));

    return true;
  }

  /**
   * Removes every key that matches failureLogPattern, whatever its operation or id, not only the
   * spcauth key of one id.
   */
  public synchronized void clearFailureLogs(Context context) {

    final SharedPreferences prefs = DeviceInfo.getPreferences(context);

    final Map<String, ?> allPrefs = prefs.getAll();

    final List<String> prefLogKeys = new ArrayList<>(3);

    for (String key : allPrefs.keySet()) {
      if (failureLogPattern.matcher(key).matches()) {
        prefLogKeys.add(key);
      }
    }

    // Returns early so that no editor is opened when there is nothing to remove.
    if (prefLogKeys.size() == 0) {
      return;
    }

    final SharedPreferences.Editor editor = DeviceInfo.editPreferences(context);

    for (String key : prefLogKeys) {
      editor.remove(key);
    }

    DeviceInfo.applyEdits(editor);
  }

  public synchronized void clearErrors(Context context, int subId) {
    writeRecord(context, subId, null);
  }

  /**
   * Returns null both when the key is absent and when the stored string cannot be parsed; the bad
   * string is left in place until the next write.
   */
  public final ErrorRecord readRecord(Context context, int subId) {

    String key = prefKey(KEY_SPCAUTH, subId);
    String raw = DeviceInfo.getPreferences(context).getString(key, null);

    if (raw == null) {
      return null;
    }

    try {

      ErrorRecord record = new ErrorRecord(raw);

      return record;
    } catch (IllegalArgumentException iae) {

      // something went wrong deserializing the record
    }

    return null;
  }

  public synchronized void recordError(Context context, int subId) {

    ErrorRecord record = readRecord(context, subId);

    long now = Clock2.getClock().now();

    // A missing or unreadable record, or one stamped in the future, starts again from a fresh
    // count, so the first error after that stores errorCount 1.
    if (record == null || record.lastErrorTime > now) {
      // new error record
      record = new ErrorRecord();
    }

    ++record.errorCount;
    record.lastErrorTime = now;

    writeRecord(context, subId, record);
  }

  public synchronized void clearRecord(Context context, int subId) {
    writeRecord(context, subId, null);
  }

  /**
   * A null record means delete; if the key is already absent, the method returns without opening
   * an editor.
   */
  public final void writeRecord(Context context, int subId, ErrorRecord record) {

    String key = prefKey(KEY_SPCAUTH, subId);

    SharedPreferences prefs = DeviceInfo.getPreferences(context);

    if (record == null && !prefs.contains(key)) {
      // no record to clear
      return;
    }

    SharedPreferences.Editor editor = DeviceInfo.editPreferences(context);

    if (record == null) {
      editor.remove(key);
    } else {
      String data = record.toPrefString();
      editor.putString(key, data);
    }

    DeviceInfo.applyEdits(editor);
  }
}
