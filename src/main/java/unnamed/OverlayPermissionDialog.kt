package unnamed

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.pelvatix.echo.R

/**
 * Asks for the "display over other apps" permission that the floating view needs. Its result
 * (request "overlayPermissionDialogRequest", "result_key") is "settings_opened" when the user went
 * to the system screen, "canceled" otherwise.
 */
class OverlayPermissionDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.echolib_overlay_permission_title)
            .setMessage(R.string.echolib_overlay_permission_message)
            .setPositiveButton(R.string.echolib_overlay_permission_open) { _, _ ->
                startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + requireContext().packageName)))
                result("settings_opened")
            }
            .setNegativeButton(R.string.echolib_cancel) { _, _ -> result("canceled") }
            .create()

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        result("canceled")
    }

    private fun result(value: String) =
        parentFragmentManager.setFragmentResult("overlayPermissionDialogRequest", bundleOf("result_key" to value))
}
