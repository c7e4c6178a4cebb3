/*
 * Holds one call-drop report as a serializable record, built either field by field or from a
 * CallDropEvent plus a separately supplied mdn; a list of these records encodes to a single JSON
 * array string using the default Json settings.
 */
package com.pelvatix.echo.data.transport.rest.dto

import com.pelvatix.echo.data.model.GeoLocation
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import unnamed.CallDropEvent
import unnamed.NetworkMeasurement
import unnamed.ReportDto

@Serializable
data class CallDropDto(
    val reason: String,
    val networkMeasurements: List<NetworkMeasurement>?,
    val description: String? = null,
    val location: GeoLocation?,
    override val mdn: String,
    override val timestamp: Long,
    override val version: Int,
) : ReportDto() {
    /**
     * Copies every event field except mdn, which comes from the caller instead, and always sets
     * version to 1.
     */
    constructor(callDropEvent: CallDropEvent, mdn: String) : this(
        reason = callDropEvent.reason,
        networkMeasurements = callDropEvent.networkMeasurements,
        description = callDropEvent.description,
        location = callDropEvent.location,
        mdn = mdn,
        timestamp = callDropEvent.timestamp,
        version = 1
    )
}

/**
 * Encode a list of [CallDropDto] instances to json object
 * @return json representation of input list
 */
fun List<CallDropDto>.toJson(): String =
    Json.encodeToString(ListSerializer(CallDropDto.serializer()), this)
