/*
 * Plain mutable holder that pairs an upload time, an upload state and a session id with one
 * notification DTO. It is exposed only through getters and setters, with no validation.
 */
package com.pelvatix.mips.services.self.wificalling.dto;

/**
 * Class to hold information related to upload status
 */

public class WiFiCallingDTOInfo {
    
    private long uploadTime;
    private int uploadState;
    /**
     * Starts at -1 rather than 0, so a holder whose session id was never set can be told apart
     * from one set to session 0.
     */
    private int sessionId = -1;
    private WiFiCallingNotificationDTO wiFiCallingNotificationDTO;
    
    public int getSessionId() {
        return sessionId;
    }
    
    public int getUploadState() {
        return uploadState;
    }
    
    public long getUploadTime() {
        return uploadTime;
    }
    
    public WiFiCallingNotificationDTO getWiFiCallingNotificationDTO() {
        return wiFiCallingNotificationDTO;
    }
    
    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }
    
    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }
    
    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }
    
    public void setWiFiCallingNotificationDTO(WiFiCallingNotificationDTO wiFiCallingNotificationDTO) {
        this.wiFiCallingNotificationDTO = wiFiCallingNotificationDTO;
    }
    
}
