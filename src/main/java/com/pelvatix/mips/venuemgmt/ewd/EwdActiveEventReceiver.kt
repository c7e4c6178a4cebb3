/*
 * Receives wifi-state and connectivity broadcasts and forwards them to EwdEventProcessor off the
 * main thread. onReceive picks a handler by action and runs it through ReceiverAsync.goAsync on
 * the IO dispatcher, where exceptions are logged and not rethrown. Both handlers map the action to
 * an EntryPoint through actionToEntryPoint, so the processor knows which broadcast triggered it.
 * The wifi handler also decodes the current and previous wifi states from the intent extras.
 */
package com.pelvatix.mips.venuemgmt.ewd

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import kotlinx.coroutines.Dispatchers
import unnamed.EntryPoint
import unnamed.EwdEventProcessor
import unnamed.Logger
import unnamed.EwdUtil
import unnamed.ReceiverAsync

class EwdActiveEventReceiver : BroadcastReceiver() {

    private fun actionToEntryPoint(action: String?): EntryPoint {
        // A null action is replaced by "NULL" before matching, so it falls to the else branch and
        // yields Unknown rather than failing.
        return when (action ?: "NULL") {
            WifiManager.WIFI_STATE_CHANGED_ACTION -> EntryPoint.WifiStateChange
            ConnectivityManager.CONNECTIVITY_ACTION -> EntryPoint.ConnectivityChange
            "com.pelvatix.net.CONNECTIVITY_CHANGE" -> EntryPoint.VzwConnectivityChange
            else -> {
                Logger.warn(TAG, "getEntryPointForAction - no entry point mapped to action '$action'")
                EntryPoint.Unknown
            }
        }

    }

    /**
     * Both connectivity actions arrive here, and the entry point tells them apart:
     * CONNECTIVITY_ACTION maps to ConnectivityChange, while the custom action maps to
     * VzwConnectivityChange.
     */
    private suspend fun processConnectivityChange(context: Context, intent: Intent) {
        Logger.debug(TAG, "processConnectivityChange - action: ${intent.action}")
        EwdEventProcessor.onConnectivityChange(context, actionToEntryPoint(intent.action))
    }

    private suspend fun processWifiStateChange(context: Context, intent: Intent) {
        // Missing extras default to WIFI_STATE_UNKNOWN before WifiState.fromValue converts them.
        val state =
                WifiState.fromValue(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN))
        val previousState =
                WifiState.fromValue(intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN))
        Logger.info(TAG, "handling Wifi State change broadcast: ${intent.action} (state:$previousState -> $state)")

        // previousState is used only in the log line above and is not passed to the processor.
        EwdEventProcessor.onWifiStateChange(context, state, actionToEntryPoint(intent.action))
    }


    override fun onReceive(context: Context, intent: Intent) {
        // A null action is dropped silently, before any logging.
        if (intent.action == null)
            return

        Logger.verbose(TAG, "onReceive - received intent: ${EwdUtil.dump(intent)}")
        // The actions matched here must stay in step with actionToEntryPoint, because an action
        // added only here would reach the processor as Unknown.
        when (intent.action) {

            ConnectivityManager.CONNECTIVITY_ACTION,
            "com.pelvatix.net.CONNECTIVITY_CHANGE" -> {

                // goAsync keeps the broadcast alive while the suspend handler runs, and the
                // try/catch stops an exception from escaping the coroutine.
                ReceiverAsync.goAsync(this, Dispatchers.IO) {
                    try {
                        processConnectivityChange(context, intent)
                    } catch (e: Exception) {
                        Logger.error(TAG, "onReceive - exception processing connectivity change broadcast", e)
                    }
                }
            }

            WifiManager.WIFI_STATE_CHANGED_ACTION -> {

                ReceiverAsync.goAsync(this, Dispatchers.IO) {
                    try {
                        processWifiStateChange(context, intent)
                    } catch (e: Exception) {
                        Logger.error(TAG, "onReceive - exception processing wifi change broadcast", e)
                    }
                }
            }

            else -> {
                // Unmatched actions are only logged, and no coroutine is started for them.
                Logger.warn(TAG, "onReceive - ignoring unexpected broadcast action ${intent.action}")
            }
        }
    }

    companion object {
        private const val TAG = "ActEvtRcvr"
    }
}
