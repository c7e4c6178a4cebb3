package com.pelvatix.echo.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.os.SystemClock
import unnamed.EchoPreferences

/**
 * Base of the network event receivers. Right after a boot or SIM change (stored by Receiver as an
 * uptime) the network settles, so events of that quiet time are not taken as real.
 */
abstract class BaseReceiver : BroadcastReceiver() {
    fun isNetworkQuietTime(context: Context): Boolean {
        val trigger = EchoPreferences.getLong(context, "last_network_quiet_time_trigger_event", -1L)
        if (trigger < 0) return false
        val elapsed = SystemClock.uptimeMillis() - trigger
        return elapsed in 0 until NETWORK_QUIET_TIME_MILLIS
    }

    companion object {
        const val NETWORK_QUIET_TIME_MILLIS = 120_000L
    }
}
