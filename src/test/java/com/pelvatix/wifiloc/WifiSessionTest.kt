package com.pelvatix.wifiloc

import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import com.pelvatix.mips.services.Start
import com.pelvatix.wifiloc.receiver.ConnectivityChangedReceiver
import com.pelvatix.wifiloc.service.DataCollector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWifiInfo
import stubs.WifiLocServer
import unnamed.ApiClient
import unnamed.WifiEventRepository
import unnamed.WifiPrefs

/** Wi-Fi sessions: connectivity change -> DataCollector -> WifiEventRepository -> upload. */
@RunWith(RobolectricTestRunner::class)
class WifiSessionTest {
    private lateinit var app: Application
    private lateinit var server: WifiLocServer

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        server = WifiLocServer()
        ApiClient.setUrls(app, server.url())
        ConnectivityChangedReceiver.lastBroadcastTime = 0L
        ConnectivityChangedReceiver.lastEvent = ""
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.7; longitude = -74.0 }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    }

    @After
    fun tearDown() = server.close()

    private fun onNetwork(transport: Int) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(transport)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** The broadcast to the session receiver, then the service it starts, run as the system would. */
    private fun broadcast(until: () -> Boolean) {
        Start.deliver(app, Intent("android.net.conn.CONNECTIVITY_CHANGE")
            .setClassName(app, "com.pelvatix.wifiloc.receiver.ConnectivityChangedReceiver"))
        val started = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == DataCollector::class.java.name }
        Robolectric.buildService(DataCollector::class.java, started).create().startCommand(0, 1)
        repeat(200) {
            if (until()) return
            shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50)
        }
        throw AssertionError("DataCollector did not finish: uploads=${server.uploads} pending=${WifiEventRepository(app).pending().map { it["kind"] }} state=${WifiPrefs.getState(app)}")
    }

    @Test
    fun sessionIsRecordedAndUploadedWhenItEnds() {
        val wifi = ShadowWifiInfo.newInstance()
        shadowOf(wifi).setSSID("home")
        shadowOf(wifi).setBSSID("00:11:22:33:44:55")
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(wifi)
        onNetwork(NetworkCapabilities.TRANSPORT_WIFI)
        val repository = WifiEventRepository(app)
        broadcast { repository.pending().any { it["kind"] == "connect" } }

        assertEquals("CONNECTED", WifiPrefs.getState(app))
        val connect = repository.pending().first { it["kind"] == "connect" }.toString()
        assertTrue(connect, connect.contains("ipAddress=127.0.0.1") && connect.contains("captivePortal=false"))

        Thread.sleep(1100)
        onNetwork(NetworkCapabilities.TRANSPORT_CELLULAR)
        broadcast { server.uploads.isNotEmpty() && repository.pending().isEmpty() }

        val upload = server.uploads.single()
        assertTrue(upload, upload.contains("\"kind\":\"connect\"") && upload.contains("\"kind\":\"disconnect\""))
        // whole numbers go as the events hold them, without a fraction or an exponent
        assertTrue(upload, Regex("\"timestamp\":\\d{13}[,}]").containsMatchIn(upload))
        assertTrue(upload, Regex("\"rssi\":-?\\d+[,}]").containsMatchIn(upload))
        assertTrue(upload, Regex("\"durationMillis\":\\d+[,}]").containsMatchIn(upload))
        assertFalse(upload, Regex("\"(timestamp|rssi|linkSpeed|frequency|durationMillis|rxBytes|txBytes)\":-?[\\d.]+[.E]")
            .containsMatchIn(upload))
        assertEquals("DISCONNECTED", WifiPrefs.getState(app))
        assertTrue(WifiPrefs.getLastUploadTime(app) > 0)
    }
}
