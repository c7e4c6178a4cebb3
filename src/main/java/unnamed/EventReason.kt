package unnamed

/** What the user is asked about. */
enum class EventReason {
    CALL_DROP,
    FREQUENT_RAT_CHANGES,
}
