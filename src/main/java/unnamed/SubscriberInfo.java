package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pelvatix.mips.tandc.request.SetupWizardTandCConstants;

/**
 * The subscriber behind the device: its MDN and ids, whether a carrier SIM or the carrier's network
 * is there, and the setup-wizard location consent.
 */
public abstract class SubscriberInfo {

    public static String getMdn(Context context) {
        return ConnectivityUtils.getMdn(context);
    }

    public static String getMdn(Context context, TelephonyManager telephonyManager) {
        return ConnectivityUtils.getMdnForSim(context, telephonyManager);
    }

    public static String getDeviceId(Context context) {
        return ConnectivityUtils.getDeviceId(context);
    }

    /** The IMSI. */
    public static String getSubscriberId(Context context) {
        return ConnectivityUtils.getSubscriberId(context);
    }

    /** The SIM's operator is a carrier MCC-MNC. */
    public static boolean isVerizonSubscription(Context context, TelephonyManager telephonyManager) {
        return CarrierSimHelper.INSTANCE.isCarrierSim(context, telephonyManager);
    }

    /** A carrier SIM is in slot 0 or 1. */
    public static boolean hasCarrierSim(Context context) {
        return !CarrierSimHelper.INSTANCE.getCarrierSimManagers(context).isEmpty();
    }

    /** The registered network is the carrier's. */
    public static boolean hasCarrierNetwork(Context context) {
        return CarrierSimHelper.INSTANCE.isCarrierMccmnc(CarrierSimHelper.INSTANCE.getPhoneTelephonyManager(context).getNetworkOperator());
    }

    public static boolean hasSubscriber(Context context) {
        return hasCarrierSim(context);
    }

    public static boolean isSyncEligible(Context context) {
        return hasCarrierSim(context);
    }

    public static boolean isSyncEligibleAlternate(Context context) {
        return hasCarrierNetwork(context);
    }

    /** The "mvslocation" setting that the setup wizard stores is "enabled". */
    public static boolean hasSuwLocationConsent(Context context) {
        return "enabled".equalsIgnoreCase(context.getApplicationContext()
                .getSharedPreferences(SetupWizardTandCConstants.MVS_SUW_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString("mvslocation", null));
    }
}
