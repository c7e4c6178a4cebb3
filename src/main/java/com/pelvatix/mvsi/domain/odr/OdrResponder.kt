/*
 * Answers an on-demand request for one of two command types. CollectNetwork reads the current data
 * network type, signal level and cell snapshot. CollectSpeedTest replays the newest measurement
 * from the transmission DataStore. Both wrap their data in an OdrResponse with the session id, the
 * caller's location, device info and package name; any other command gets null.
 */
package com.pelvatix.mvsi.domain.odr

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager
import unnamed.AppInfo
import unnamed.CellSnapshotFactory
import unnamed.CommandType
import unnamed.MvsiDeviceInfoProvider as DeviceInfoProvider
import unnamed.GeoPoint
import unnamed.NetworkType
import unnamed.OdrNetworkData
import unnamed.OdrResponse
import unnamed.SpeedTestData
import unnamed.transmissionDataStore
import kotlinx.coroutines.flow.first

/** Builds the answer to an on-demand data request from what the device measures now. */
class OdrResponder {
    @SuppressLint("MissingPermission")
    suspend fun respond(sessionId: String, commandType: CommandType, context: Context, location: GeoPoint): OdrResponse? {
        if (commandType == CommandType.CollectSpeedTest) return speedTestResponse(sessionId, context, location)
        if (commandType != CommandType.CollectNetwork) return null
        // A missing telephony service yields null rather than a partial answer.
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? ?: return null
        // Without phone-state permission the read throws SecurityException, and UNKNOWN is used
        // then. A code that NetworkType.fromCode does not map becomes -1.
        val type = try { tm.dataNetworkType } catch (e: SecurityException) { TelephonyManager.NETWORK_TYPE_UNKNOWN }
        val cells = CellSnapshotFactory.current(context)
        // signalLevel falls back to 0 when the platform gives no SignalStrength.
        val networkData = OdrNetworkData(
            networkType = NetworkType.fromCode(type)?.ordinal ?: -1,
            signalLevel = tm.signalStrength?.level ?: 0,
            dbm = cells.signalLevels(),
            cellId = cells.cellIds(),
            timeStamp = currentTimeMillis(),
            location = location,
        )
        return OdrResponse(
            networkData = networkData,
            sessionId = sessionId,
            location = location,
            deviceInfo = DeviceInfoProvider.collect(context),
            packageName = AppInfo.packageName(context),
        )
    }

    /** The latest speed test the scheduled collector stored (SpeedTestDataCollector); null when there is none. */
    private suspend fun speedTestResponse(sessionId: String, context: Context, location: GeoPoint): OdrResponse? {
        // first() suspends until the DataStore emits its current contents. The measurements of all
        // stored transmissions are pooled and the one with the largest timestamp wins; an empty
        // store gives null.
        val latest = context.transmissionDataStore.data.first().transmission
            .flatMap { it.measurements }.maxByOrNull { it.metadata.timestamp } ?: return null
        val cells = CellSnapshotFactory.current(context)
        // Signal dBm, time and location come from the stored measurement, but the cell ids come
        // from the current snapshot. Missing latency or jitter becomes 0.
        val speedTestData = SpeedTestData(
            // RadioAccessTechnology's 2G, 3G, 4G come in NetworkType's order; each 5G kind is FIVE_G
            networkType = minOf(latest.rat, NetworkType.FIVE_G.ordinal),
            upload = latest.throughput,
            download = latest.bandwidth,
            ping = latest.latency ?: 0L,
            jitter = latest.jitter ?: 0L,
            dbm = latest.metadata.servingCells.map { it.dbm },
            cellId = cells.cellIds(),
            timeStamp = latest.metadata.timestamp,
            location = latest.metadata.location,
        )
        return OdrResponse(
            speedTestData = speedTestData,
            sessionId = sessionId,
            location = location,
            deviceInfo = DeviceInfoProvider.collect(context),
            packageName = AppInfo.packageName(context),
        )
    }

    companion object {
        fun currentTimeMillis(): Long = System.currentTimeMillis()
    }
}
