/*
 * Runs a collect-and-publish task on an IO coroutine when a broadcast with one custom action
 * arrives and data collection is enabled, loading collection settings first. Broadcasts with other
 * actions, or received while collection is disabled, do nothing further.
 */
package com.pelvatix.mvsi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.AppLogger
import unnamed.CollectAndPublishTask
import unnamed.CollectionTask
import unnamed.DataCollectionConsent

class TriggerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Null context or intent ends processing before the consent check.
        if (context == null || intent == null) return

        // Check if data collection is enabled before processing
        if (!DataCollectionConsent.isDataCollectionEnabled(context)) {
            AppLogger.info("TriggerReceiver", "Data collection is disabled")
            return
        }

        // Unmatched actions fall through without logging.
        when (intent.action) {
            ACTION_COLLECT_AND_PUBLISH -> {
                AppLogger.debug("TriggerReceiver", "onReceive: ${intent.action}")

                // Run the collection in a coroutine
                val collector = CollectAndPublishTask()
                // The scope is created per broadcast and not kept, so settings loading and
                // execution run off the main thread.
                CoroutineScope(Dispatchers.IO).launch {
                    val settings = CollectionTask.loadSettings(context)
                    collector.execute(context, settings)
                }
            }
        }
    }

    companion object {
        private const val ACTION_COLLECT_AND_PUBLISH = "com.pelvatix.mvsi.intent.action.COLLECT_AND_PUBLISH"
    }
}
