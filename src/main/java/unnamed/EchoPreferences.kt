/*
 * Reads and writes typed values in one private SharedPreferences file, which is looked up by name
 * on every call.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * EchoLib's settings, in one private preferences file.
 */
object EchoPreferences {
    private const val FILE = "echolib_prefs"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun getString(context: Context, key: String, defaultValue: String?): String? =
        prefs(context).getString(key, defaultValue)

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a get
     * right after sees the new value. A null value removes the key.
     */
    fun putString(context: Context, key: String, value: String?) =
        prefs(context).edit().putString(key, value).apply()

    fun remove(context: Context, key: String) = prefs(context).edit().remove(key).apply()

    /**
     * Each getter returns its default when the key is absent. Reading a key stored with another
     * type throws ClassCastException.
     */
    fun getInt(context: Context, key: String, defaultValue: Int): Int = prefs(context).getInt(key, defaultValue)

    fun putInt(context: Context, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()

    fun getLong(context: Context, key: String, defaultValue: Long): Long = prefs(context).getLong(key, defaultValue)

    fun putLong(context: Context, key: String, value: Long) = prefs(context).edit().putLong(key, value).apply()

    fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean =
        prefs(context).getBoolean(key, defaultValue)

    fun putBoolean(context: Context, key: String, value: Boolean) =
        prefs(context).edit().putBoolean(key, value).apply()
}
