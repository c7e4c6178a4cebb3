package unnamed

/** What started an EWD step: the broadcast that the EWD receivers were handed. */
enum class EntryPoint {
    WifiStateChange,
    ConnectivityChange,
    VzwConnectivityChange,
    Vzw5gExpChange,
    DataSimChange,
    BootComplete,
    AppUpdate,
    Unknown,
}
