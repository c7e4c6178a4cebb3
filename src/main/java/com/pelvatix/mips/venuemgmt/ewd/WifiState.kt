/*
 * Maps WifiManager's integer Wi-Fi states to enum constants; fromValue scans them in order and
 * turns any unlisted value into Unknown.
 */
package com.pelvatix.mips.venuemgmt.ewd

import android.net.wifi.WifiManager

/** The Wi-Fi radio states of WifiManager.EXTRA_WIFI_STATE. */
enum class WifiState(val value: Int) {
    Disabling(WifiManager.WIFI_STATE_DISABLING),
    Disabled(WifiManager.WIFI_STATE_DISABLED),
    Enabling(WifiManager.WIFI_STATE_ENABLING),
    Enabled(WifiManager.WIFI_STATE_ENABLED),
    Unknown(WifiManager.WIFI_STATE_UNKNOWN);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): WifiState = values().firstOrNull { it.value == value } ?: Unknown
    }
}
