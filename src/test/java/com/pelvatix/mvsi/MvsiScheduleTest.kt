package com.pelvatix.mvsi

import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.pelvatix.mips.services.Start
import com.pelvatix.mvsi.domain.workers.RatDurationsDumpWorker
import com.pelvatix.mvsi.domain.workers.SchedulerWorker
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
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import unnamed.CurrentRat
import unnamed.PeriodicScheduler
import unnamed.Rat
import unnamed.RatDataStore
import unnamed.ScheduleStore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID

/** MVSI RAT history (connectivity change -> RatChangeEventWorker) and the scheduled workers. */
@RunWith(RobolectricTestRunner::class)
class MvsiScheduleTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        Start.runWorkAtOnce(app)
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.7; longitude = -74.0 }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    }

    @After
    fun tearDown() = Start.stopWork()

    private fun await(id: UUID) {
        repeat(200) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            if (WorkManager.getInstance(app).getWorkInfoById(id).get().state.isFinished) return
            Thread.sleep(50)
        }
        throw AssertionError("work did not finish")
    }

    private fun day(offset: Int) = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offset) }.time)

    @Test
    fun ratChangeIsRecordedForTheDay() = runBlocking {
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
            TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED)
        Start.deliver(app, Intent("com.pelvatix.net.CONNECTIVITY_CHANGE").putExtra("networkInfo", info))
        repeat(100) {
            if (RatDataStore.get(app).data.first().history.isNotEmpty()) return@repeat
            shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50)
        }

        val data = RatDataStore.get(app).data.first()
        assertEquals(Rat.LTE, data.currentRat.rat)
        val event = data.history.single().ratEvents.events.single()
        assertEquals(day(0), data.history.single().date)
        assertEquals(Rat.LTE.ordinal, event.rat)
    }

    @Test
    fun schedulerEnqueuesThePeriodicWorkersOnce() {
        val first = OneTimeWorkRequest.Builder(SchedulerWorker::class.java).build()
        WorkManager.getInstance(app).enqueue(first)
        await(first.id)

        val tagged = WorkManager.getInstance(app).getWorkInfosByTag(PeriodicScheduler.TAG).get()
        assertEquals(3, tagged.size)
        assertEquals(1, ScheduleStore.currentVersion(app))

        // same version, workers still enqueued: nothing is rescheduled
        val again = OneTimeWorkRequest.Builder(SchedulerWorker::class.java).build()
        WorkManager.getInstance(app).enqueue(again)
        await(again.id)
        assertEquals(tagged.map { it.id }.toSet(),
            WorkManager.getInstance(app).getWorkInfosByTag(PeriodicScheduler.TAG).get().map { it.id }.toSet())
    }

    @Test
    fun dumpCountsTheCurrentRatToYesterday() = runBlocking {
        RatDataStore.get(app).updateData { it.copy(currentRat = CurrentRat(Rat.NR, 0L)) }
        ShadowSystemClock.advanceBy(Duration.ofHours(25))
        val dump = OneTimeWorkRequest.Builder(RatDurationsDumpWorker::class.java).build()
        WorkManager.getInstance(app).enqueue(dump)
        await(dump.id)

        val yesterday = RatDataStore.get(app).data.first().history.single()
        assertEquals(day(-1), yesterday.date)
        assertTrue(yesterday.ratDurations.durations.containsKey(Rat.NR))
    }

    @Test
    fun dumpCountsTheTimeTheDeviceSleptOnTheRatBeforeMidnight() = runBlocking {
        RatDataStore.get(app).updateData { it.copy(currentRat = CurrentRat(Rat.NR, 0L)) }
        // the phone stays on NR, in deep sleep, for 25 hours
        ShadowSystemClock.simulateDeepSleep(Duration.ofHours(25))
        val dump = OneTimeWorkRequest.Builder(RatDurationsDumpWorker::class.java).build()
        WorkManager.getInstance(app).enqueue(dump)
        await(dump.id)

        val midnight = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        val nr = RatDataStore.get(app).data.first().history.single().ratDurations.durations.getValue(Rat.NR)
        assertEquals((Duration.ofHours(25).toMillis() - (System.currentTimeMillis() - midnight)).toDouble(), nr.toDouble(), 60_000.0)
    }
}
