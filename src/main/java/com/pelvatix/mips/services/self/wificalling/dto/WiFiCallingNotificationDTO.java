/*
 * Gson-mapped record of one Wi-Fi calling or VoLTE activation event: device make, model and
 * firmware, event time, reason, device and subscriber identifiers, and a prepay flag. It also
 * carries nested Wi-Fi and VoLTE alert payloads, which the setting-change receiver sets one at a
 * time. The receiver fills the scalar fields through the nine-argument constructor, attaches one
 * alert through its setter, and hands the object to the upload record store. The @SerializedName
 * keys fix the JSON field names, so renaming a Java field leaves the serialized output unchanged.
 */
package com.pelvatix.mips.services.self.wificalling.dto;

import com.google.gson.annotations.SerializedName;

public class WiFiCallingNotificationDTO {
    
    /**
     * The no-arg constructor leaves every field at its default: null strings, zero time, false
     * flag and no alert payloads.
     */
    public WiFiCallingNotificationDTO() {}
    
    public WiFiCallingNotificationDTO(String make, String model, String firmware, long time,
                                      String reason, String imei, String mdn,
                                      String mvsVersion, boolean isPrepayDevice) {
        this.make = make;
        this.model = model;
        this.firmware = firmware;
        this.time = time;
        this.reason = reason;
        this.imei = imei;
        this.mdn = mdn;
        this.mvsVersion = mvsVersion;
        this.isPrepayDevice = isPrepayDevice;
    }
    
    @SerializedName("make")
    private String make;
    
    @SerializedName("model")
    private String model;
    
    @SerializedName("firmware")
    private String firmware;
    
    /**
     * Epoch milliseconds; the receiver passes System.currentTimeMillis() at the moment it handles
     * the setting change.
     */
    @SerializedName("time")
    private long time;
    
    @SerializedName("reason")
    private String reason;
    
    @SerializedName("imei")
    private String imei;
    
    @SerializedName("mdn")
    private String mdn;
    
    @SerializedName("mvsVersion")
    private String mvsVersion;
    
    @SerializedName("isPrepayDevice")
    private boolean isPrepayDevice;
    
    /**
     * Package-private and null unless setWifiNotification is called; the receiver sets either this
     * or volteNotification for each record it saves.
     */
    @SerializedName("wifiNotification")
    WifiCallingAlertNotification wifiNotification;
    
    @SerializedName("volteNotification")
    VolteCallingAlertNotification volteNotification;
    
    public String getFirmware() {
        return firmware;
    }
    
    public String getImei() {
        return imei;
    }
    
    public String getMake() {
        return make;
    }
    
    public String getMdn() {
        return mdn;
    }
    
    public String getModel() {
        return model;
    }
    
    public String getReason() {
        return reason;
    }
    
    public long getTime() {
        return time;
    }
    
    public VolteCallingAlertNotification getVolteNotification() {
        return volteNotification;
    }
    
    public WifiCallingAlertNotification getWifiNotification() {
        return wifiNotification;
    }
    
    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }
    
    public void setImei(String imei) {
        this.imei = imei;
    }
    
    public void setMake(String make) {
        this.make = make;
    }
    
    public void setMdn(String mdn) {
        this.mdn = mdn;
    }
    
    public void setModel(String model) {
        this.model = model;
    }
    
    public void setReason(String reason) {
        this.reason = reason;
    }
    
    public void setTime(long time) {
        this.time = time;
    }
    
    public void setVolteNotification(VolteCallingAlertNotification volteNotification) {
        this.volteNotification = volteNotification;
    }
    
    public void setWifiNotification(WifiCallingAlertNotification wifiNotification) {
        this.wifiNotification = wifiNotification;
    }
    
}
