package unnamed

import java.io.Serializable

/**
 * The user's answer to the event prompt. Only a Completed answer lets an event be published.
 */
sealed class ActivityResponse : Serializable {
    abstract fun timestamp(): Long

    open class Completed(val response: String, val shownAt: Long, val answeredAt: Long) : ActivityResponse() {
        override fun timestamp() = answeredAt
        override fun toString() = "${javaClass.simpleName}($response, $shownAt, $answeredAt)"
    }

    /** The user was not asked (events are sent silently). */
    class NoPrompt(response: String, shownAt: Long, answeredAt: Long) : Completed(response, shownAt, answeredAt)

    /** An emergency screen was in front, so the user was not disturbed. */
    class EmergencyMode(timeMillis: Long) : Completed("emergency", timeMillis, timeMillis)

    /** The user declined or closed the prompt. */
    class Dismissed(val timeMillis: Long) : ActivityResponse() {
        override fun timestamp() = timeMillis
    }
}
