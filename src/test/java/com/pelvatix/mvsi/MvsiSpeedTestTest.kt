package com.pelvatix.mvsi

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.firebase.messaging.RemoteMessage
import com.pelvatix.mips.services.Start
import com.pelvatix.mvsi.domain.fcm.FcmClientService
import com.pelvatix.mvsi.domain.collectors.SpeedTestDataCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTelephonyManager
import stubs.MqttBroker
import stubs.SpeedTestServer
import unnamed.EventPreferences
import unnamed.MqttSettings
import unnamed.NetworkWrapper
import unnamed.RadioAccessTechnology
import unnamed.TransmissionValue
import unnamed.transmissionDataStore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID

/** MVSI scheduled speed test: app start -> SchedulerWorker -> PeriodicScheduler -> SpeedTestDataCollector -> transmission store. */
@RunWith(RobolectricTestRunner::class)
class MvsiSpeedTestTest {
    private lateinit var app: Application
    private lateinit var server: SpeedTestServer
    private lateinit var broker: MqttBroker

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        Start.runWorkAtOnce(app)
        server = SpeedTestServer()
        broker = MqttBroker()
        MqttSettings.setServerUri(app, broker.uri())
        NetworkWrapper.setServers(app, server.url(), server.pingAddress())
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.7; longitude = -74.0 }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        network(TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA)
    }

    @After
    fun tearDown() {
        server.close()
        broker.close()
        Start.stopWork()
    }

    private fun network(type: Int, override: Int) {
        val tm = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        tm.setDataNetworkType(type)
        tm.setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(type, override))
    }

    private fun today() = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().time)

    private fun stored(): List<TransmissionValue> = runBlocking { app.transmissionDataStore.data.first().transmission }

    private fun await(id: UUID) {
        repeat(400) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            if (WorkManager.getInstance(app).getWorkInfoById(id).get().state.isFinished) return
            Thread.sleep(50)
        }
        throw AssertionError("work did not finish")
    }

    private fun runCollector() {
        val work = OneTimeWorkRequest.Builder(SpeedTestDataCollector::class.java).build()
        WorkManager.getInstance(app).enqueue(work)
        await(work.id)
    }

    @Test
    fun scheduledSpeedTestMeasuresAgainstTheServerAndStoresTheDay() {
        // the app starts as on a phone: WorkManager is there before Application.onCreate
        app.onCreate()
        await(WorkManager.getInstance(app).getWorkInfosForUniqueWork("SchedulerWorker").get().single().id)
        repeat(400) {
            if (stored().isNotEmpty()) return@repeat
            shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50)
        }

        val day = stored().single()
        assertEquals(today(), day.key)
        val measurement = day.measurements.single()
        assertEquals(RadioAccessTechnology.FIVE_G_NSA.ordinal, measurement.rat)
        assertTrue(measurement.bandwidth > 0 && measurement.throughput > 0)
        assertEquals(60, measurement.samples.size)
        assertEquals(24 * 60 * 60_000L, measurement.interval)
        assertEquals(40.7, measurement.metadata.location.latitude, 0.0)
        assertEquals(1_000_000L, server.uploaded.get())
        assertTrue(server.downloaded.get() >= 2_000_000L)

        // an on-demand speed-test request is answered with it on the ODR topic
        Robolectric.buildService(FcmClientService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("mvsi@fcm").setData(mapOf(
                "startTimestamp" to System.currentTimeMillis().toString(), "ttl" to "60000", "command" to "2",
                "sessionId" to "s-2", "lat" to "40.7", "lon" to "-74.0", "radius" to "500")).build())
        repeat(200) {
            if (broker.messages.any { it.topic == "mvsi/odr" }) return@repeat
            shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50)
        }
        val answer = broker.messages.single { it.topic == "mvsi/odr" }.text
        assertTrue(answer, answer.contains("\"speedTestData\":{\"networkType\":3,\"upload\":${measurement.throughput}"))
    }

    @Test
    fun withoutCollectionConsentTheAppStartSchedulesNothing() {
        EventPreferences.setDataCollectionEnabled(app, false)
        app.onCreate()
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("SchedulerWorker").get().isEmpty())
    }

    @Test
    fun onlyThreeGUpToMmWaveIsMeasuredAndADayCollectsItsRuns() {
        network(TelephonyManager.NETWORK_TYPE_NR, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE)
        runCollector()
        network(TelephonyManager.NETWORK_TYPE_EDGE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE)
        runCollector()
        assertTrue(stored().isEmpty())
        assertEquals(0L, server.downloaded.get())

        network(TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED)
        runCollector()
        network(TelephonyManager.NETWORK_TYPE_UMTS, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE)
        runCollector()
        assertEquals(
            listOf(RadioAccessTechnology.FIVE_G_NSA_MMWAVE.ordinal, RadioAccessTechnology.THREE_G.ordinal),
            stored().single().measurements.map { it.rat })
    }

    @Test
    fun skippedSpeedTestGivesTheCellularNetworkBack() {
        network(TelephonyManager.NETWORK_TYPE_EDGE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE)
        runCollector()
        assertNull((app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).boundNetworkForProcess)
    }

    @Test
    fun pingServerDownStoresNothingButNoPingServerMeasuresWithZeroPing() {
        NetworkWrapper.setServers(app, server.url(), "127.0.0.1:1")
        runCollector()
        assertTrue(stored().isEmpty())

        NetworkWrapper.setServers(app, server.url(), "")
        runCollector()
        val measurement = stored().single().measurements.single()
        assertEquals(0L, measurement.latency)
        assertEquals(0L, measurement.jitter)
    }
}
