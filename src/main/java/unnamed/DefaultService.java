/*
 * Serves string settings through a ContentResolver, with an in-memory cache in front of a
 * GservicesReader. The first call creates the cache and registers a SettingsObserver. Later calls
 * check an invalidation flag and, if it is set, wipe all cached state and start a new generation.
 * Keys under a configured prefix come from one bulk read. Other keys are read one at a time
 * outside the lock and cached only if the generation is unchanged.
 */
package unnamed;

import android.content.ContentResolver;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DefaultService implements Service2 {
    /**
     * Checked and cleared at the start of each getString; when it was set, every map is emptied
     * before the lookup.
     */
    public final AtomicBoolean invalidated = new AtomicBoolean();
    /**
     * Null means not yet initialised, which triggers observer registration; a bulk-load result may
     * replace it outright.
     */
    public HashMap cache = null;
    /**
     * Keys in this and the next three maps are stripped from each bulk load before it reaches the
     * cache; all four are emptied on invalidation.
     */
    public final HashMap gservicesOverrides = new HashMap(16, 1.0f);
    public final HashMap phenotypeOverrides = new HashMap(16, 1.0f);
    public final HashMap pendingOverrides = new HashMap(16, 1.0f);
    public final HashMap staticOverrides = new HashMap(16, 1.0f);
    /**
     * Fresh token on init and on each invalidation; single-key reads compare it by identity before
     * caching.
     */
    public Object generation = null;
    /**
     * True once a bulk prefix load has succeeded for the current generation.
     */
    public boolean fetched = false;
    /**
     * Empty by default, so no key counts as prefixed and every miss takes the single-key path.
     */
    public String[] prefixes = new String[0];
    public final GservicesReader flagReader = new DefaultGservicesReader();

    public DefaultService() {
    }

    @Override
    public final String getString(ContentResolver contentResolver, String key, String defaultValue) {
        // A resolver is required even when the value would come from the cache.
        if (contentResolver == null) {
            throw new IllegalStateException("ContentResolver needed with GservicesDelegateSupplier.init()");
        }
        Object requestGeneration = null;
        synchronized (this) {
            HashMap currentCache = this.cache;
            HashMap prefixValues = null;
            if (currentCache == null) {
                this.invalidated.set(false);
                this.cache = new HashMap(16, 1.0f);
                this.generation = new Object();
                contentResolver.registerContentObserver(GservicesContract.CONTENT_URI, true, new SettingsObserver(this, null));
            } else if (this.invalidated.getAndSet(false)) {
                this.cache.clear();
                this.gservicesOverrides.clear();
                this.phenotypeOverrides.clear();
                this.pendingOverrides.clear();
                this.staticOverrides.clear();
                this.generation = new Object();
                this.fetched = false;
            }
            Object generationSnapshot = this.generation;
            if (this.cache.containsKey(key)) {
                String cachedValue = (String) this.cache.get(key);
                return cachedValue != null ? cachedValue : defaultValue;
            }
            boolean hasPrefix = false;
            // Any single matching prefix is enough.
            for (String prefix : this.prefixes) {
                if (key.startsWith(prefix)) {
                    hasPrefix = true;
                }
            }
            if (!hasPrefix) {
                requestGeneration = generationSnapshot;
            } else {
                // Keys under a known prefix are served only from the bulk-loaded values
                if (!this.fetched) {
                    String[] prefixArray = this.prefixes;
                    try {
                        prefixValues = (HashMap) this.flagReader.readPrefixed(contentResolver, prefixArray, new MapFactory());
                        if (!prefixValues.isEmpty()) {
                            Set keys = prefixValues.keySet();
                            keys.removeAll(this.gservicesOverrides.keySet());
                            keys.removeAll(this.phenotypeOverrides.keySet());
                            keys.removeAll(this.pendingOverrides.keySet());
                            keys.removeAll(this.staticOverrides.keySet());
                        }
                        if (!prefixValues.isEmpty()) {
                            // An empty cache adopts the loaded map instead of copying it.
                            if (this.cache.isEmpty()) {
                                this.cache = prefixValues;
                            } else {
                                this.cache.putAll(prefixValues);
                            }
                        }
                        // Set even when the load returned nothing, so an empty result is not read
                        // again.
                        this.fetched = true;
                    } catch (GservicesReadException e) {
                        // left unfetched so the next lookup tries again
                    }
                }
                if (this.cache.containsKey(key)) {
                    String prefixedValue = (String) this.cache.get(key);
                    return prefixedValue != null ? prefixedValue : defaultValue;
                }
                // A prefixed key missing after the bulk load returns the default with no single-key read.
                return defaultValue;
            }
        }
        // Runs outside the lock, so other lookups aren't blocked during the read.
        try {
            String value = this.flagReader.readString(contentResolver, key);
            if (value != null && value.equals(null)) {
                value = null;
            }
            synchronized (this) {
                // Only cache the value if nothing was invalidated in the meantime
                if (requestGeneration == this.generation) {
                    // A null value is stored too, so later calls for an absent key return the
                    // default via containsKey without reading again.
                    this.cache.put(key, value);
                }
            }
            return value != null ? value : defaultValue;
        } catch (GservicesReadException e) {
            // Nothing is cached on failure, so the next call retries.
            return defaultValue;
        }
    }

    public static AtomicBoolean getInvalidated(DefaultService service) {
        return service.invalidated;
    }
}
