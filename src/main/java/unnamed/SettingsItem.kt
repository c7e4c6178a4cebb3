package unnamed

/**
 * One row of the EchoLib settings screen. [key] is the EchoPreferences key (or the row's own name
 * for rows that open something); [values] are the numbers an INTS row sets, each under its own key.
 */
data class SettingsItem(
    val key: String,
    val title: String,
    val type: Type,
    val subtitle: String? = null,
    val checked: Boolean = false,
    val enabled: Boolean = true,
    val values: List<IntValue> = emptyList(),
    val actionId: Int = 0
) {
    enum class Type { TOGGLE, INTS, ACTION }

    data class IntValue(val key: String, val label: String, val value: Int, val min: Int, val max: Int)
}
