/*
 * Finds the device's phone number (MDN) and which SIM cards belong to the carrier, using the
 * telephony and subscription services. resolveMdn is the main path: it checks phone-state
 * permission, and if two or more SIMs are active on API 29 or later it uses the first carrier SIM.
 * getCarrierSimManagers builds that list by mapping slots 0 and 1 to subscription IDs, making a
 * TelephonyManager for each, and keeping those whose operator code passes isCarrierMccmnc. Almost
 * every method catches its own exceptions and logs them through Logger3, then returns an empty
 * string, null, -1 or false instead of throwing.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object CarrierSimHelper {
    @JvmStatic
    fun getMdn(context: Context): String {
        // Passing no sim lets resolveMdn choose the TelephonyManager itself.
        return resolveMdn(context = context)
    }

    @JvmStatic
    fun formatTimestamp(timestamp: Long): String {
        // The pattern uses a 24-hour clock and the default locale and time zone, so 0 turns into
        // the epoch as seen in the device's zone.
        return SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(Date(timestamp))
    }

    /**
     * This method returns the carrier Sim
     * However, if user does not have access to Phone state permission, it will return null
     */
    fun getCarrierSimManager(context: Context): TelephonyManager? {
        try {
            // An empty list makes [0] throw IndexOutOfBoundsException, which is caught, so the
            // method returns null when no carrier SIM is found.
            return getCarrierSimManagers(context = context)[0]
        } catch (ex: Exception) {
            Logger3.a("There is no Northwind sim in index 0")
        }
        return null
    }

    /**
     * Use this method only if read phone state permission is enabled
     */
    fun getSimOperator(context: Context, sim: TelephonyManager?): String {
        try {
            if (DeviceUtils.isReadPhoneStatePermissionGranted(context) || DeviceUtils.isReadPrivilegedPhoneStatePermissionGranted(
                    context
                )
            ) {
                if (sim != null) {
                    val simOperator = sim.simOperator
                    Logger3.a("simOperator is: $simOperator")
                    if (simOperator != null) {
                        // The predicate trims spaces and control characters from both ends of the
                        // operator code.
                        return simOperator.trim { it <= ' ' }
                    }
                }
            }
        } catch (ex: Exception) {
            Logger3.b("Exception in getSIMOperatorForDSDS()" + ex.message)
        }
        return ""
    }

    fun getPhoneNumberForSub(context: Context, subscriptionId: Int): String {
        val subscriptionManager = context.getSystemService(
            Context.TELEPHONY_SUBSCRIPTION_SERVICE
        ) as SubscriptionManager
        val phoneNumber = subscriptionManager.getPhoneNumber(subscriptionId)
        // The regex keeps only the last ten digits when the number ends in at least ten, so
        // "+11234567890" becomes "1234567890"; a number with fewer trailing digits is returned
        // unchanged.
        val universalPhnNumber =
            phoneNumber.replace(".*(\\d{10}$)".toRegex(), "$1").ifEmpty {
                ""
            }
        Logger3.a("subscriptionManager getPhoneNumber: subscriptionId=$subscriptionId, before='$phoneNumber', after='$universalPhnNumber'")
        return universalPhnNumber
    }

    fun getMdnFromLine1(telephonyManager: TelephonyManager): String {
        // Null or a number shorter than 10 characters gives an empty string; otherwise the last 10
        // characters are kept, so "11234567890" becomes "1234567890".
        var phoneNumber = telephonyManager.line1Number?.takeIf { it.length >= 10 }
        return phoneNumber?.takeLast(n = 10).orEmpty()
    }

    fun getSdkInt(): Int {
        return Build.VERSION.SDK_INT
    }

    fun getSubscriptionId(simSlot: Int, context: Context?): Int {

        val subscriptionManager = context?.applicationContext?.let {
            it.getSystemService(SubscriptionManager::class.java)
        }
        // -1 is returned when there is no SubscriptionManager, no active subscription in the slot,
        // or the lookup throws.
        var subId = -1

        // The lookup runs on the Dispatchers.IO dispatcher. runBlocking holds the calling
        // thread until the job ends, so subId is read only after the job completes.
        val subjobWait = CoroutineScope(Dispatchers.IO).launch {
            try {
                withContext(Dispatchers.IO) {
                    if (subscriptionManager != null) {
                        if (!DeviceUtils.isReadPhoneStatePermissionGranted(context) && !DeviceUtils.isReadPrivilegedPhoneStatePermissionGranted(context)) {
                            subId = -1
                        }
                        val subInfo: SubscriptionInfo? =
                            subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(
                                simSlot
                            )
                        if (subInfo != null) subId = subInfo.subscriptionId
                    }
                }
            } catch (ex: Exception) {
                Logger3.a("getSubIdForSimSlotIndex : " + ex.message)
            }
        }
        // runBlocking blocks the caller until the lookup ends, so callers on the main thread wait
        // for the IO work.
        runBlocking {
            subjobWait.join()
        }
        return subId
    }

    fun getPhoneTelephonyManager(context: Context): TelephonyManager {
        return context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }

    fun resolveMdn(context: Context, sim: TelephonyManager? = null): String {
        return try {
            if (DeviceUtils.isReadPhoneStatePermissionGranted(context) || DeviceUtils.isReadPrivilegedPhoneStatePermissionGranted(
                    context
                )
            ) {
                // Dual-SIM handling needs both API 29 or later and at least two active
                // subscriptions; one SIM goes down the plain TelephonyManager path.
                val isDualSim = isDualSimSupported() && hasMultipleActiveSims(context)
                val telephonyManager = if (isDualSim)
                    // With no carrier SIM, getCarrierSimManager returns null and !! throws; the
                    // catch below then turns that into an empty string.
                    sim ?: getCarrierSimManager(context = context)!!
                else
                    sim ?: getPhoneTelephonyManager(context = context)
                val phoneNumber = when {
                    // From API 33 the number comes from SubscriptionManager; single-SIM devices
                    // pass Int.MAX_VALUE rather than a real subscription ID.
                    getSdkInt() >= Build.VERSION_CODES.TIRAMISU -> {
                        getPhoneNumberForSub(
                            context,
                            subscriptionId = if (isDualSim) telephonyManager.subscriptionId
                            else Int.MAX_VALUE
                        )
                    }

                    else -> {
                        getMdnFromLine1(telephonyManager = telephonyManager)
                    }
                }
                phoneNumber
            } else {
                // This return leaves the method directly, so a missing permission gives an empty
                // string without reaching the catch.
                return ""
            }
        } catch (e: Exception) {
            Logger3.b("Failed to return MDN in getUniversalMDN: " + e.message)
            ""
        }
    }

    /**
     * This method returns the arrayList of carrier Sim
     * However, if user does not have access to Phone state permission, it will return empty list
     */
    fun getCarrierSimManagers(context: Context): ArrayList<TelephonyManager> {
        val carrierSimTM = ArrayList<TelephonyManager>()
        try {
            // Only slots 0 and 1 are checked, and each call blocks until its lookup finishes; slot
            // 0 is added first, so index 0 of the result is slot 0 when it is a carrier SIM.
            val subId0: Int = getSubscriptionId(
                0,
                context
            )
            val subId1: Int = getSubscriptionId(
                1,
                context
            )
            Logger3.a(" SubInfo1 value: " + subId0)
            Logger3.a(" SubInfo2 value: " + subId1)
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (subId0 != -1) {
                // createForSubscriptionId gives a TelephonyManager bound to that subscription, so
                // simOperator reads that SIM's own operator code.
                val simTM1 = tm.createForSubscriptionId(subId0)
                if (isCarrierSim(context, simTM1)) {
                    carrierSimTM.add(simTM1)
                }
            }
            if (subId1 != -1) {
                val simTM2 = tm.createForSubscriptionId(subId1)
                if (isCarrierSim(context, simTM2)) {
                    carrierSimTM.add(simTM2)
                }
            }
        } catch (ex: Exception) {
            try {
                Logger3.a("getNorthwindSimTMs exception: " + ex.message)
            } catch (ex: Exception) {
                Logger3.a("Exception in getNorthwindSimTMs: " + ex.message)
            }
        }
        return carrierSimTM
    }

    fun isCarrierSim(context: Context, sim: TelephonyManager?): Boolean {
        return try {
            val simOperator = getSimOperator(context, sim)
            Logger3.a("isMCCMNCNorthwindForDSDS  : $simOperator")
            // getSimOperator returns an empty string when permission is missing or sim is null,
            // and isCarrierMccmnc treats empty as not a carrier.
            isCarrierMccmnc(mccMnc = simOperator)
        } catch (ex: Exception) {
            Logger3.b("Exception in isMCCMNCNorthwindForDSDS() : " + ex.message)
            false
        }
    }

    fun isDualSimSupported(): Boolean {
        // Q is API level 29.
        return getSdkInt() >= Build.VERSION_CODES.Q
    }

    fun hasMultipleActiveSims(context: Context): Boolean {
        if (DeviceUtils.isReadPhoneStatePermissionGranted(context) || DeviceUtils.isReadPrivilegedPhoneStatePermissionGranted(
                context
            )
        ) {
            val subscriptionManager = context.getSystemService(
                Context.TELEPHONY_SUBSCRIPTION_SERVICE
            ) as SubscriptionManager
            // Only the count of active subscriptions matters here, not which slots they sit in.
            val numSubs = subscriptionManager.activeSubscriptionInfoList.size
            if (numSubs >= 2) {
                Logger3.a("There are 2 or more active sims in the device")
                return true
            }
            Logger3.a("There is only 1 active sim in the device")
        }
        // Without phone-state permission the device is reported as having a single SIM.
        return false
    }

    fun isCarrierMccmnc(mccMnc: String?): Boolean {
        var isCarrier = false
        try {
            Logger3.a("mccmnc : $mccMnc")
            if (!mccMnc.isNullOrEmpty()) {
                val carrierArray = "311480#310004#310012#311276#311481#310013#311281#311486#311270#311286#311275#311280#311485#311110#311285#311274#311390#310010#311279#311484#310910#311284#311489#311273#311289#311278#311483#310890#311283#311488#311272#311288#311277#311482#310590#310599#311282#311487#311271#311287#20404"
                // contains is a substring test on the '#'-separated string, so it matches whenever
                // the code appears anywhere in that text.
                isCarrier = carrierArray.contains(mccMnc)
            }
        } catch (ex: java.lang.Exception) {
            Logger3.b("Exception in isMCCMNCNorthwind: " + ex.message)
        }
        Logger3.a("isNorthwindMCCMNC flag: $isCarrier")
        return isCarrier
    }
}
