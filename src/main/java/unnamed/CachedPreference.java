package unnamed;

import com.google.android.gms.common.internal.Preconditions;

import android.content.SharedPreferences;

/**
 * String preference that is read once and then served from memory.
 */
public final class CachedPreference {
    public final PreferenceStore preferences;
    public final String key;
    public String cachedValue;
    public boolean loaded;
    private final String defaultValue;

    public CachedPreference(PreferenceStore preferences, String key, String defaultValue) {
        this.preferences = preferences;
        // The key must be non-empty. This is checked before it is stored.
        Preconditions.checkNotEmpty(key);
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final String get() {
        // Storage is read once. Later calls return the cached value, which is the default when the key is
        // absent, even if storage changes elsewhere.
        if (!this.loaded) {
            this.loaded = true;
            this.cachedValue = this.preferences.getSharedPreferences().getString(this.key, this.defaultValue);
        }
        return this.cachedValue;
    }

    public final void set(String value) {
        SharedPreferences.Editor edit = this.preferences.getSharedPreferences().edit();
        edit.putString(this.key, value);
        edit.apply();
        // The memory copy is updated too, so get() returns the new value without another read.
        this.cachedValue = value;
    }
}
