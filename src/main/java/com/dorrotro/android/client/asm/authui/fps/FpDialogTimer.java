/*
 * Runs a one-minute countdown for the biometric dialog. When it expires, it cancels the dialog's
 * pending CancellationSignal under the dialog state's lock and clears it, so other code holding
 * that lock sees no pending signal.
 */
package com.dorrotro.android.client.asm.authui.fps;

import android.os.CancellationSignal;
import android.os.CountDownTimer;

import com.dorrotro.android.client.utils.Logger;

public class FpDialogTimer extends CountDownTimer{
    public final BiometricDialog owner;
    public FpDialogTimer(BiometricDialog owner) {
        // The total time and the tick interval are both 60000 ms, so the timer is only used for
        // its onFinish.
        super(60000, 1*60*1000);
        this.owner = owner;
    }
    @Override
    public void onFinish() {
        synchronized (BiometricDialog.getState(owner).lock) {
            CancellationSignal signal = BiometricDialog.getCancellationSignal(owner);
            if(signal != null) {
                signal.cancel();
                BiometricDialog.setCancellationSignal(owner, null);
            }
            Logger.d("Timer", "Time out: Biometric dialog is closed");
        }
    }
    @Override
    public void onTick(long millisUntilFinished) {
        // not used
    }
}
