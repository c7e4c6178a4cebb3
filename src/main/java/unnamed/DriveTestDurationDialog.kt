/*
 * Shows two number pickers for hours and minutes in an alert dialog and posts the chosen pair as a
 * fragment result when OK is pressed.
 */
package unnamed

import android.app.Dialog
import android.os.Bundle
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.pelvatix.echo.R

/**
 * Picks the drive test duration, opening at [hours]:[minutes]. OK gives the result "dtd_request"
 * with "dtd_hours" and "dtd_minutes".
 */
class DriveTestDurationDialog(private val hours: Int = 0, private val minutes: Int = 30) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = layoutInflater.inflate(R.layout.echolib_dialog_drive_test_duration, null)
        // Hours run 0–23 and minutes 0–59, so the longest pick is 23:59. Both pickers open on the
        // values passed to the constructor.
        val h = view.findViewById<NumberPicker>(R.id.hoursPicker).apply { minValue = 0; maxValue = 23; value = hours }
        val m = view.findViewById<NumberPicker>(R.id.minutesPicker).apply { minValue = 0; maxValue = 59; value = minutes }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.echolib_settings_dt_duration)
            .setView(view)
            .setPositiveButton(R.string.echolib_ok) { _, _ ->
                parentFragmentManager.setFragmentResult("dtd_request", bundleOf("dtd_hours" to h.value, "dtd_minutes" to m.value))
            }
            .setNegativeButton(R.string.echolib_cancel, null)
            .create()
    }
}
