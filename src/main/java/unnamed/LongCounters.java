package unnamed;

/**
 * Holds a set of long counters.
 */
public final class LongCounters {
    /**
     * All counters start at zero and are updated directly by callers without synchronization.
     */
    public long counterOne;
    public long counterTwo;
    public long counterThree;
    public long counterFour;
    public long counterFive;
    public long counterSix;
    public long counterSeven;
}
