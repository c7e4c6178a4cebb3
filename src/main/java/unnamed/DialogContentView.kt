/*
 * A dialog body view that inflates its layout into itself, then sets the positive button's text
 * and both buttons' click actions by looking each button up by id on every call.
 */
package unnamed

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout

/** EchoLib's dialog body: a message (id message) and positive/negative buttons. */
class DialogContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        // attachToRoot true adds the inflated views under this FrameLayout, which is what lets the
        // setters' findViewById calls find the buttons.
        LayoutInflater.from(context).inflate(R.layout.echolib_dialog_content_view, this, true)
    }

    fun setPositiveButtonText(text: String) {
        findViewById<Button>(R.id.positive_button).text = text
    }

    /**
     * The plain Kotlin function is wrapped in a click listener. A later call replaces the earlier
     * listener.
     */
    fun setPositiveClickListener(listener: () -> Unit) {
        findViewById<Button>(R.id.positive_button).setOnClickListener { listener() }
    }

    fun setNegativeClickListener(listener: () -> Unit) {
        findViewById<Button>(R.id.negative_button).setOnClickListener { listener() }
    }
}
