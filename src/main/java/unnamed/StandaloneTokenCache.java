/*
 * Shared singleton that invalidates the legacy SSO provider's token cache, throttled so an
 * invalidation happens at most once per 60000 of Clock2 time.
 */
package unnamed;

import android.content.Context;

public class StandaloneTokenCache {
    public static StandaloneTokenCache instance;
    public final boolean disabled;
    /**
     * Stays -1 until the first invalidation, so the first call passes the throttle for any clock
     * reading of 59999 or more.
     */
    public long lastClearTime = -1;
    public long lastRefreshTime = -1;

    public StandaloneTokenCache() {
        this.disabled = false;
    }

    public static synchronized StandaloneTokenCache getInstance() {
        StandaloneTokenCache standaloneTokenCache;
        synchronized (StandaloneTokenCache.class) {
            if (instance == null) {
                instance = new StandaloneTokenCache();
            }
            standaloneTokenCache = instance;
        }
        return standaloneTokenCache;
    }

    public synchronized void clearStandaloneCache(Context context) {
        if (!this.disabled) {
            long now = Clock2.getClock().now();
            // Example: a last clear at 100000 and now at 150000 give 50000, so nothing happens.
            // The time is recorded only when a legacy provider exists and invalidation runs.
            if (now - this.lastClearTime >= 60000) {
                LegacySsoProvider provider = new LegacySsoProvider(context);
                if (provider.hasLegacyProvider()) {
                    this.lastClearTime = now;
                    Log2.info("", "clearStandaloneCache - invaliding standalone token cache");
                    provider.invalidateToken(context);
                }
            }
        }
    }

    public boolean hasStandaloneCache(Context context) {
        if (!this.disabled) {
            return new LegacySsoProvider(context).hasLegacyProvider();
        }
        return false;
    }
}
