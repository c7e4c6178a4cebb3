package unnamed

import androidx.activity.ComponentActivity
import androidx.core.view.WindowCompat

/** Lets the activity draw behind the system bars; its views pad themselves by the insets. */
object EdgeToEdgeSupport {
    @JvmStatic
    fun enable(activity: ComponentActivity) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
    }
}
