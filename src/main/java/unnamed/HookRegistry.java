package unnamed;

/** Holds the app's hooks into the FIDO agent (the result filter). */
public class HookRegistry {
    private static final HookRegistry instance = new HookRegistry();
    private volatile FilterCallback filterCallback;

    public static HookRegistry getInstance() {
        return instance;
    }

    public FilterCallback getFilterCallback() {
        return filterCallback;
    }

    public void registerFilterCallback(FilterCallback callback) {
        filterCallback = callback;
    }
}
