package unnamed;

/**
 * One carrier app of the single-SKU flow, a row of SkuEntryDatabase: where it came from (type), its
 * download state, failed attempts, and the profile that lists it with the version listed there
 * (0 while no downloaded profile listed it).
 */
public class SkuEntry {
    /** Listed by the downloaded profile. */
    public static final int TYPE_PROFILE = 0;
    /** Asked for by the app itself (SKURequestDownloadreceiver). */
    public static final int TYPE_REQUESTED = 1;

    private String packageName;
    private int type;
    private SkuEntryStatus status = SkuEntryStatus.NOT_DOWNLOADED;
    private int retryCount;
    private String profilePath;
    private int profileVersion;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SkuEntryStatus getStatus() {
        return status;
    }

    public void setStatus(SkuEntryStatus status) {
        this.status = status;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getProfilePath() {
        return profilePath;
    }

    public void setProfilePath(String profilePath) {
        this.profilePath = profilePath;
    }

    public int getProfileVersion() {
        return profileVersion;
    }

    public void setProfileVersion(int profileVersion) {
        this.profileVersion = profileVersion;
    }
}
