/*
 * Filters log writes by a settable minimum priority and writes all of them under one tag.
 */
package unnamed

import android.util.Log

/**
 * EchoLib's logger: messages below [logLevel] (android.util.Log priorities) are not written.
 */
object EchoLog {
    private const val TAG = "EchoLib"

    @JvmStatic
    var logLevel: Int = Log.DEBUG

    fun debug(tag: String, message: String) = write(Log.DEBUG, tag, message)

    fun info(tag: String, message: String) = write(Log.INFO, tag, message)

    fun warn(tag: String, message: String) = write(Log.WARN, tag, message)

    fun error(tag: String, message: String) = write(Log.ERROR, tag, message)

    private fun write(priority: Int, tag: String, message: String) {
        // For example, with logLevel at Log.WARN, debug and info calls are dropped. The caller's
        // tag goes into the text as "tag: message".
        if (priority >= logLevel) Log.println(priority, TAG, "$tag: $message")
    }
}
