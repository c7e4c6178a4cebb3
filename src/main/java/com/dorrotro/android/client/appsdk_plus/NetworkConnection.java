package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorrotro.android.client.utils.ToastMessage;

/**
 * Whether the device has a connected network, and the message shown when it has none.
 */
public class NetworkConnection {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showNetworkUnavailableMessage(Context context) {
        ToastMessage.show(context, context.getString(R.string.nnl_appsdk_plus_no_network));
    }
}
