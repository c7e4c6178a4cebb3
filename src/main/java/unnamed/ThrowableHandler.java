/*
 * A Kotlin Function1 whose subclasses supply a handle(Throwable) callback.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public abstract class ThrowableHandler implements Function1 {
    public abstract void handle(Throwable throwable);
}
