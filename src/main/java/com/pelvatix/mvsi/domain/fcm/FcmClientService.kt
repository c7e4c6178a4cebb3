package com.pelvatix.mvsi.domain.fcm

import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pelvatix.mvsi.domain.odr.FakeODRHandlerWorker
import com.pelvatix.mvsi.domain.odr.ODRHandlerWorker
import unnamed.CollectionSettings
import unnamed.Config
import unnamed.Logger

/**
 * Client service for Firebase messaging (FCM)
 * Accepts FCM messages and handles token updates.
 */
class FcmClientService : FirebaseMessagingService() {
    
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        Logger.debug(LOG_TAG, "onMessageReceived${message.data}")

        // Messages are dropped, not queued, while collection is off; nothing is enqueued for them
        // later.
        if (!CollectionSettings.isDataCollectionEnabled(applicationContext)) {
            Logger.debug(LOG_TAG, "Data collection is disabled")
            return
        }
        // Build data for WorkManager
        val data: Data = Data.Builder()
            .putAll(message.data as Map<String, Any>)
            .build()
        
        // The FCM payload keys become the worker's input data, so they must match the keys
        // ODRHandlerWorker.parseRequest reads.
        WorkManager.getInstance(applicationContext).enqueue(
            if (Config.USE_FAKE_ODR_RESPONSE) {
                OneTimeWorkRequestBuilder<FakeODRHandlerWorker>()
                    .setInputData(data)
                    .build()
            } else {
                OneTimeWorkRequestBuilder<ODRHandlerWorker>()
                    .setInputData(data)
                    .build()
            }
        )
    }
    
    override fun onNewToken(token: String) {
        Logger.debug(LOG_TAG, "onNewToken: $token")
        // Every refreshed token is saved so the stored token matches what FCM currently delivers
        // to.
        CollectionSettings.saveToken(applicationContext, token)
    }

    companion object FcmClientCompanion {
        private const val LOG_TAG = "FcmClientService"
    }

}
