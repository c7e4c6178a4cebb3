/*
 * Turns a call-drop record into JSON and back with kotlinx.serialization's default Json, so a
 * string from serialize() reads back through deserialize() into an equal record.
 */
package unnamed

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * A call drop as the drive test records it.
 */
@Serializable
data class CallDropRecord(
    val reason: String,
    val description: String?,
    val timestamp: Long,
    val rat: String?,
    val location: String?,
) {
    fun serialize(): String = Json.encodeToString(serializer(), this)

    companion object {
        fun deserialize(json: String): CallDropRecord = Json.decodeFromString(serializer(), json)
    }
}
