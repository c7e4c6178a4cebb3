package com.pelvatix.echo.ui.activity;

import androidx.appcompat.app.AlertDialog;

import unnamed.Callback0;
import unnamed.LambdaBase;
import unnamed.UnitValue;

/**
 * Negative-button callback that dismisses the dialog before finishing the activity, so the dialog
 * window does not outlive it.
 */
public final class DismissListener extends LambdaBase implements Callback0 {
    public final AlertDialog dialog;
    public final StartDtDialogActivity activity;

    public DismissListener(AlertDialog dialog, StartDtDialogActivity startDtDialogActivity) {
        super(0);
        this.dialog = dialog;
        this.activity = startDtDialogActivity;
    }

    public final void dismissAndFinish() {
        this.dialog.dismiss();
        this.activity.finish();
    }

    @Override
    public Object invoke() {
        dismissAndFinish();
        return UnitValue.INSTANCE;
    }
}
