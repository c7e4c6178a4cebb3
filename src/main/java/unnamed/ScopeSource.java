/*
 * Declares coroutine entry points: running a two-argument block with a scope, launching a
 * three-argument block, and exposing a Dispatcher as the scope.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public interface ScopeSource extends ScopeSourceBase {
    Object runWithScope(Function2 function2, Continuation continuation);
    Object launchBlock(Function3 function3, Continuation continuation);
    Dispatcher getCoroutineScope();
}
