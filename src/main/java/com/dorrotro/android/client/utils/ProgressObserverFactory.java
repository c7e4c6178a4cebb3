package com.dorrotro.android.client.utils;

import android.app.Activity;

/**
 * Supplies the progress observer of SDK screens; the first getInstance call installs the default
 * factory (ProgressObserver) if setInstance was never called.
 */
public abstract class ProgressObserverFactory {
    public static ProgressObserverFactory instance;

    public abstract IProgressObserver createProgressObserver(Activity activity);

    public static ProgressObserverFactory getInstance() {
        if (instance == null) {
            setInstance(new ProgressObserverFactory() {
                @Override
                public IProgressObserver createProgressObserver(Activity activity) {
                    return new ProgressObserver(activity);
                }
            });
        }
        return instance;
    }

    public static void setInstance(ProgressObserverFactory instance) {
        synchronized (ProgressObserverFactory.class) {
            ProgressObserverFactory.instance = instance;
        }
    }
}
