/*
 * A closed set of events, Serializable so they can travel as intent extras, each exposing when it
 * happened.
 */
package unnamed

import java.io.Serializable

/**
 * An event handed to EventHandlerService through its intent.
 */
sealed class EventInputData : Serializable {
    /**
     * Each subclass returns its own timeMillis.
     */
    abstract fun timestamp(): Long

    data class CallDrop(val reason: String, val timeMillis: Long) : EventInputData() {
        override fun timestamp() = timeMillis
    }

    data class FrequentRatChanges(val changes: List<RatChangeRecord>, val timeMillis: Long) : EventInputData() {
        override fun timestamp() = timeMillis
    }
}
