/*
 * Maps platform data network types onto a small set of radio technologies, and converts those to
 * and from the names stored in preferences.
 */
package unnamed

import android.telephony.TelephonyManager

/** Radio access technology shown on the widget and counted for frequent RAT changes. */
enum class Rat {
    UNKNOWN, WIFI, GSM, UMTS, CDMA, LTE, NR;

    companion object {
        /**
         * The value is stored by name rather than ordinal, so fromString matches it regardless of
         * the order of the constants.
         */
        fun toPrefValue(rat: Rat): String = rat.name

        /**
         * Null or any text that doesn't match gives UNKNOWN: "LTE" gives LTE, but "lte" gives
         * UNKNOWN because the match is case-sensitive.
         */
        fun fromString(value: String?): Rat = values().firstOrNull { it.name == value } ?: UNKNOWN

        fun fromNetworkType(type: Int): Rat = when (type) {
            TelephonyManager.NETWORK_TYPE_NR -> NR
            // IWLAN data is counted as LTE. This mapping never yields WIFI, and any type not
            // listed gives UNKNOWN.
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> LTE
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> UMTS
            TelephonyManager.NETWORK_TYPE_GSM, TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_EDGE -> GSM
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_EHRPD -> CDMA
            else -> UNKNOWN
        }
    }
}
