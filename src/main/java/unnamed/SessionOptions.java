/*
 * An immutable options value with nine fields, compared by value. DEFAULT is the shared instance
 * that AuthRequest falls back to.
 */
package unnamed;

public final class SessionOptions implements ClientApi.OptionsSpec {
    public final boolean enabled;
    public final String endpoint;
    public final boolean keepAlive;
    public final Long endTime;
    public final boolean strict;
    public final String tag;
    public final Long startTime;
    public final String token;
    public final boolean verbose;

    /**
     * Because the constructor ignores its arguments, this instance and any other instance hold
     * identical values.
     */
    public static final SessionOptions DEFAULT = new SessionOptions(false, false, null, false, null, null, false, null, null, null);

    // Every instance holds the default values; the arguments are not stored.
    public SessionOptions(boolean keepAlive, boolean verbose, String tag, boolean strict, String endpoint, String token, boolean enabled, Long startTime, Long endTime, SessionScope scope) {
        // The scope parameter has no matching field and is dropped.
        this.keepAlive = false;
        this.verbose = false;
        this.tag = null;
        this.strict = false;
        this.enabled = false;
        this.endpoint = null;
        this.token = null;
        this.startTime = null;
        this.endTime = null;
    }

    @Override
    public final boolean equals(Object thatObj) {
        if (thatObj == this) {
            return true;
        }
        if (!(thatObj instanceof SessionOptions)) {
            return false;
        }
        SessionOptions that = (SessionOptions) thatObj;
        return this.keepAlive == that.keepAlive && this.verbose == that.verbose && Equality.equal(this.tag, that.tag) && this.strict == that.strict && this.enabled == that.enabled && Equality.equal(this.endpoint, that.endpoint) && Equality.equal(this.token, that.token) && Equality.equal(this.startTime, that.startTime) && Equality.equal(this.endTime, that.endTime);
    }

    @Override
    public final int hashCode() {
        // Hashes the same nine fields that equals compares, which keeps equal instances' hash
        // codes equal.
        return Equality.hash(this.keepAlive, this.verbose, this.tag, this.strict, this.enabled, this.endpoint, this.token, this.startTime, this.endTime);
    }
}
