/*
 * Single-method contract: handle a request model with a Kotlin continuation, returning Object.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface AsyncHandler {
    Object handle(RequestModel requestModel, Continuation continuation) ;
}
