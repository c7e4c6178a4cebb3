/*
 * Turns a frequent RAT change event plus an mdn into a serializable report. toJson encodes a list
 * of these reports as one JSON array, "[]" when empty.
 */
package com.pelvatix.echo.data.transport.rest.dto

import com.pelvatix.echo.data.model.GeoLocation
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import unnamed.FrcEvent
import unnamed.NetworkMeasurement
import unnamed.RatChange
import unnamed.ReportDto

/** A frequent-RAT-changes report, built like CallDropDto. */
@Serializable
data class FRCDto(
    val ratChanges: List<RatChange>,
    val networkMeasurements: List<NetworkMeasurement>?,
    val location: GeoLocation?,
    override val mdn: String,
    override val timestamp: Long,
    override val version: Int,
) : ReportDto() {
    /**
     * Copies the event's RAT changes, measurements, location and timestamp as they are; version is
     * 1 for every report built this way.
     */
    constructor(frcEvent: FrcEvent, mdn: String) : this(
        ratChanges = frcEvent.ratChanges,
        networkMeasurements = frcEvent.networkMeasurements,
        location = frcEvent.location,
        mdn = mdn,
        timestamp = frcEvent.timestamp,
        version = 1
    )
}

/** Encode a list of [FRCDto] instances as one JSON array. */
fun List<FRCDto>.toJson(): String =
    Json.encodeToString(ListSerializer(FRCDto.serializer()), this)
