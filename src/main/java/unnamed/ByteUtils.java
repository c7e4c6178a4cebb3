/*
 * Stateless static helpers: array lookups, hex and gzip conversion, certificate fingerprints,
 * Bundle to PersistableBundle copying, component enabled checks, lenient number parsing and
 * elapsed-time sleeping. parseSelectParams turns selections like "a = ? AND b = ?" into a
 * name-to-value map, driven by the ParseState enum. The OrDefault parsers delegate to the OrNull
 * parsers, sleepElapsed delegates to sleepUntil, and isComponentEnabled uses withFlags for its
 * package query.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.DeadSystemException;
import android.os.PersistableBundle;
import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class ByteUtils {

  /**
   * Each state is named for the token just consumed. After ReadLVal an '=' must follow, after
   * ReadOperator a '?', and after ReadRVal either AND or the end of input.
   */
  public enum ParseState {
    StartOfCondition,
    ReadLVal,
    ReadOperator,
    ReadRVal
  }

  public static boolean containsInt(int[] arr, int target) {
    if (arr == null) return false;
    for (int i : arr) {
      if (target == i) return true;
    }
    return false;
  }

  /**
   * A null target matches a null element; otherwise equals decides.
   */
  public static boolean containsString(String[] arr, String target) {
    if (arr == null) return false;
    for (String s : arr) {
      if (target == null) {
        if (s == null) return true;
      } else if (target.equals(s)) return true;
    }
    return false;
  }

  /**
   * Each byte becomes two lowercase hex digits, so {0x0A, (byte)0xFF} gives "0aff". A null array
   * gives null and an empty one gives "".
   */
  public static String bytesToHex(byte[] bytes) {
    if (bytes == null) return null;

    if (bytes.length == 0) return "";

    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      sb.append(String.format("%02x", b));
    }

    return sb.toString();
  }

  public static Charset asciiCharset() {
    return StandardCharsets.US_ASCII;
  }

  /**
   * Parses the signature bytes as an X.509 certificate and hashes its encoded form with SHA-1. It
   * returns uppercase hex pairs joined by colons, so digest bytes 0xAB, 0x01 give "AB:01". Any
   * parse or digest failure returns null.
   */
  public static String getCertificateSha1(Signature signature) {
    if (signature == null) return null;

    try {
      try (final ByteArrayInputStream stream = new ByteArrayInputStream(signature.toByteArray())) {
        final byte[] encoded = ((X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(stream)).getEncoded();
        final byte[] digest = MessageDigest.getInstance("SHA1").digest(encoded);
        final StringBuilder sb = new StringBuilder();
        for (final byte b : digest) {
          if (sb.length() > 0) sb.append(":");
          sb.append(String.format(Locale.ENGLISH, "%02X", b));
        }
        return sb.toString();
      }
    }
    catch (final IOException | CertificateException | NoSuchAlgorithmException e) {
    }
    return null;
  }

  /**
   * Widens a package query so that disabled components are still listed, letting
   * isComponentEnabled read their declared state.
   */
  public static int withFlags(int flags) {
    return flags | PackageManager.MATCH_DISABLED_COMPONENTS | PackageManager.MATCH_DISABLED_UNTIL_USED_COMPONENTS;
  }

  /**
   * Copies only the value types PersistableBundle accepts. Null values are skipped. Any other type
   * throws when throwOnNonPersistable is true and is silently left out when it is false.
   */
  public static PersistableBundle toPersistableBundle(Bundle bundle, boolean throwOnNonPersistable) {

    if (bundle == null) {
      return null;
    }

    PersistableBundle result = new PersistableBundle();

    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      if (value == null) {
        continue;
      }
      else if (value instanceof String) {
        result.putString(key, bundle.getString(key));
      }
      else if (value instanceof String[]) {
        result.putStringArray(key, bundle.getStringArray(key));
      }
      else if (value instanceof Integer) {
        result.putInt(key, bundle.getInt(key));
      }
      else if (value instanceof int[]) {
        result.putIntArray(key, bundle.getIntArray(key));
      }
      else if (value instanceof Long) {
        result.putLong(key, bundle.getLong(key));
      }
      else if (value instanceof long[]) {
        result.putLongArray(key, bundle.getLongArray(key));
      }
      else if (value instanceof Double) {
        result.putDouble(key, bundle.getDouble(key));
      }
      else if (value instanceof double[]) {
        result.putDoubleArray(key, bundle.getDoubleArray(key));
      }
      else if (value instanceof Boolean) {
        result.putBoolean(key, bundle.getBoolean(key));
      }
      else if (value instanceof boolean[]) {
        result.putBooleanArray(key, bundle.getBooleanArray(key));
      }
      else {
        if (throwOnNonPersistable) {
          throw new IllegalArgumentException("non-persistable entry in extras: '" + key + " : " + value.getClass().getName());
        }
      }
    }

    return result;
  }

  public static Charset utf8Charset() {
    return StandardCharsets.UTF_8;
  }

  /**
   * Null or empty input returns null rather than an empty string. Text is decoded only after the
   * whole stream has been decompressed into baos.
   */
  public static String gunzipToString(byte[] data, Charset charset) throws CompressionException {
    if (data == null || data.length == 0) return null;

    if (charset == null) throw new IllegalArgumentException("charset cannot be null");

    GZIPInputStream gzis = null;
    ByteArrayOutputStream baos = null;
    ByteArrayInputStream bais = null;
    try {
      bais = new ByteArrayInputStream(data);
      baos = new ByteArrayOutputStream();
      gzis = new GZIPInputStream(bais);

      final byte[] buffer = new byte[256];
      int len;
      while ((len = gzis.read(buffer)) != -1) {
        baos.write(buffer, 0, len);
      }

      return baos.toString(charset.name());
    }
    catch (IOException e) {
      throw new CompressionException("error ungzipping content to string", e);
    }
    finally {
      if (gzis != null) try {
        gzis.close();
      } catch (IOException e) {}
      if (baos != null) try {
        baos.close();
      } catch (IOException e) {}
    }
  }

  /**
   * Needs an even-length string of hex pairs, with either letter case. "0aFF" gives {0x0A,
   * (byte)0xFF}, and an empty string gives an empty array. Null, odd length or a non-hex pair
   * throw IllegalArgumentException.
   */
  public static byte[] hexToBytes(String hex) {
    if (hex == null) throw new IllegalArgumentException("cannot be null");
    if (hex.length() % 2 != 0) throw new IllegalArgumentException("invalid length");

    byte[] result = new byte[hex.length()/2];
    try {
      for (int i = 0; i < result.length; i++) {
        // Parsing to an int before the cast lets pairs above 7f wrap to negative bytes, so "ff"
        // becomes -1.
        result[i] = (byte) Integer.valueOf(hex.substring(i*2, (i*2)+2), 16).intValue();
      }
    }
    catch (NumberFormatException e) {
      throw new IllegalArgumentException("unexpected contents", e);
    }
    return result;
  }

  /**
   * Always returns a new list of boxed ints; a null array gives an empty list, not null.
   */
  public static List intArrayToList(int[] arr) {
    List result = new ArrayList();
    if (arr == null) return result;

    for (int i : arr) {
      result.add(i);
    }
    return result;
  }

  /**
   * An explicit ENABLED setting returns true and any disabled setting returns false. The default
   * state, or an unknown value, falls back to the manifest's declared flag. componentType must be
   * one of the four GET_ flags handled below; any other value throws IllegalArgumentException.
   */
  public static boolean isComponentEnabled(Context context, PackageManager pm, int componentType, String componentClass) {
    ComponentName componentName = new ComponentName(context, componentClass);
    int res = pm.getComponentEnabledSetting(componentName);
    switch (res) {
      case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
      default: {
        // no explicit state set: fall back to the component's declared enabled flag
        try {
          // componentType serves both as the query flag and, below, as the choice of which
          // component array to search.
          PackageInfo packageInfo = PackageManagerCompat.getPackageInfo(pm, context.getPackageName(), withFlags(componentType));
          List<ComponentInfo> componentInfos = new ArrayList<>();

          if (packageInfo == null) return false;

          switch (componentType) {
            case PackageManager.GET_ACTIVITIES:
              Collections.addAll(componentInfos, packageInfo.activities);
              break;
            case PackageManager.GET_RECEIVERS:
              Collections.addAll(componentInfos, packageInfo.receivers);
              break;
            case PackageManager.GET_PROVIDERS:
              Collections.addAll(componentInfos, packageInfo.providers);
              break;
            case PackageManager.GET_SERVICES:
              Collections.addAll(componentInfos, packageInfo.services);
              break;
            default:
              throw new IllegalArgumentException();
          }

          // Matches by class name; a class not found in the package gives false.
          for (ComponentInfo ci : componentInfos) {
            if (ci.name.equals(componentClass)) {
              return ci.isEnabled();
            }
          }

          return false;
        }

        catch (PackageManager.NameNotFoundException e) {
          return false;
        }
      }
      case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
        return true;
      case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
      case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
      case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
        return false;
    }
  }

  /**
   * Checks cause and at most four further links of its cause chain, five throwables in all. A
   * DeadSystemException wrapped more deeply is not detected.
   */
  public static boolean isDeadSystemException(Throwable cause) {
    int i = 0;
    while (cause != null && i++ < 5) {
      if (cause instanceof DeadSystemException) return true;
      cause = cause.getCause();
    }
    return false;
  }

  public static boolean isNullOrEmpty(String value) {
    return (value == null || value.isEmpty());
  }

  /**
   * A null list gives null and an empty list an empty array. A null element throws
   * IllegalArgumentException, and a non-Integer element fails the cast.
   */
  public static int[] listToIntArray(List list) {
    if (list == null) return null;

    if (list.size() == 0) return new int[0];

    int[] result = new int[list.size()];
    for (int i = 0; i < list.size(); i++) {
      Integer value = (Integer) list.get(i);
      if (value == null) throw new IllegalArgumentException("Integer list cannot contain null values (indx:" + i + ")");
      result[i] = value;
    }
    return result;
  }

  /**
   * Null, empty or unparsable text yields defaultValue.
   */
  public static int parseIntOrDefault(String strValue, int defaultValue) {
    Integer value = parseIntOrNull(strValue);
    return (value != null) ? value : defaultValue;
  }

  public static long parseLongOrDefault(String strValue, long defaultValue) {
    Long value = parseLongOrNull(strValue);
    return (value != null) ? value : defaultValue;
  }

  /**
   * Accepts only conditions of the form name = ? joined by AND (in any letter case), and maps each
   * name to the selectionArgs value in order. For example, "a = ? and b = ?" with {"1","2"} gives
   * {a=1, b=2}. Empty selection with no args gives an empty map, and any other mismatch throws.
   */
  public static Map parseSelectParams(String selection, String[] selectionArgs) {
    if (isNullOrEmpty(selection) && (selectionArgs == null || selectionArgs.length == 0)) return new HashMap(0);

    if (isNullOrEmpty(selection)) {
      throw new IllegalArgumentException("select string does not reference supplied values");
    }
    if (selectionArgs == null) {
      throw new IllegalArgumentException("missing parameterized values");
    }

    Map result = new HashMap(selectionArgs.length);
    int selInt = 0;

    ParseState state = ParseState.StartOfCondition;
    String parsedLval = null;
    // Tokens must be separated by whitespace. "a=?" is read as one name and then fails the end
    // check. Leading whitespace yields an empty first token and fails at the next one.
    String[] parts = selection.split("\\s+");
    for (String part : parts) {
      switch (state) {
        case StartOfCondition:
          state = ParseState.ReadLVal;
          parsedLval = part;
          break;
        case ReadLVal:
          if (!"=".equals(part)) {
            throw new IllegalArgumentException("Expected '=' operator.  Received '" + part + "'");
          }
          state = ParseState.ReadOperator;
          break;
        case ReadOperator:
          if (!"?".equals(part)) {
            throw new IllegalArgumentException("expected parameterized variable '?'. received '" + part + "'");
          }
          // More '?' placeholders than supplied values.
          if (selectionArgs.length <= selInt) {
            throw new IllegalStateException("No supplied value for '" + parsedLval + "' (indx:" + selInt + "'");
          }
          // A repeated name is rejected rather than overwriting the first value.
          if (result.containsKey(parsedLval)) {
            throw new IllegalArgumentException("duplicate parameter '" + parsedLval);
          }
          result.put(parsedLval, selectionArgs[selInt++]);
          state = ParseState.ReadRVal;
          parsedLval = null;
          break;
        case ReadRVal:
          if (!"AND".equalsIgnoreCase(part)) {
            throw new IllegalArgumentException("expected joining clause 'and'. received '" + part + "'");
          }
          state = ParseState.StartOfCondition;
          break;
      }
    }

    // Input must end right after a '?', so a trailing AND or a half-written condition throws.
    if (state != ParseState.ReadRVal) {
      throw new IllegalStateException("unexpected termination of select statement (" + state + ")");
    }
    // Every supplied value must be consumed by a placeholder.
    if (selInt != selectionArgs.length) {
      throw new IllegalStateException("unreferenced values in parameter array (expected:" + selInt + ", found:" + selectionArgs.length);
    }

    return result;
  }

  /**
   * Null, empty or non-numeric text returns null instead of throwing.
   */
  public static Integer parseIntOrNull(String value) {
    if (isNullOrEmpty(value)) return null;
    try { return Integer.parseInt(value); } catch (NumberFormatException e) {}
    return null;
  }

  public static Long parseLongOrNull(String timeoutMs) {
    if (isNullOrEmpty(timeoutMs)) return null;
    try { return Long.parseLong(timeoutMs); } catch (NumberFormatException e) {}
    return null;
  }

  /**
   * Zero or negative durations return at once. Otherwise the deadline is fixed on the
   * elapsed-realtime clock before any sleeping starts.
   */
  public static void sleepElapsed(long elapsedMs) {
    if (elapsedMs <= 0L) return;

    long startMs = SystemClock.elapsedRealtime();
    sleepUntil(startMs + elapsedMs);
  }

  /**
   * elapsedMs is an absolute elapsedRealtime target. Interruptions are caught and the clock is
   * re-read, so the method returns only once the target is reached.
   */
  public static void sleepUntil(long elapsedMs) {
    while (true) {
      long now = SystemClock.elapsedRealtime();
      if (now >= elapsedMs) return;
      try {
        Thread.sleep(elapsedMs-now);
      }
      catch (InterruptedException e) {
      }
    }
  }

  /**
   * A null body gives null, while an empty body still yields a complete gzip stream.
   */
  public static byte[] gzipToBytes(String body, Charset charset) throws CompressionException {
    if (body == null) return null;

    if (charset == null) throw new IllegalArgumentException("charset cannot be null");

    GZIPOutputStream gzos = null;
    ByteArrayOutputStream baos = null;
    try {
      baos = new ByteArrayOutputStream();
      gzos = new GZIPOutputStream(baos);
      gzos.write(body.getBytes(charset));
      gzos.flush();
      // Closing writes the gzip trailer into baos, so it must happen before toByteArray or the
      // result would be cut short.
      gzos.close();

      return baos.toByteArray();
    }
    catch (IOException e) {
      throw new CompressionException("error converting string to gzip bytes", e);
    }
    finally {
      if (gzos != null) try {
        gzos.close();
      } catch (IOException e) {}
    }
  }
}
