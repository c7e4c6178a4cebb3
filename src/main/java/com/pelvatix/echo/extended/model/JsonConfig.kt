/*
 * Serializable data holder for a host, a user name and a password.
 */
package com.pelvatix.echo.extended.model

import kotlinx.serialization.Serializable

@Serializable
data class JsonConfig(
    val host: String,
    val user: String,
    val password: String
)
