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

/** Builds the answer to an on-demand data request from what the device measures now. */
class OdrResponder {
    @SuppressLint("MissingPermission")
    suspend fun respond(sessionId: String, commandType: CommandType, context: Context, location: GeoPoint): OdrResponse? {
        if (commandType != CommandType.CollectNetwork) return null
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? ?: return null
        val type = try { tm.dataNetworkType } catch (e: SecurityException) { TelephonyManager.NETWORK_TYPE_UNKNOWN }
        val cells = CellSnapshotFactory.current(context)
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

    companion object {
        fun currentTimeMillis(): Long = System.currentTimeMillis()
    }
}
