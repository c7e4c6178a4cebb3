/*
 * Reads and writes booleans, strings and Gson-serialized objects in the app's default
 * SharedPreferences. Each call fetches that store again from the given Context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

public abstract class Prefs {

    public static void putBoolean(String key, boolean value, Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        // apply() updates the in-memory value at once and writes to disk asynchronously.
        editor.putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // A missing key reads as false.
        return sharedPrefs.getBoolean(key, false);
    }

    public static void putString(String key, String value, Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor;

        // A null value removes the key, so getString() returns null again afterwards.
        if (value == null) {
            editor = sharedPrefs.edit().remove(key);
        } else {
            editor = sharedPrefs.edit().putString(key, value);
        }

        editor.apply();
    }

    public static String getString(String key, Context context) {
        return getStringOrDefault(key, null, context);
    }

    public static String getStringOrDefault(String key, String defaultValue, Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        return sharedPrefs.getString(key, defaultValue);
    }

    public static void putObject(final String key, Object obj, Context context) {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        // The object is stored as a JSON string, so getObject() needs the matching class to read
        // it back.
        String objString = gson.toJson(obj);

        sharedPrefs.edit().putString(key, objString).apply();
    }

    public static Object getObject(final String key, Class objClazz, Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String objString = sharedPrefs.getString(key, null);

        // A missing key returns null without calling Gson.
        if (objString != null) {
            return gson.fromJson(objString, objClazz);
        }

        return null;
    }

}
