/*
 * Handles boot, app-update, data-SIM and plan-change broadcasts by running one EwdSession per
 * broadcast off the main thread. onReceive first lets EwdUtil react to boot or update. For each of
 * the four accepted actions it then starts a goAsync coroutine on IO, which opens a session, calls
 * process with the mapped EntryPoint and closes the session through use. Any other action is
 * logged and ignored.
 */
package com.pelvatix.mips.venuemgmt.ewd

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import unnamed.EntryPoint
import unnamed.Logger
import unnamed.EwdSession
import unnamed.EwdUtil
import unnamed.ReceiverAsync

class EwdInProgressReceiver : BroadcastReceiver() {

    /**
     * Every action accepted by onReceive has a case here, so Unknown is returned only if the two
     * lists drift apart.
     */
    private fun mapActionToEntryPoint(action: String): EntryPoint {

        val entryPoint = when (action) {

            "com.pelvatix.mips.fivegexp.action.PLAN_CHANGE" -> EntryPoint.Vzw5gExpChange

            "android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED" -> EntryPoint.DataSimChange

            Intent.ACTION_BOOT_COMPLETED -> EntryPoint.BootComplete

            Intent.ACTION_MY_PACKAGE_REPLACED -> EntryPoint.AppUpdate

            else -> {
                Logger.warn(TAG, "getEntryPointFromAction - unmapped action '$action'")
                EntryPoint.Unknown
            }
        }
        return entryPoint
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        // The platform parameters are nullable, so the method returns without logging when the
        // context, the intent or the action is missing.
        if (context == null || intent == null || intent.action == null)
            return

        Logger.info(TAG, "onReceive - processing broadcast '${intent.action}'")

        when (intent.action) {

            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED -> {
                // This call runs synchronously on the receiving thread, before the session work is
                // scheduled, and only for boot or update.
                EwdUtil.onBootOrAppUpdate()
            }
        }

        // The application context is captured before the coroutine, so the async work holds it
        // rather than the receiver's context.
        val applicationContext = context.applicationContext
        val action = intent.action

        when (action) {

            "com.pelvatix.mips.fivegexp.action.PLAN_CHANGE",
            "android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED",
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED -> {

                ReceiverAsync.goAsync(this, Dispatchers.IO) {

                    try {
                        // use closes the session even when process throws, and the exception then
                        // reaches the catch below and is logged.
                        EwdSession(applicationContext!!).use {
                            it.process(applicationContext!!, mapActionToEntryPoint(action))
                        }
                    } catch (e: Exception) {
                        Logger.error(TAG, "onReceive - exception processing broadcast", e)
                    }
                }
            }

            else -> {
                Logger.warn(TAG, "onReceive - ignoring unexpected action '$action'")
            }
        }
    }

    companion object {
        private const val TAG = "EwdInProgRcvr"
    }
}
