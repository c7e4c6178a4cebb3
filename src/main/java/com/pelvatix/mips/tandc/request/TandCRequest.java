/*
 * Builds the request object for one terms-and-conditions service call; Gson annotations map its
 * two parts to the svcHdr and svcBdy keys. getNewInstance fills the header with error and service
 * info plus app version, carrier, device model, OS version and SSO data. It then fills the body
 * request with MDN, IMEI and network mode read from the device, choosing which SIM to read on
 * dual-SIM devices. For updateSettings and getSettings it also attaches an empty response object,
 * and for updateSettings it adds flags.
 */
package com.pelvatix.mips.tandc.request;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelvatix.mips.tandc.sso.Sso;
import com.pelvatix.mips.tandc.utils.SUWLog;
import com.pelvatix.mips.tandc.utils.TandCNetworkUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import unnamed.ConnectivityUtils;
import unnamed.DeviceInfoProvider;
import unnamed.SubscriberInfo;

public class TandCRequest {
	
	@SerializedName("svcHdr")
	@Expose
	private svcHeader svcHdr;
	@SerializedName("svcBdy")
	@Expose
	private svcBody svcBdy;

	/**
	 * No args constructor for use in serialization
	 */
	public TandCRequest() {
        // The header is created here so that getNewInstance can call getSvcHdr() setters straight
        // away; the body stays null until setSvcBdy is called.
        this.svcHdr = new svcHeader();
	}

    /**
     * flags is changed in place: for updateSettings two entries are added to the caller's map, so
     * a null map throws NullPointerException there. Other sub-services ignore the map.
     */
    public static TandCRequest getNewInstance(String svcName, String subSvcName, String errCd,
                                              String errLvl, Context context, Sso sso, Map<String, String> flags) {
        TandCRequest tandCRequest = new TandCRequest();
        tandCRequest.getSvcHdr().setErrInfo(new ErrInfo(errCd, errLvl));
        tandCRequest.getSvcHdr().setSvcInfo(new svcInfo(svcName, subSvcName));
        tandCRequest.getSvcHdr().setAppVersion(ConnectivityUtils.getAppVersion(context, context.getPackageName()));
        tandCRequest.getSvcHdr().setCarrier(TandCRequest.getSIMOperatorName(context));
        tandCRequest.getSvcHdr().setDeviceModel(Build.MODEL);
        tandCRequest.getSvcHdr().setOsVersion(Build.VERSION.RELEASE);
        tandCRequest.getSvcHdr().setSso(sso);

        svcBody svcBdy = new svcBody();
        svcBodyRequest svcReq = new svcBodyRequest();

        // With two or more carrier SIMs, the MDN comes from a subscription-specific
        // TelephonyManager when an id is found, and the two IMEIs come from entries 0 and 1; later
        // entries are ignored. With exactly one SIM, both values come from that entry. With none,
        // or on a single-SIM device, device-wide lookups are used.
        if (TandCNetworkUtils.isDSDSDevice(context)) {
            ArrayList<TelephonyManager> vzwSimInfoList = TandCNetworkUtils.getVerizonSimTMs(context);
            if (vzwSimInfoList != null && vzwSimInfoList.size() > 0) {
                if (vzwSimInfoList.size() > 1) {
                    // A subscription id of -1 means none was found, so the MDN falls back to the
                    // default lookup.
                    if (TandCNetworkUtils.getVerizonSubscriptionId(context) != -1) {
                        svcReq.setMdn(SubscriberInfo.getMdn(context,
                                TandCNetworkUtils.getTmForSubscriptionId(context,
                                TandCNetworkUtils.getVerizonSubscriptionId(context))));
                        SUWLog.d(" MDN value 1: " + svcReq.getMdn());
                    } else {
                        svcReq.setMdn(SubscriberInfo.getMdn(context));
                    }
                    SUWLog.d(" IMEI value 1: "
                            + ConnectivityUtils.getImeiForTelephony(context, vzwSimInfoList.get(0)));
                    SUWLog.d(" IMEI value 2: "
                            + ConnectivityUtils.getImeiForTelephony(context, vzwSimInfoList.get(1)));
                    svcReq.setImei(ConnectivityUtils.getImeiForTelephony(context, vzwSimInfoList.get(0)));
                    svcReq.setImei2(ConnectivityUtils.getImeiForTelephony(context, vzwSimInfoList.get(1)));
                } else {
                    svcReq.setMdn(SubscriberInfo.getMdn(context, vzwSimInfoList.get(0)));
                    svcReq.setImei(ConnectivityUtils.getImeiForTelephony(context, vzwSimInfoList.get(0)));

                    SUWLog.d(" MDN value 1: " + SubscriberInfo.getMdn(context, vzwSimInfoList.get(0)));
                    SUWLog.d(" IMEI value 1: "
                            + ConnectivityUtils.getImeiForTelephony(context, vzwSimInfoList.get(0)));
                }
            } else {
                svcReq.setMdn(SubscriberInfo.getMdn(context));
                svcReq.setImei(ConnectivityUtils.getDeviceImei(context));

                SUWLog.d(" MDN value 1: " + SubscriberInfo.getMdn(context));
                SUWLog.d(" IMEI value 1: " + ConnectivityUtils.getDeviceImei(context));
            }
        } else {
            svcReq.setMdn(SubscriberInfo.getMdn(context));
            svcReq.setImei(ConnectivityUtils.getDeviceImei(context));

            SUWLog.d(" MDN value 1: " + SubscriberInfo.getMdn(context));
            SUWLog.d(" IMEI value 1: " + ConnectivityUtils.getDeviceImei(context));
        }

        // Set for every sub-service; the getSettings branch below sets the same value again.
        svcReq.setNetworkMode(TandCNetworkUtils.getNetworkType(context));

        if (SetupWizardTandCConstants.UPDATE_SETTINGS_API.equalsIgnoreCase(subSvcName)) {
            svcBdy.setSvcResp(new svcBodyResponse());
            // Flag values are the strings "yes" and "no", not booleans; for example, a prepaid
            // device puts isPrepayDevice=yes into the caller's map before the map is attached.
            flags.put("isPrepayDevice", DeviceInfoProvider.isPrepay(context) ? "yes" : "no");
            flags.put("isUserUpdated", TandCNetworkUtils.getUserUpdatedSetup(context));
            svcReq.setMvsFlags(flags);

        } else if (SetupWizardTandCConstants.GET_SETTINGS_API.equalsIgnoreCase(subSvcName)) {
            svcBdy.setSvcResp(new svcBodyResponse());
            svcReq.setNetworkMode(TandCNetworkUtils.getNetworkType(context));
        }


        svcBdy.setSvcReq(svcReq);

        tandCRequest.setSvcBdy(svcBdy);
        SUWLog.d("TandCRequest", "response: " + tandCRequest.toString());
        return tandCRequest;
    }

    /**
     * Returns the lower-cased SIM operator name, or the network operator name
     * when the SIM operator name is empty.
     */
    public static String getSIMOperatorName(Context context) {
        try {
            TelephonyManager manager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String simOperator = null;
            // An empty SIM name falls back to the network operator name. Either name is
            // lower-cased with the English locale and trimmed, so an empty SIM name with network
            // name " ABC Mobile " gives "abc mobile".
            if (null != manager && (manager.getSimOperatorName().equalsIgnoreCase(""))) {
                simOperator = manager.getNetworkOperatorName().toLowerCase(Locale.ENGLISH).trim();
            } else {
                simOperator = manager.getSimOperatorName().toLowerCase(Locale.ENGLISH).trim();
            }
            return simOperator;

        } catch (Exception b) {
            // A null manager skips the first branch and fails in the second, so it ends here like
            // any other exception and yields "Not Available".
            return "Not Available";
        }
    }

    /**
	 * 
	 * @return The svcBdy
	 */
	public svcBody getSvcBdy() {
		return svcBdy;
	}

	/**
	 * 
	 * @param svcBdy
	 *            The svcBdy
	 */
	public void setSvcBdy(svcBody svcBdy) {
		this.svcBdy = svcBdy;
	}

	/**
	 * 
	 * @return The svcHdr
	 */
	public svcHeader getSvcHdr() {
		return svcHdr;
	}

	/**
	 * 
	 * @param svcHdr
	 *            The svcHdr
	 */
	public void setSvcHdr(svcHeader svcHdr) {
		this.svcHdr = svcHdr;
	}

}
