/*
 * Result of the SIM status query, holding the account management URL, its post data and the paired
 * devices.
 */
package com.pelvatix.mips.eap.data;

/**
 * SPC action result for the SIM status query, with the paired devices and account management data.
 */
public class SpcQuerySimStatusActionResult extends SpcActionResult {
    public final String manageAccountUrl;
    public final String manageAccountPostData;

    public final SpcDevicePairingResult[] devicesPaired;

    public SpcQuerySimStatusActionResult(int requestId, SpcActionResult.StatusCode statusCode, int statusCodeInt, String manageAccountUrl, String manageAccountPostData, SpcDevicePairingResult[] devicesPaired) {
        super(requestId, statusCode, statusCodeInt);
        this.manageAccountUrl = manageAccountUrl;
        this.manageAccountPostData = manageAccountPostData;

        // A null device array is replaced by an empty one, so getDevicesPaired never returns null
        // and callers can loop over it directly.
        this.devicesPaired = (devicesPaired != null ? devicesPaired : new SpcDevicePairingResult[0]);
    }

    public SpcDevicePairingResult[] getDevicesPaired() {
        return devicesPaired;
    }

    public String getManageAccountPostData() {
        return manageAccountPostData;
    }

    public String getManageAccountUrl() {
        return manageAccountUrl;
    }
}
