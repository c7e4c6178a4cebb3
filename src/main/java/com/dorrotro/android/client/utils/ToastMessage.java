package com.dorrotro.android.client.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast with the SDK's messages.
 */
public class ToastMessage {
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
