/*
 * Serializes a fresh MBARequest with Gson and posts it through MBAServerRequest to the mbaPolicy
 * path. A non-null answer posts the notification under NOTIFICATION_ID and records through
 * NotificationStatus that it was shown. A null answer sets a one-shot alarm that broadcasts
 * RETRY_ACTION to MBABroadcastReceiver after retryIntervalMillis. The optional onDone callback
 * runs after either outcome and also on cancel.
 */
package com.pelvatix.mips.services.mba_policy

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.pelvatix.mips.services.mba_policy.receiver.MBABroadcastReceiver
import com.pelvatix.mips.services.mba_policy.request.MBARequest
import com.pelvatix.mips.services.mba_policy.request.MBAServerRequest
import unnamed.NotificationStatus

/**
 * Sends this line's MBA request (MBARequest: header and MDN/IMEI body) to the MBA policy service.
 * An answer shows the promotion notification of com.cybemex.ecid once; no answer sets an alarm that
 * sends the retry action to MBABroadcastReceiver.
 */
class MBAPolicyClient(private val context: Context) {

    fun sendRequest(onDone: (() -> Unit)? = null) {
        val body = Gson().toJson(MBARequest.getNewInstance(context, null))
        MBAServerRequest(context, object : MBAServerRequest.IServerResponse {
            override fun onServerResponse(value: String?, returnValue: String?) {
                // Any non-null value counts as an answer; its content is not read.
                if (value != null) {
                    LogUtils.logger.log("MBA policy answered")
                    NotificationHelper.instance.showNotification(context, NOTIFICATION_ID)
                    NotificationStatus.companion.setNotificationShown(context)
                } else {
                    scheduleRetry(context)
                }
                onDone?.invoke()
            }

            override fun onServerCancel() {
                onDone?.invoke()
            }
        }, PATH).execute(PATH, body)
    }

    companion object {
        const val PATH = "mbaPolicy"
        const val NOTIFICATION_ID = 12345
        const val RETRY_ACTION = "com.pelvatix.mips.services.mba_policy.retry_on_failure"
        /**
         * Exposed as a plain static field for Java callers; it is one hour unless changed.
         */
        @JvmField
        var retryIntervalMillis = AlarmManager.INTERVAL_HOUR

        fun scheduleRetry(context: Context) {
            val intent = Intent(RETRY_ACTION).setClass(context, MBABroadcastReceiver::class.java)
            // Request code 0 with the same action and receiver gives the same PendingIntent each
            // time, so a new alarm replaces a pending retry instead of adding a second one.
            val pending = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + retryIntervalMillis, pending)
        }
    }
}
