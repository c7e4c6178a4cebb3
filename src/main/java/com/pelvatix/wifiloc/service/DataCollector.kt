package com.pelvatix.wifiloc.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.TrafficStats
import android.net.wifi.WifiManager
import android.os.Bundle

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import kotlinx.coroutines.Dispatchers
import unnamed.AccessPointData
import unnamed.ApiClient
import unnamed.CellIdProvider
import unnamed.EventType
import unnamed.HashUtil
import unnamed.LocationData
import unnamed.LocationProvider
import unnamed.Logger
import unnamed.R
import unnamed.RequestInterceptor
import unnamed.ScanResultData
import unnamed.WifiConnectEventData
import unnamed.WifiDisconnectEventData
import unnamed.WifiEvent
import unnamed.WifiEventRepository
import unnamed.WifiInfoParser
import unnamed.WifiLocManager
import unnamed.WifiPrefs
import unnamed.WifiScanEventData
import androidx.core.content.ContextCompat

class DataCollector : Service() {
    private val events = mutableListOf<WifiEvent>()
    private lateinit var wifiMgr: WifiManager
    private val scope = CoroutineScope(Dispatchers.IO)

    override fun onBind(intent: Intent): Nothing? = null

    override fun onCreate() {
        super.onCreate()
        Logger.d("DataCollector", "onCreate")
        wifiMgr = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
    }

    override fun onDestroy() {
        // Cancelling the scope stops any in-flight event handling and pending scan saves when the
        // service is destroyed.
        scope.cancel()
        super.onDestroy()
        Logger.d("DataCollector", "onDestroy")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        scope.launch {
            intent?.extras?.let {
                val event = it.getString("event") ?: return@launch
                val timestamp = it.getLong("timestamp", System.currentTimeMillis())
                val bssid = it.getString("bssid")
                val ssid = it.getString("ssid")

                val item = WifiEvent(timestamp, event, bssid, ssid)
                events.add(item)
                Logger.i("DataCollector", "onStartCommand(): $item added to event list")

                handleWork(item)
                removeEvent(item.timestamp)
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed; the recreated
        // start may have a null intent, which the code above skips.
        return START_STICKY
    }

    private suspend fun handleWork(inputData: WifiEvent) {
        Logger.d("DataCollector", "doWork inputData: $inputData")
        // handle timestamp
        val timestamp = inputData.timestamp
        val ssid = inputData.ssid
        val bssid = inputData.bssid
        val event = inputData.event

        when (event) {
            "CONNECTED" -> {
                WifiLocManager.getInstance().onConnected(applicationContext)

                // onConnected is notified even for events with an empty SSID, which are then
                // skipped.
                if (ssid.isNullOrEmpty()) {
                    // if the ssid is empty, it is an error.
                    Logger.i("DataCollector", "SSID cannot be null. Skip event.")
                    return
                }

                val intState = WifiPrefs.getState(applicationContext)

                // A CONNECTED event arriving while already connected to a different SSID or BSSID
                // closes the old session with reason "M" and does not open a new one in this call.
                if (intState == "CONNECTED") {
                    if (isSsidOrBssidChanged(ssid, bssid)) {
                        Logger.i("DataCollector", "SSID or BSSID is changed, so handle it as disconnect.")
                        handleDisconnected(timestamp, "M")
                        return
                    }
                }
                // Any stored state other than "DISCONNECTED", including an unset one, is treated
                // as already connected and skips the connect handling.
                if (intState != "DISCONNECTED") {
                    Logger.i("DataCollector", "Already connected to this access point.")
                    return
                }

                handleConnected(timestamp)
            }

            "DISCONNECTED" -> {
                handleDisconnected(timestamp, "A")

                val isDailyUpload = applicationContext.resources.getBoolean(R.bool.wifiloclib_upload_once_a_day)
                val currentTimeMillis = System.currentTimeMillis()
                // Uploads on every disconnect unless the daily flag is set; then only when more
                // than 24 * 60 * 60 * 1000 = 86,400,000 ms have passed since the last recorded
                // upload.
                if (!isDailyUpload || currentTimeMillis - WifiPrefs.getLastUploadTime(applicationContext) > 24 * 60 * 60 * 1000) {
                    WifiLocManager.getInstance().requestUpload(applicationContext)
                }
            }
        }
    }

    private suspend fun fetchIpAddress(): String {
        return try {
            val response = ApiClient.createIpApi(applicationContext, RequestInterceptor(applicationContext)).getIpAddress()
            if (response.isSuccessful) {
                // Any HTTP error, empty body or exception yields the fixed text "NOT RETRIEVABLE"
                // rather than null, so the saved event always has a value.
                response.body()?.ip ?: "NOT RETRIEVABLE"
            } else {
                Logger.e("DataCollector", "get returned ip address error: ${response.code()}")
                "NOT RETRIEVABLE"
            }
        } catch (e: Exception) {
            Logger.e("DataCollector", "get returned ip address error: ${e.message}")
            "NOT RETRIEVABLE"
        }
    }

    private suspend fun handleConnected(timestamp: Long) {
        // store event state
        WifiPrefs.setState(applicationContext, "CONNECTED")
        WifiPrefs.setStateTimestamp(applicationContext, timestamp)

        val wifiInfo = wifiMgr.connectionInfo
        // Scan results are read only when fine location permission is granted; otherwise they stay
        // null and the scan event carries no access points.
        val scanResults = wifiMgr.takeIf {
            ContextCompat.checkSelfPermission(applicationContext, "android.permission.ACCESS_FINE_LOCATION") == 0
        }?.scanResults

        val sessionId = UUID.randomUUID().toString()
        WifiPrefs.setEventId(applicationContext, sessionId)
        WifiPrefs.setLastKnownSsid(applicationContext, wifiInfo.ssid)
        WifiPrefs.setLastKnownBssid(applicationContext, wifiInfo.bssid)
        // Wi-Fi traffic is estimated as total bytes minus mobile bytes at connect time; these
        // counters are stored so the disconnect side can work out usage for the session.
        val rxBytes = TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes();
        val txBytes = TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes();
        WifiPrefs.setRxBytes(applicationContext, rxBytes)
        WifiPrefs.setTxBytes(applicationContext, txBytes)
        WifiPrefs.setConnectedTimestamp(applicationContext, timestamp)

        // The hash changes whenever the BSSID changes.
        val didOrUuid = WifiPrefs.getUuid(applicationContext) ?: UUID.randomUUID().toString().also {
            WifiPrefs.setUuid(applicationContext, it)
        }
        // The stored UUID is created once and reused, so the hash is stable per device and access
        // point and changes only when the BSSID changes.
        val did = HashUtil.hash(didOrUuid + wifiInfo.bssid)
        WifiPrefs.setLastKnownDid(applicationContext, did)

        // parse
        val scanResult = scanResults?.find { it.BSSID == wifiInfo.bssid }
        val pd = scanResult?.let { AccessPointData(it) }

        val wifiConnected = WifiInfoParser.parseConnected(wifiInfo, scanResults?.size, pd)
        Logger.d("DataCollector", "Wi-Fi CONNECTED info: $wifiConnected")

        // determine location
        val currentLocation = LocationProvider(applicationContext).getCurrentLocation()
        Logger.d("DataCollector", "location: $currentLocation")

        // determine cell ID
        val cellId = CellIdProvider().getCellId(applicationContext)?.let { "$it" }
        Logger.d("DataCollector", "cellId: $cellId")

        // store scan results
        scope.launch(Dispatchers.IO) {
            // parse
            val wifiScans = scanResults?.map { result -> ScanResultData(result) }
            val wifiScanEvent = WifiScanEventData(timestamp, cellId, "C", currentLocation?.let { LocationData(it) }, wifiScans)
            Logger.d("DataCollector", "Wi-Fi SCAN data: $wifiScanEvent")

            WifiEventRepository(applicationContext).saveScanEvent(wifiScanEvent)
        }

        val db = WifiEventRepository(applicationContext)

        // check 204
        val is204 = check204()

        // check ip address
        val ipAddress = fetchIpAddress()

        val wifiConnectEventData = WifiConnectEventData(
            timestamp,
            sessionId,
            EventType.CONNECTED,
            did,
            cellId,
            is204,
            ipAddress,
            wifiConnected,
            currentLocation?.let { LocationData(it) }
        )
        db.saveConnectEvent(wifiConnectEventData).onFailure { e ->
            Logger.e("DataCollector", "Wifi connect event save failed: ${e.message}")
        }
    }

    private suspend fun handleDisconnected(timestamp: Long, reason: String) {
        // store event state
        WifiPrefs.setState(applicationContext, "DISCONNECTED")
        WifiPrefs.setStateTimestamp(applicationContext, timestamp)

        val sessionId = WifiPrefs.getEventId(applicationContext)
        // A disconnect with no stored session id or device hash has no matching connect, so
        // nothing is saved; the state is still set to DISCONNECTED above.
        if (sessionId == null) {
            Logger.d("DataCollector", "eventId is null, ignoring EVENT_DISCONNECT")
            return
        }

        val did = WifiPrefs.getLastKnownDid(applicationContext)
        if (did.isNullOrEmpty()) {
            Logger.d("DataCollector", "lastKnownDid is empty, ignoring EVENT_DISCONNECT")
            return
        }

        // parse
        val wifiDisconnected = WifiInfoParser.parseDisconnected(applicationContext, timestamp)
        Logger.d("DataCollector", "Wi-Fi DISCONNECTED info: $wifiDisconnected")
        // Stored connection info is cleared after parsing so a later disconnect cannot reuse this
        // session's values.
        WifiInfoParser.clearStoredInfo(applicationContext)

        // determine cell ID
        val cellId = CellIdProvider().getCellId(applicationContext)?.let { "$it" }
        Logger.d("DataCollector", "cellId: $cellId")

        // store
        val db = WifiEventRepository(applicationContext)
        val wifiDisconnectEventData = WifiDisconnectEventData(timestamp, sessionId, EventType.DISCONNECTED, did, cellId, reason, wifiDisconnected)
        db.saveDisconnectEvent(wifiDisconnectEventData).onFailure { e ->
            Logger.e("DataCollector", "Wifi disconnect event save failed: ${e.message}")
        }
    }

    private fun removeEvent(timestamp: Long) {
        // The service stops itself only when no queued events remain, so concurrent start commands
        // keep it alive until the last one finishes.
        events.removeAll { it.timestamp == timestamp }

        if (events.isEmpty()) {
            stopSelf()
        }
    }

    private fun isSsidOrBssidChanged(ssid: String?, bssid: String?): Boolean {
        val lastKnownSsid = WifiPrefs.getLastKnownSsid(applicationContext)
        val lastKnownBssid = WifiPrefs.getLastKnownBssid(applicationContext)

        Logger.d("DataCollector", "last known SSID: $lastKnownSsid, BSSID: $lastKnownBssid")

        return ssid != lastKnownSsid || bssid != lastKnownBssid
    }

    private suspend fun check204(): Boolean {
        return try {
            val response = ApiClient.createConnectivityApi(applicationContext).get204()
            // Returns true when the response code is anything other than 204; a failed request
            // returns false.
            response.code() != 204
        } catch (e: Exception) {
            Logger.e("DataCollector", "get204 api error: ${e.message}")
            false
        }
    }

    companion object {
        /**
         * Start DataCollector service.
         *
         * @param context this context
         * @param extras extras bundle
         */
        fun start(context: Context, extras: Bundle) {
            // Start failures, for example when background starts are not allowed, are logged
            // instead of thrown to the caller.
            try {
                val intent = Intent(context, DataCollector::class.java)
                intent.putExtras(extras)
                context.startService(intent)
            } catch (e: Exception) {
                Logger.e("DataCollector", "start error: ${e.message}")
            }
        }

        /**
         * Stop DataCollector service.
         *
         * @param context this context
         */
        fun stop(context: Context) {
            val intent = Intent(context, DataCollector::class.java)
            context.stopService(intent)
        }
    }
}
