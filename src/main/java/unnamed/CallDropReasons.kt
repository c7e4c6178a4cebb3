package unnamed

/**
 * Disconnect reasons that the phone-state broadcast carries. The ignored ones end a call normally
 * (lower case, as CallDropReceiver looks them up); getAll() gives those that drop a call (as the
 * mvsi EventReceiver matches them).
 */
object CallDropReasons {
    private val ignored = listOf(
        "normal", "normal_unspecified", "local", "user_busy", "incoming_rejected",
        "incoming_missed", "outgoing_canceled", "busy",
    )

    @JvmStatic
    fun getIgnoredReasons(): List<String> = ignored

    @JvmStatic
    fun getAll(): List<String> = listOf("LOST_SIGNAL", "CDMA_DROP", "OUT_OF_SERVICE", "ERROR_UNSPECIFIED")
}
