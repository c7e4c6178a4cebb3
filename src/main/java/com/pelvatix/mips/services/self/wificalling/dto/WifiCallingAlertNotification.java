/*
 * Gson-mapped payload for a Wi-Fi calling activation, mirroring the VoLTE payload: the on flag
 * plus the notification type and reason, which the setting-change receiver reads from preferences.
 */
package com.pelvatix.mips.services.self.wificalling.dto;

import com.google.gson.annotations.SerializedName;

public class WifiCallingAlertNotification {
    
    public WifiCallingAlertNotification() {}
    
    public WifiCallingAlertNotification(boolean isWifiOn, String notificationReason,
                                        String notificationReasonDetails) {
        this.isWiFiCallingOn = isWifiOn;
        this.notificationReason = notificationReason;
        this.notificationReasonDetails = notificationReasonDetails;
    }
    
    @SerializedName("isWiFiCallingOn")
    private boolean isWiFiCallingOn;
    
    @SerializedName("notificationReason")
    private String notificationReason;
    
    @SerializedName("notificationReasonDetails")
    private String notificationReasonDetails;
}
