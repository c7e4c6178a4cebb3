/*
 * Holds the process-wide RestClientFactory. getInstance installs a DefaultRestClientFactory when
 * none is set, and setInstance lets callers put in their own factory before clients are created.
 */
package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;

public abstract class RestClientFactory {

    public static RestClientFactory instance;

    public abstract IRestClient createRestClient(Context mContext, String serverURL);

    public static RestClientFactory getInstance() {
        // The null check runs outside the lock, and only the assignment in setInstance is
        // synchronized.
        if (instance == null) {
            setInstance(new DefaultRestClientFactory());
        }
        return instance;
    }

    public static void setInstance(RestClientFactory factory) {
        synchronized (RestClientFactory.class) {
            instance = factory;
        }
    }

}
