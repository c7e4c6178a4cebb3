package unnamed

/** What led to a venue job; kept in the job's extras. */
enum class TriggerType {
    LocationSvcsChange,
    MvsEventUpdate,
    BootComplete,
    AppUpdate,
    DataSimChange,
    TimeChange,
    TimeZoneChanged,
    Unknown,
}
