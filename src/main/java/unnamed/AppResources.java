package unnamed;

/**
 * Resource ids of the force-enable part.
 */
public abstract class AppResources {
    /** The class name of the support-diagnostics component that the force-enable job enables. */
    public static final int support_diagnostics_component = R.string.support_diagnostics_component;
}
