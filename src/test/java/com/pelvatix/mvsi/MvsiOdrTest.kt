package com.pelvatix.mvsi

import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.google.firebase.messaging.RemoteMessage
import com.pelvatix.mips.services.Start
import com.pelvatix.mvsi.domain.fcm.FcmClientService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.MqttBroker
import unnamed.CollectionSettings
import unnamed.Config
import unnamed.MqttSettings

/** MVSI on-demand requests: FCM data -> ODRHandlerWorker -> OdrResponse on the ODR topic. */
@RunWith(RobolectricTestRunner::class)
class MvsiOdrTest {
    private lateinit var app: Application
    private lateinit var broker: MqttBroker
    private lateinit var service: FcmClientService

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        Start.runWorkAtOnce(app)
        broker = MqttBroker()
        MqttSettings.setServerUri(app, broker.uri())
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.7; longitude = -74.0; time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        service = Robolectric.buildService(FcmClientService::class.java).create().get()
    }

    @After
    fun tearDown() {
        Config.USE_FAKE_ODR_RESPONSE = false
        broker.close()
        Start.stopWork()
    }

    private fun request(lat: Double, ttl: Long, start: Long = System.currentTimeMillis()) =
        RemoteMessage.Builder("mvsi@fcm").setData(
            mapOf(
                "startTimestamp" to start.toString(), "ttl" to ttl.toString(), "command" to "1",
                "sessionId" to "s-1", "lat" to lat.toString(), "lon" to "-74.0", "radius" to "500",
            )
        ).build()

    private fun awaitWork() {
        repeat(200) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            if (WorkManager.getInstance(app).getWorkInfos(
                    WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING)).get().isEmpty()) return
            Thread.sleep(50)
        }
        throw AssertionError("work did not finish")
    }

    @Test
    fun requestInRadiusIsAnsweredOnTheOdrTopic() {
        service.onMessageReceived(request(40.701, 60_000))
        awaitWork()

        val message = broker.messages.single()
        assertEquals("mvsi/odr", message.topic)
        assertTrue(message.text, message.text.contains("\"sessionId\":\"s-1\"") && message.text.contains("\"networkData\""))
    }

    @Test
    fun requestsOutOfRadiusOrTtlOrMalformedAreNotAnswered() {
        service.onMessageReceived(request(41.0, 60_000))
        service.onMessageReceived(request(40.7, 1_000, System.currentTimeMillis() - 5_000))
        service.onMessageReceived(RemoteMessage.Builder("mvsi@fcm").setData(mapOf("command" to "1")).build())
        awaitWork()

        assertTrue(broker.messages.isEmpty())
    }

    @Test
    fun fakeResponsesAreGeneratedSamplesUntilTheTtlEnds() {
        Config.USE_FAKE_ODR_RESPONSE = true
        service.onMessageReceived(request(40.7, 1_500))
        awaitWork()

        assertTrue(broker.messages.size in 2..99)
        assertTrue(broker.messages.all { it.topic == "mvsi/odr" && it.text.contains("\"sessionId\":\"s-1\"") })
    }

    @Test
    fun tokenIsSaved() {
        service.onNewToken("token-1")
        assertEquals("token-1", CollectionSettings.getToken(app))
    }
}
