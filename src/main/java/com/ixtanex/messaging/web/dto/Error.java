package com.ixtanex.messaging.web.dto;

import androidx.annotation.Keep;

/**
 * The error that a messaging request or answer carries: a code and its message. In this package it
 * stands in place of java.lang.Error, which the DTOs do not mean.
 */
@Keep
public class Error {
    protected int code;
    protected String message;

    public Error(unnamed.DeliveryError error) {
        this(error.getCode(), error.getMessage());
    }

    public Error(unnamed.ErrorCode error) {
        this(error.getCode(), error.getMessage());
    }

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Error{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
