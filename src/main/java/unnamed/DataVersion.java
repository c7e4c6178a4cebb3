package unnamed;

/** The version of the Wi-Fi data upload format. */
public abstract class DataVersion {
    public static int getVersion() {
        return 4;
    }
}
