package com.cybemex.apnservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the carrier APN service's component of that name, which phones get merged into this
 * app from a library whose code is not here. It only has to exist so that
 * DisableVzwServicesReceiver can switch it off where the standalone APN service app is installed.
 */
public class VZWAPNServiceNew extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
