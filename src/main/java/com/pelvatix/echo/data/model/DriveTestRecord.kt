package com.pelvatix.echo.data.model

import kotlinx.serialization.Serializable

/** One sample of a drive test: the network and signal at a moment, and where. */
@Serializable
data class DriveTestRecord(
    val timestamp: Long,
    val rat: String,
    val rsrp: Int?,
    val location: GeoLocation?,
)
