/*
 * Gathers device registration data: an IMEI list, an Android id, a token, a user id and a nested
 * DeviceInfo. Every field can be replaced through a setter, and the constructor stores each
 * argument as given, keeping the caller's list reference rather than a copy.
 */
package com.ixtanex.messaging.web.dto;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class RegisterDeviceRequestDto extends RequestDto {
    private List<String> imeiList;
    private String androidId;
    private String token;
    private String userId;
    private DeviceInfo deviceInfo;

    public RegisterDeviceRequestDto(List<String> imeiList, String androidId, String token, String userId, DeviceInfo deviceInfo) {
        this.imeiList = imeiList;
        this.androidId = androidId;
        this.token = token;
        this.userId = userId;
        this.deviceInfo = deviceInfo;
    }

    public String getAndroidId() {
        return androidId;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this request.
     */
    public List<String> getImeiList() {
        return imeiList;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Accepts only an ArrayList, though the constructor takes any List and the getter returns
     * List; another List type can only be set through the constructor.
     */
    public void setImeiList(ArrayList<String> imeiList) {
        this.imeiList = imeiList;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // imeiList and deviceInfo use their own toString, e.g. imeiList=[a, b], while the three
        // strings are single-quoted.
        return "RegisterDeviceRequestDto{" +
                "imeiList=" + imeiList +
                ", androidId='" + androidId + '\'' +
                ", token='" + token + '\'' +
                ", userId='" + userId + '\'' +
                ", deviceInfo=" + deviceInfo +
                '}';
    }
}
