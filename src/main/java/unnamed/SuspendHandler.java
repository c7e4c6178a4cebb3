/*
 * Declares one handler that takes an EventCollector and a Kotlin Continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface SuspendHandler {
    Object handle(EventCollector event, Continuation continuation);
}
