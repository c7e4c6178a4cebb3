/*
 * Carries a username and password pair, serialized under exactly those JSON keys.
 */
package com.pelvatix.echo.data.transport.rest.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CredentialsDto(
    @SerialName("username")
    val username: String,
    @SerialName("password")
    val password: String
)
