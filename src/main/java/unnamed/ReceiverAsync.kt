package unnamed

import android.content.BroadcastReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Runs a receiver's suspending work off the main thread: the broadcast is kept alive with
 * BroadcastReceiver.goAsync() until the block ends, and then finished.
 */
object ReceiverAsync {
    private val scope = CoroutineScope(SupervisorJob())

    fun goAsync(
        receiver: BroadcastReceiver,
        context: CoroutineContext = Dispatchers.Default,
        block: suspend CoroutineScope.() -> Unit,
    ) {
        // null when onReceive was called directly rather than by the system
        val pendingResult = receiver.goAsync()
        scope.launch(context) {
            try {
                block()
            } finally {
                pendingResult?.finish()
            }
        }
    }
}

/** The same as ReceiverAsync.goAsync(this, context, block). */
fun BroadcastReceiver.goAsync(
    context: CoroutineContext = Dispatchers.Default,
    block: suspend CoroutineScope.() -> Unit,
) = ReceiverAsync.goAsync(this, context, block)
