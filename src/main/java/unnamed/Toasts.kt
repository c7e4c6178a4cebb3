/*
 * Shows a toast, with ToastLength mapping each of its two entries onto Toast's own duration
 * constant.
 */
package unnamed

import android.content.Context
import android.widget.Toast

enum class ToastLength(val value: Int) { SHORT(Toast.LENGTH_SHORT), LONG(Toast.LENGTH_LONG) }

object Toasts {
    fun show(context: Context, message: String, length: ToastLength) =
        Toast.makeText(context, message, length.value).show()
}
