package com.pelvatix.mvsi

import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.pelvatix.mips.services.Start
import com.pelvatix.mvsi.domain.workers.PublisherWorker
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.MqttBroker
import unnamed.AppConfig
import unnamed.CallDropReasons
import unnamed.DeviceRecord
import unnamed.EventPreferences
import unnamed.EventType
import unnamed.MqttPublisher
import unnamed.MqttSettings
import unnamed.eventsDataStore
import unnamed.publisherStore
import unnamed.spanStore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** MVSI: call drops and connectivity changes collected into the day's store and published over MQTT. */
@RunWith(RobolectricTestRunner::class)
class MvsiTest {
    private lateinit var app: Application
    private lateinit var broker: MqttBroker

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
        // the phone's data network is cellular
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @After
    fun tearDown() {
        AppConfig.SEND_EVENTS_IMMEDIATELY = false
        MqttPublisher.maxMessageBytes = 256 * 1024
        broker.close()
        Start.stopWork()
    }

    private fun callDrop() = Intent("com.pelvatix.provider.Settings.PHONE_STATE_MODIFY")
        .putExtra("state", "CALL_STATE_IDLE").putExtra("reason", CallDropReasons.getAll()[0])

    private fun awaitWork() {
        repeat(200) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            val open = WorkManager.getInstance(app).getWorkInfos(
                WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING)).get()
            if (open.isEmpty()) return
            Thread.sleep(50)
        }
        throw AssertionError("work did not finish")
    }

    private fun today() = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().time)

    @Test
    fun callDropIsStoredForTheDay() = runBlocking {
        Start.deliver(app, callDrop())
        awaitWork()

        val days = eventsDataStore(app).data.first().days
        assertEquals(today(), days.single().date)
        val event = days.single().eventData.single()
        assertEquals(EventType.CALL_DROP.ordinal, event.type)
        assertEquals(CallDropReasons.getAll()[0], event.data)
        assertEquals(40.7, event.location.latitude, 0.0)
        assertEquals(1, EventPreferences.getEventCount(app))
    }

    @Test
    fun callDropIsPublishedAtOnceWhenConfigured() {
        AppConfig.SEND_EVENTS_IMMEDIATELY = true
        Start.deliver(app, callDrop())
        awaitWork()

        val message = broker.messages.single()
        assertEquals("mvsi/data", message.topic)
        assertTrue(message.text, message.text.contains("\"eventType\":0"))
    }

    @Test
    fun connectivityChangePublishesTheStoredDays() = runBlocking {
        Start.deliver(app, callDrop())
        awaitWork()
        Start.deliver(app, Intent("com.pelvatix.net.CONNECTIVITY_CHANGE"))
        awaitWork()

        val message = broker.messages.single()
        assertTrue(message.text, message.text.contains("\"callSessions\":[{\"type\":0"))
        // sent data leaves the stores
        assertTrue(app.publisherStore.data.first().devices.isEmpty())
        assertTrue(eventsDataStore(app).data.first().days.isEmpty())
        // published today: the next connectivity change does not publish again
        Start.deliver(app, Intent("com.pelvatix.net.CONNECTIVITY_CHANGE"))
        awaitWork()
        assertEquals(1, broker.messages.size)
    }

    @Test
    fun collectAndPublishTriggerPublishesTheStoredDays() = runBlocking {
        Start.deliver(app, callDrop())
        awaitWork()
        Start.deliver(app, Intent("com.pelvatix.mvsi.intent.action.COLLECT_AND_PUBLISH"))
        repeat(100) {
            if (broker.messages.isNotEmpty()) return@repeat
            shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50)
        }

        assertTrue(broker.messages.single().text.contains("\"callSessions\":[{\"type\":0"))
    }

    @Test
    fun tooLargeDataIsPublishedInFiveParts() = runBlocking {
        val big = "x".repeat(3000)
        app.publisherStore.updateData {
            it.copy(devices = listOf(DeviceRecord(today(), metaData = listOf(big), crashReports = listOf(big))))
        }
        MqttPublisher.maxMessageBytes = 5000
        Start.deliver(app, Intent("com.pelvatix.net.CONNECTIVITY_CHANGE"))
        awaitWork()

        assertEquals(5, broker.messages.size)
        assertTrue(broker.messages.all { it.text.length < 5000 })
        assertTrue(app.publisherStore.data.first().devices.isEmpty())
    }

    @Test
    fun closedCoverageSpanIsPublished() = runBlocking {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val connected = cm.activeNetworkInfo
        // on a data connection the connectivity change opens a span (the day's publisher has nothing yet)
        Start.deliver(app, Intent("com.pelvatix.net.CONNECTIVITY_CHANGE"))
        awaitWork()
        assertEquals(null, app.spanStore.data.first().spans.single().completedSpanDetails)
        assertTrue(broker.messages.isEmpty())

        // the connection is lost: the span closes
        shadowOf(cm).setActiveNetworkInfo(null)
        Start.deliver(app, Intent("com.pelvatix.net.CONNECTIVITY_CHANGE"))
        awaitWork()
        assertTrue(app.spanStore.data.first().spans.single().completedSpanDetails != null)

        // back on a connection a new span opens; the publisher's next run sends the closed one
        shadowOf(cm).setActiveNetworkInfo(connected)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        Start.deliver(app, Intent("com.pelvatix.net.CONNECTIVITY_CHANGE"))
        awaitWork()
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(PublisherWorker::class.java))
        awaitWork()

        val message = broker.messages.single()
        assertTrue(message.text, message.text.contains("\"coverages\":[{\"start\":{\"timestamp\":"))
        assertTrue(message.text, message.text.contains("\"end\":{\"timestamp\":"))
        // sent coverages leave the store; the open span stays for a later publish
        assertTrue(app.publisherStore.data.first().coverages.isEmpty())
        assertEquals(null, app.spanStore.data.first().spans.single().completedSpanDetails)
    }

    @Test
    fun eventsStopAtOneThousandADay() = runBlocking {
        EventPreferences.setLastEventDate(app, today())
        EventPreferences.setEventCount(app, 1000)
        Start.deliver(app, callDrop())
        awaitWork()

        assertTrue(eventsDataStore(app).data.first().days.isEmpty())
    }
}
