/*
 * Chooses the Cf published as main once, in the static initializer. When the flag
 * kotlinx.coroutines.main.delay is off (its default is false), main is DefaultDispatcher.INSTANCE;
 * otherwise it is whatever loadMain picks.
 */
package unnamed;

public abstract class Ve {
    public static final boolean delayEnabled;
    public static final Cf main;

    public static final Cf getMain() {
        return main;
    }

    public static final Cf loadMain() {
        if (!delayEnabled) {
            return DefaultDispatcher.INSTANCE;
        }
        ShapeScheme ctx = Constants.getShapeScheme();
        // Uses the shape scheme only when ContextChecker.check returns false and the scheme is a
        // Cf; in every other case it falls back to the default.
        return ContextChecker.check(ctx) ^ true && (ctx instanceof Cf) ? (Cf) ctx : DefaultDispatcher.INSTANCE;
    }

    static {
        Cf mainCoroutineDispatcher;
        // Must be assigned before loadMain runs, because loadMain reads it.
        delayEnabled = FlagReader.readBoolean("kotlinx.coroutines.main.delay", false);
        if (!Ve.delayEnabled) {
            mainCoroutineDispatcher = DefaultDispatcher.INSTANCE;
        } else {
            mainCoroutineDispatcher = Ve.loadMain();
        }
        main = mainCoroutineDispatcher;
    }
}
