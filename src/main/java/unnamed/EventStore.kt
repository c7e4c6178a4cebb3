package unnamed

import android.content.Context
import androidx.datastore.core.DataStore
import com.pelvatix.echo.data.model.GeoLocation
import kotlinx.serialization.Serializable

/** Events collected for publishing, kept until PublisherWorker has sent them. */
val Context.eventStore: DataStore<StoreState>
    get() = jsonDataStore(this, "echolib_events", StoreState.serializer(), StoreState())

@Serializable
data class StoreState(
    val events: CollectedEvents = CollectedEvents(),
    val items: List<String> = emptyList(),
    val settings: Map<String, String> = emptyMap(),
)

@Serializable
data class CollectedEvents(
    val callDrops: List<CallDropEvent> = emptyList(),
    val frcEvents: List<FrcEvent> = emptyList(),
    val metadata: Map<String, String> = emptyMap(),
)

@Serializable
data class CallDropEvent(
    val reason: String,
    val networkMeasurements: List<NetworkMeasurement>?,
    val description: String?,
    val location: GeoLocation?,
    val timestamp: Long,
)

@Serializable
data class FrcEvent(
    val ratChanges: List<RatChange>,
    val networkMeasurements: List<NetworkMeasurement>?,
    val location: GeoLocation?,
    val timestamp: Long,
)

@Serializable
data class NetworkMeasurement(
    val timestamp: Long,
    val rat: String,
    val rsrp: Int?,
)

@Serializable
data class RatChange(val fromRat: String?, val rat: String, val timestamp: Long)

@Serializable
data class CallDrop(val reason: String, val timestamp: Long)
