package unnamed;

/**
 * One app's (or one hardware part's, "…_SIPPER") share in percent of the battery over a period; the uid field
 * holds the start of that period, which is how the self-diagnostics pick the current period's entries.
 */
public class BatteryUsageEntry {
    public final long uid;
    public final String name;
    public final String packageName;
    public final String version;
    public final String source;
    public final int percent;

    public BatteryUsageEntry(long uid, String name, String packageName, String version, String source, int percent) {
        this.uid = uid;
        this.name = name;
        this.packageName = packageName;
        this.version = version;
        this.source = source;
        this.percent = percent;
    }

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public String getSource() {
        return source;
    }

    public int getPercent() {
        return percent;
    }
}
