/*
 * Builds the request object that Gson serializes and sends to the MBA policy service.
 * getNewInstance fills the header with the app version, a lowercased carrier name, the device
 * model, the OS release and the caller's Sso. It then fills the body with the line's MDN, one or
 * two IMEIs and the network type. Which TelephonyManager supplies the MDN and IMEI depends on
 * dual-SIM detection and on how many SIM managers TandCNetworkUtils reports.
 */
package com.pelvatix.mips.services.mba_policy.request

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.pelvatix.mips.tandc.request.svcBody
import com.pelvatix.mips.tandc.request.svcBodyRequest
import com.pelvatix.mips.tandc.request.svcHeader
import com.pelvatix.mips.tandc.sso.Sso
import com.pelvatix.mips.tandc.utils.SUWLog
import com.pelvatix.mips.tandc.utils.TandCNetworkUtils
import unnamed.ConnectivityUtils
import unnamed.SubscriberInfo
import java.util.Locale

class MBARequest {

    companion object {

        /**
         * Every call returns a new request with a non-null body. Identifier lookups are repeated
         * for logging rather than reused, so each logged value comes from a separate call.
         */
        fun getNewInstance(ctx: Context, sso: Sso?): MBARequest {
            val request = MBARequest()
            request.svcHdr.appVersion = ConnectivityUtils.getAppVersion(ctx, ctx.packageName)
            request.svcHdr.carrier = getSIMOperatorName(ctx)
            request.svcHdr.deviceModel = Build.MODEL
            request.svcHdr.osVersion = Build.VERSION.RELEASE
            request.svcHdr.sso = sso
            val body = svcBody()
            val svcRequest = svcBodyRequest()
            // On a dual-SIM device with two or more SIM managers, two IMEIs are filled. With
            // exactly one manager, only that SIM is used. A non-dual-SIM device, or a null or
            // empty manager list, falls back to the default-SIM lookups.
            if (TandCNetworkUtils.isDSDSDevice(ctx)) {
                val simManagers = TandCNetworkUtils.getVerizonSimTMs(ctx)
                if (simManagers != null && simManagers.size > 0) {
                    if (simManagers.size > 1) {
                        // A subscription id of -1 means no matching subscription, so the MDN comes
                        // from the default SIM instead.
                        if (TandCNetworkUtils.getVerizonSubscriptionId(ctx) != -1) {
                            val tmForSubscriptionIt = TandCNetworkUtils.getTmForSubscriptionId(ctx,
                                    TandCNetworkUtils.getVerizonSubscriptionId(ctx))
                            svcRequest.mdn = SubscriberInfo.getMdn(ctx, tmForSubscriptionIt)
                            SUWLog.d(" MDN value 1: " + svcRequest.mdn)
                        } else {
                            svcRequest.mdn = SubscriberInfo.getMdn(ctx)
                        }
                        SUWLog.d(" IMEI value 1: " + ConnectivityUtils.getImei(ctx, simManagers[0]))
                        SUWLog.d(" IMEI value 2: " + ConnectivityUtils.getImei(ctx, simManagers[1]))
                        // Only the first two managers are read, and any further entries are
                        // ignored.
                        svcRequest.imei = ConnectivityUtils.getImei(ctx, simManagers[0])
                        svcRequest.imei2 = ConnectivityUtils.getImei(ctx, simManagers[1])
                    } else {
                        val tm = simManagers[0]
                        // If the single manager is null, mdn and imei stay unset and only
                        // networkMode is filled.
                        if (tm != null) {
                            svcRequest.mdn = SubscriberInfo.getMdn(ctx, tm)
                            svcRequest.imei = ConnectivityUtils.getImei(ctx, tm)
                            SUWLog.d(" MDN value 1: " + SubscriberInfo.getMdn(ctx, tm))
                            SUWLog.d(" IMEI value 1: " + ConnectivityUtils.getImei(ctx, tm))
                        }
                    }
                } else {
                    svcRequest.mdn = SubscriberInfo.getMdn(ctx)
                    svcRequest.imei = ConnectivityUtils.getImei(ctx)
                    SUWLog.d(" MDN value 1: " + SubscriberInfo.getMdn(ctx))
                    SUWLog.d(" IMEI value 1: " + ConnectivityUtils.getImei(ctx))
                }
            } else {
                svcRequest.mdn = SubscriberInfo.getMdn(ctx)
                svcRequest.imei = ConnectivityUtils.getImei(ctx)
                SUWLog.d(" MDN value 1: " + SubscriberInfo.getMdn(ctx))
                SUWLog.d(" IMEI value 1: " + ConnectivityUtils.getImei(ctx))
            }
            svcRequest.networkMode = TandCNetworkUtils.getNetworkType(ctx)
            body.svcReq = svcRequest
            request.svcBdy = body
            SUWLog.d("Generated MBA Request: $request")
            return request
        }

        /**
         * An empty SIM operator name falls back to the network operator name. The chosen name is
         * lowercased with Locale.ROOT and trimmed of characters up to and including space, so "
         * Acme Mobile " becomes "acme mobile". Any exception, such as a failed cast or a
         * SecurityException, yields "Not Available".
         */
        private fun getSIMOperatorName(context: Context): String {
            return try {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                when {
                    tm.simOperatorName.equals("", ignoreCase = true) -> tm.networkOperatorName.lowercase(Locale.ROOT).trim { it <= ' ' }
                    else -> tm.simOperatorName.lowercase(Locale.ROOT).trim { it <= ' ' }
                }
            } catch (e: Exception) {
                "Not Available"
            }
        }
    }

    @Keep
    @SerializedName("svcHdr")
    @Expose
    private var svcHdr: svcHeader = svcHeader()

    /**
     * Stays null until getNewInstance assigns the body.
     */
    @Keep
    @SerializedName("svcBdy")
    @Expose
    private var svcBdy: svcBody? = null
}
