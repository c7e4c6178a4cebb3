package unnamed

import android.content.Context
import com.pelvatix.echo.api.SettingsAPI
import com.pelvatix.echo.service.EventHandlerService

/**
 * Looks at the queued RAT changes: when at least rat_changes_amount of them fall within the last
 * rat_changes_period minutes, they are handed to EventHandlerService as one FRC event. Changes
 * older than the period are dropped from the queue.
 */
class RatChangeHandler(private val context: Context) : WorkHandler {
    override suspend fun execute() {
        val now = System.currentTimeMillis()
        val periodMillis = SettingsAPI.INSTANCE.getRatChangesPeriod(context) * 60_000L
        val amount = SettingsAPI.INSTANCE.getMaxRatChangesAmount(context)
        var frequent: List<RatChangeRecord>? = null
        RatStore.get(context).updateData { state ->
            val recent = state.records.filter { now - it.timestamp <= periodMillis }
            if (recent.size >= amount) {
                frequent = recent
                state.copy(records = emptyList())
            } else {
                state.copy(records = recent)
            }
        }
        frequent?.let {
            EchoLog.info("RatChangeHandler", "${it.size} RAT changes within ${periodMillis / 60_000} min")
            EventHandlerService.start(context, EventInputData.FrequentRatChanges(it, now))
        }
    }
}
