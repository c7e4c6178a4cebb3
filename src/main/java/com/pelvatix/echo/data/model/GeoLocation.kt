/*
 * A latitude and longitude pair that DriveTestRecord and FRCDto serialize as their location.
 */
package com.pelvatix.echo.data.model

import kotlinx.serialization.Serializable

@Serializable
data class GeoLocation(
    val latitude: Double,
    val longitude: Double,
)
