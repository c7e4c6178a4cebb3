package unnamed;

/**
 * View ids as fields.
 */
public abstract class ViewIds {
    public static int button = R.id.button;
}
