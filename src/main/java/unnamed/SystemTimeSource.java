/*
 * Reports the device clock as a time source. It returns System.currentTimeMillis() and is marked
 * untrusted, always ready and refreshable, never needing a refresh, not persistent, with a cache
 * age of zero.
 */
package unnamed;

public class SystemTimeSource implements RefreshStatus {
    @Override // unnamed.RefreshStatus
    public boolean needsRefresh() {
        return false;
    }

    @Override // unnamed.RefreshStatus
    public boolean isRefreshable() {
        return true;
    }

    @Override // unnamed.RefreshStatus
    public boolean isReady() {
        return true;
    }

    @Override // unnamed.RefreshStatus
    public boolean isTrustworthy() {
        // The fixed false means callers checking trust must not rely on this clock.
        return false;
    }

    @Override // unnamed.RefreshStatus
    public String getName() {
        return "SystemUntrusted";
    }

    @Override // unnamed.RefreshStatus
    public long getCacheAge() {
        return 0L;
    }

    @Override // unnamed.RefreshStatus
    public long now() {
        return System.currentTimeMillis();
    }

    @Override // unnamed.RefreshStatus
    public boolean isPersistent() {
        return false;
    }
}
