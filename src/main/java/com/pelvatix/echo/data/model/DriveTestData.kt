/*
 * Holds one drive test for an mdn: the start time is set at construction, the end time stays 0
 * until assigned, and it carries optional drop and RAT-change lists plus a record list, all
 * converted to and from JSON.
 */
package com.pelvatix.echo.data.model

import kotlinx.serialization.Serializable
import unnamed.CallDrop
import kotlinx.serialization.json.Json
import unnamed.RatChange

@Serializable
data class DriveTestData(
    val mdn: String,
    val startTimestamp: Long = System.currentTimeMillis(),
    var endTimestamp: Long = 0L,
    val version: Int = 1,

    var callDrops: List<CallDrop>? = null,
    var ratChanges: List<RatChange>? = null,

    var driveTestRecords: MutableList<DriveTestRecord> = mutableListOf()
) {
    fun toJson(): String {
        return Json.encodeToString(serializer(), this)
    }

    companion object {
        /**
         * Default Json settings apply, so unknown keys in the input make decoding throw.
         */
        fun fromJson(jsonString: String): DriveTestData {
            val zb: Json = Json.apply { serializersModule }
            return zb.decodeFromString(serializer(), jsonString) as DriveTestData
        }
    }
}
