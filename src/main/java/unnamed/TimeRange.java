/*
 * Abstract value holding a name plus start and end values, built through Builder; builder()
 * returns an AutoValue_TimeRange.Builder.
 */
package unnamed;

public abstract class TimeRange {
    public static Builder builder() {
        return new AutoValue_TimeRange.Builder();
    }

    public abstract String getName();
    public abstract long getStart();
    public abstract long getEnd();

    public static abstract class Builder {
        public abstract Builder setName(String value);
        public abstract Builder setStart(long value);
        public abstract Builder setEnd(long value);
        public abstract TimeRange build();
    }
}
