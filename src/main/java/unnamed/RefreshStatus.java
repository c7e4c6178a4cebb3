package unnamed;

/** A clock that the trusted time client can select (TrustedTimeClient). */
public interface RefreshStatus {

    boolean needsRefresh();

    boolean isRefreshable();

    boolean isReady();

    boolean isTrustworthy();

    String getName();

    /** How old the clock's reference is, in ms. */
    long getCacheAge();

    long now();

    /** Whether the clock stays valid across process restarts. */
    boolean isPersistent();
}
