/*
 * Gson-mapped payload that records whether VoLTE calling was turned on, along with the stored
 * notification reason and details. The setting-change receiver builds it and attaches it to the
 * notification DTO before the record is saved.
 */
package com.pelvatix.mips.services.self.wificalling.dto;

import com.google.gson.annotations.SerializedName;

public class VolteCallingAlertNotification {
    
    public VolteCallingAlertNotification() {}
    
    public VolteCallingAlertNotification(boolean isVolteOn, String notificationReason,
                                         String notificationReasonDetails) {
        this.isVolteCallingOn = isVolteOn;
        this.notificationReason = notificationReason;
        this.notificationReasonDetails = notificationReasonDetails;
    }
    
    @SerializedName("isVolteCallingOn")
    private boolean isVolteCallingOn;
    
    @SerializedName("notificationReason")
    private String notificationReason;
    
    @SerializedName("notificationReasonDetails")
    private String notificationReasonDetails;
}
