package unnamed

import android.content.Context
import android.content.Intent
import com.pelvatix.echo.ui.activity.AlarmActivity

/** A prompt for the user about the event of [timeMillis]. */
data class AlarmRequest(val timeMillis: Long, val reason: EventReason)

object AlarmHelper {
    /** The request the prompt answers. */
    @Volatile
    var pending: AlarmRequest? = null
        private set

    fun create(context: Context, reason: EventReason): Intent =
        Intent(context, AlarmActivity::class.java)
            .putExtra("event_reason", reason)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    fun send(context: Context, request: AlarmRequest) {
        pending = request
    }
}

object AlarmPresenter {
    fun show(context: Context, intent: Intent) = context.startActivity(intent)
}

/** Whether the user is spared the prompt while an emergency screen is in front. */
object EmergencyModeCheck {
    fun isEnabled(): Boolean = true
}
