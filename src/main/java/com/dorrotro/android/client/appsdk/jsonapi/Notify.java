package com.dorrotro.android.client.appsdk.jsonapi;

import com.google.gson.annotations.Expose;

/**
 * Push notification ids of this device (Firebase or Huawei push).
 */
public class Notify {
    @Expose
    public NotificationID gcm;
    @Expose
    public NotificationID hms;

    public static class NotificationID {
        @Expose
        public String id;
        @Expose
        public String senderID;
    }
}
