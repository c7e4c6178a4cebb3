package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public abstract class SettingsStore {

  public static void remove2(String key2, Context context) {
    context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        .edit()
        .remove(key2)
        .apply();
  }

  /**
   * -1 is returned when the key is absent, so a stored -1 cannot be told apart from a missing key.
   */
  public static int getInt2(String key2, Context context) {
    return context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        .getInt(key2, -1);
  }

  public static ArrayList<Integer> getIntList(String key, Context context) {
    ArrayList<Integer> intList = null;
    SharedPreferences settings = context.getSharedPreferences("settings",
        Context.MODE_PRIVATE);
    // A missing key returns null rather than an empty list.
    String stringIds = settings.getString(key, null);
    if (stringIds != null) {
      // Stored as comma-joined ints, e.g. "3,7,12". A malformed part makes parseInt throw
      // NumberFormatException.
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
    // A null or empty list writes nothing, so any earlier stored list stays in place.
    if (value == null || value.isEmpty()) {
      return;
    }
    final SharedPreferences.Editor editor = context.getSharedPreferences(
        "settings", Context.MODE_PRIVATE).edit();
    StringBuilder stringIds = new StringBuilder();
    for (int i = 0; i < value.size(); i++) {
      stringIds.append(value.get(i));
      // No comma follows the last element, which matches the split in getIntList.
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
