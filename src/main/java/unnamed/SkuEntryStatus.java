package unnamed;

/**
 * Download state of a carrier app kept in SkuEntryDatabase (and of the MVS app itself in TimeUtils).
 */
public enum SkuEntryStatus {
    /** Known, its APK not downloaded yet (or the last download or install failed). */
    NOT_DOWNLOADED,
    /** The app asked for its own download. */
    DOWNLOAD_REQUESTED,
    /** The APK is on disk and handed to PackageInstaller; the install result is awaited. */
    DOWNLOADED,
    /** Installed at the profile's version. */
    UPGRADED
}
