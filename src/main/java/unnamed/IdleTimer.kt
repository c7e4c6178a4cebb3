/*
 * A debounce on the main thread: each start drops any pending run and reposts it, so onIdle fires
 * only after the last start's delay passes with no cancel in between.
 */
package unnamed

import android.os.Handler
import android.os.Looper

/** Runs [onIdle] once [start]'s delay passes without a [cancel]. */
class IdleTimer(private val name: String, private val onIdle: () -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private val task = Runnable {
        EchoLog.debug(name, "idle timeout")
        onIdle()
    }

    fun start(delayMillis: Long) {
        handler.removeCallbacks(task)
        handler.postDelayed(task, delayMillis)
    }

    fun cancel() = handler.removeCallbacks(task)
}
