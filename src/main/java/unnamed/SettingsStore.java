/*
 * Reads and writes typed values in the app's private "settings" SharedPreferences file. It offers
 * two routes: a per-call instance wrapper, and static helpers that take a Context on each call.
 * Both routes use the same file, so a key written by one can be read by the other. Their defaults
 * differ, though: for an absent key, the instance getInt and getLong return 0, while getInt2 and
 * getLong2 return -1. Integer lists are stored as one comma-joined string.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class SettingsStore {

  /*
   * Instance API over the same "settings" preferences (the MMG registration state). Absent keys
   * read as null, false, 0; a put with commit true writes at once, else in the background.
   */
  private final SharedPreferences prefs;

  private SettingsStore(Context context) {
    prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
  }

  /**
   * This builds a new wrapper on every call with no caching. Using the application context keeps
   * the wrapper from holding onto a shorter-lived Context.
   */
  public static SettingsStore getInstance(Context context) {
    return new SettingsStore(context.getApplicationContext());
  }

  public boolean contains(String key) {
    return prefs.contains(key);
  }

  public boolean getBoolean(String key) {
    return prefs.getBoolean(key, false);
  }

  public boolean getBoolean(String key, boolean defValue) {
    return prefs.getBoolean(key, defValue);
  }

  /**
   * This behaves the same as the two-argument getBoolean.
   */
  public boolean optBoolean(String key, boolean defValue) {
    return prefs.getBoolean(key, defValue);
  }

  public String getString(String key) {
    return prefs.getString(key, null);
  }

  public String optString(String key, String defValue) {
    return prefs.getString(key, defValue);
  }

  public int getInt(String key) {
    return prefs.getInt(key, 0);
  }

  public long getLong(String key) {
    return prefs.getLong(key, 0);
  }

  /**
   * Unlike the static remove2, which uses apply, this uses commit, so the removal is written
   * before the method returns.
   */
  public void remove(String key) {
    prefs.edit().remove(key).commit();
  }

  public void putBoolean(String key, boolean value, boolean commit) {
    save(prefs.edit().putBoolean(key, value), commit);
  }

  public void putString(String key, String value, boolean commit) {
    save(prefs.edit().putString(key, value), commit);
  }

  public void putInt(String key, int value, boolean commit) {
    save(prefs.edit().putInt(key, value), commit);
  }

  public void putLong(String key, long value, boolean commit) {
    save(prefs.edit().putLong(key, value), commit);
  }

  /**
   * commit blocks and returns a success flag, which is ignored here. apply returns at once and
   * writes later.
   */
  private static void save(SharedPreferences.Editor editor, boolean commit) {
    if (commit) {
      editor.commit();
    } else {
      editor.apply();
    }
  }

  public static void remove2(String key2, Context context) {
    context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        .edit()
        .remove(key2)
        .apply();
  }

  public static int getInt2(String key2, Context context) {
    return context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        .getInt(key2, -1);
  }

  /**
   * When the key is absent, this returns null rather than an empty list. For example, "3,7,12"
   * gives [3, 7, 12]. A piece that isn't an int, such as the empty piece in "3,,7", makes parseInt
   * throw NumberFormatException.
   */
  public static ArrayList<Integer> getIntList(String key, Context context) {
    ArrayList<Integer> intList = null;
    SharedPreferences settings = context.getSharedPreferences("settings",
        Context.MODE_PRIVATE);
    String stringIds = settings.getString(key, null);
    if (stringIds != null) {
      String[] ids = stringIds.split(",");
      intList = new ArrayList<>();
      for (String id : ids) {
        intList.add(Integer.parseInt(id));
      }
    }
    return intList;
  }

  public static long getLong2(String key2, Context context) {
    return context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        .getLong(key2, -1);
  }

  /**
   * Every static put goes through apply, so it returns before the value is on disk.
   */
  public static void putBoolean(String key2, boolean value, Context context) {
    final SharedPreferences.Editor editor = context.getSharedPreferences(
        "settings", Context.MODE_PRIVATE).edit();
    editor.putBoolean(key2, value);
    editor.apply();

  }

  public static void putInt(String key2, int value, Context context) {
    final SharedPreferences.Editor editor = context.getSharedPreferences(
        "settings", Context.MODE_PRIVATE).edit();
    editor.putInt(key2, value);
    editor.apply();

  }

  public static void putIntList(String key2, ArrayList<Integer> value, Context context) {
    // A null or empty list writes nothing, so any earlier stored list stays in place, and an empty
    // list can't be stored this way.
    if (value == null || value.isEmpty()) {
      return;
    }
    final SharedPreferences.Editor editor = context.getSharedPreferences(
        "settings", Context.MODE_PRIVATE).edit();
    // For example, [3, 7, 12] becomes "3,7,12" with no trailing comma, which is the form
    // getIntList splits.
    StringBuilder stringIds = new StringBuilder();
    for (int i = 0; i < value.size(); i++) {
      stringIds.append(value.get(i));
      if (i != value.size() - 1) {
        stringIds.append(",");
      }
    }
    editor.putString(key2, stringIds.toString());
    editor.apply();

  }

  public static void putLong(String key2, long value, Context context) {
    final SharedPreferences.Editor editor = context.getSharedPreferences(
        "settings", Context.MODE_PRIVATE).edit();
    editor.putLong(key2, value);
    editor.apply();
  }

}
