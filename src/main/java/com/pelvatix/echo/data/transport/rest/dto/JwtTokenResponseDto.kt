/*
 * Holds a single token string under the JSON key "token".
 */
package com.pelvatix.echo.data.transport.rest.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class JwtTokenResponseDto(
    @SerialName("token")
    val token: String
)
