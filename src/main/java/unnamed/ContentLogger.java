package unnamed;

/**
 * Level of a library logger that the application sets at start.
 */
public abstract class ContentLogger {
    /** Messages log only when their Log priority is at least this level; 7 logs nothing. */
    public static int level = 7;

    public static void setLevel(int level) {
        ContentLogger.level = level;
    }
}
