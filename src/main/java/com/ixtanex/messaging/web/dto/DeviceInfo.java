/*
 * Describes a device by Android version, form factor, manufacturer and model, all plain mutable
 * strings with no validation. RegisterDeviceRequestDto carries one and prints it through this
 * class's toString, so the text built here appears inside that request's output.
 */
package com.ixtanex.messaging.web.dto;

import androidx.annotation.Keep;

@Keep
public class DeviceInfo {
    private String androidVersion;
    private String formFactor;
    private String manufacturer;
    private String model;

    /**
     * Arguments are stored in the order given; swapping two of them compiles without complaint
     * because all four share the String type.
     */
    public DeviceInfo(String androidVersion, String formFactor, String manufacturer, String model) {
        this.androidVersion = androidVersion;
        this.formFactor = formFactor;
        this.manufacturer = manufacturer;
        this.model = model;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getFormFactor() {
        return formFactor;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setFormFactor(String formFactor) {
        this.formFactor = formFactor;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    @Override
    public String toString() {
        // Every field is single-quoted, so a null value prints as 'null', e.g. model='null'.
        return "DeviceInfo{" +
                "androidVersion='" + androidVersion + '\'' +
                ", formFactor='" + formFactor + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", model='" + model + '\'' +
                '}';
    }
}
