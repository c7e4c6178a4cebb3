/*
 * Holds the token, delivery id and error of a message acknowledgement request; all three are
 * mutable and stored exactly as given, with no null checks.
 */
package com.ixtanex.messaging.web.dto;

import androidx.annotation.Keep;

@Keep
public class AckMessageRequestDto extends RequestDto {
    /**
     * Fields are protected, so subclasses can read and replace them without going through the
     * setters.
     */
    protected String token;
    protected String deliveryId;
    protected Error error;

    public AckMessageRequestDto(String token, String deliveryId, Error error) {
        this.token = token;
        this.deliveryId = deliveryId;
        this.error = error;
    }

    public String getDeliveryId() {
        return deliveryId;
    }

    public Error getError() {
        return error;
    }

    public String getToken() {
        return token;
    }

    public void setDeliveryId(String deliveryId) {
        this.deliveryId = deliveryId;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes while the error uses its own toString, so a null
        // token prints as token='null' and a null error as error=null.
        return "AckMessageRequestDto{" +
                "token='" + token + '\'' +
                ", deliveryId='" + deliveryId + '\'' +
                ", error=" + error +
                '}';
    }
}
