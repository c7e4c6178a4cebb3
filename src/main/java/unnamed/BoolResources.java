package unnamed;

/** Bool resource ids of the login client. */
public final class BoolResources {

    public static final int lc_isTablet = R.bool.lc_isTablet;

    private BoolResources() {
    }
}
