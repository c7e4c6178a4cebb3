/*
 * Builds the settings rows from EchoPreferences on every items() call and writes user changes back
 * under a row's key. A list built before a write keeps the old values until items() runs again.
 * status() is a separate cold flow that polls the drive test state.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.pelvatix.echo.R
import com.pelvatix.echo.service.DriveTestService
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import java.util.Locale

/**
 * The EchoLib settings as rows, read from and written to EchoPreferences (the keys EchoLib reads:
 * floating_view, send_event_silently, is_dt_dialog_allowed, rat_changes_amount/period,
 * drive_test_duration_hours/minutes). The FRC rows follow the base rows once show_frc_settings is set.
 */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    private val context get() = getApplication<Application>()

    fun items(): List<SettingsItem> {
        // The four base rows come first in fixed order. The FRC action row is always present. The
        // INTS row is appended only when show_frc_settings is true, and the drive-test row also
        // needs the feature flag.
        val items = mutableListOf(
            toggle("floating_view", R.string.echolib_settings_floating_view, false),
            toggle("send_event_silently", R.string.echolib_settings_send_silently, true),
            toggle("is_dt_dialog_allowed", R.string.echolib_settings_dt_dialog, true),
            SettingsItem("frc_settings", context.getString(R.string.echolib_settings_frc), SettingsItem.Type.ACTION)
        )
        if (EchoPreferences.getBoolean(context, "show_frc_settings", false)) {
            items.add(frcItem())
            if (FeatureFlags.CONFIGURE_DRIVE_TEST_DURATION_ENABLED) items.add(driveTestItem())
        }
        return items
    }

    /** The drive test's state name, polled once a second while collected. */
    fun status(): Flow<String?> = flow {
        // Runs as long as the collector stays active, and cancellation ends it at the delay.
        // distinctUntilChanged drops repeated names, so collectors see only state changes.
        while (true) {
            emit(DriveTestService.state.name)
            delay(1000)
        }
    }.distinctUntilChanged()

    fun setBoolean(key: String, value: Boolean) = EchoPreferences.putBoolean(context, key, value)

    fun setInt(key: String, value: Int) = EchoPreferences.putInt(context, key, value)

    /** How many RAT changes within how many minutes make a fast RAT change (FRC) event. */
    fun frcItem() = SettingsItem(
        "frc", context.getString(R.string.echolib_settings_frc), SettingsItem.Type.INTS,
        values = listOf(
            SettingsItem.IntValue("rat_changes_amount", context.getString(R.string.echolib_settings_frc_amount),
                EchoPreferences.getInt(context, "rat_changes_amount", 3), 1, 20),
            SettingsItem.IntValue("rat_changes_period", context.getString(R.string.echolib_settings_frc_period),
                EchoPreferences.getInt(context, "rat_changes_period", 10), 1, 60)
        )
    )

    fun driveTestItem(): SettingsItem {
        val h = EchoPreferences.getInt(context, "drive_test_duration_hours", 0)
        val m = EchoPreferences.getInt(context, "drive_test_duration_minutes", DriveTestService.DEFAULT_DURATION_MINUTES)
        // Both parts are zero-padded and minutes are not normalized, e.g. 1 h 5 min gives 01:05,
        // while 90 stored minutes show as 00:90.
        return SettingsItem("drive_test_duration", context.getString(R.string.echolib_settings_dt_duration),
            SettingsItem.Type.ACTION, subtitle = String.format(Locale.getDefault(), "%02d:%02d", h, m))
    }

    /**
     * Each toggle reads its stored value with its own default, so floating_view starts off and the
     * other two start on.
     */
    private fun toggle(key: String, title: Int, default: Boolean) = SettingsItem(
        key, context.getString(title), SettingsItem.Type.TOGGLE, checked = EchoPreferences.getBoolean(context, key, default)
    )
}
