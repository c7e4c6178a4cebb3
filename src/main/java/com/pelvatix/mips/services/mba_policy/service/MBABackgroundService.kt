/*
 * Each start command launches an IO coroutine that creates an MBAPolicyClient and sends its
 * request, passing a callback that calls stopSelf. START_NOT_STICKY tells the system not to
 * recreate the service after it is killed. Binding is not supported, since onBind returns null.
 */
package com.pelvatix.mips.services.mba_policy.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.pelvatix.mips.services.mba_policy.MBAPolicyClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class MBABackgroundService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // The request runs on Dispatchers.IO so onStartCommand can return at once instead of
        // waiting for it.
        CoroutineScope(Dispatchers.IO).launch {
            val mbaBundler = MBAPolicyClient(applicationContext)
            mbaBundler.sendRequest {
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object {
        val TAG = MBABackgroundService::class.java.simpleName
    }
}
