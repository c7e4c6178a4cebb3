/*
 * Pairs two JsonConfig values, vzSoeDev and vzSoeProd, in one serializable object.
 */
package com.pelvatix.echo.api.model

import com.pelvatix.echo.extended.model.JsonConfig
import kotlinx.serialization.Serializable

@Serializable
data class JsonConfigFlavor(
    val vzSoeDev: JsonConfig,
    val vzSoeProd: JsonConfig
)
