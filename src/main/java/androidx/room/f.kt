package androidx.room

import kotlin.coroutines.CoroutineContext

/**
 * Base for [CoroutineContext.Element]s, with a shared context key.
 */
abstract class f : CoroutineContext.Element {

    /**
     * Companion object serves as the key, so the context is looked up by the class name itself.
     */
    companion object a : CoroutineContext.Key<f>
}
