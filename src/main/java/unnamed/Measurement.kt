package unnamed

import com.pelvatix.echo.data.model.GeoLocation

/** The network state read around an event. */
data class Measurement(
    val timeMillis: Long,
    val networkMeasurements: List<NetworkMeasurement>,
    val location: GeoLocation?,
) {
    fun timestamp() = timeMillis
}
