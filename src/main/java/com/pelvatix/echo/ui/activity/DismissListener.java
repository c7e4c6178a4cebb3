/*
 * A no-argument callback that dismisses the given AlertDialog and then finishes the
 * StartDtDialogActivity. That activity installs it as the dialog's negative-button listener.
 */
package com.pelvatix.echo.ui.activity;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DismissListener extends Lambda implements Function0 {
    public final AlertDialog dialog;
    public final StartDtDialogActivity activity;

    public DismissListener(AlertDialog dialog, StartDtDialogActivity startDtDialogActivity) {
        super(0);
        this.dialog = dialog;
        this.activity = startDtDialogActivity;
    }

    /**
     * Dismisses first, then finishes the activity.
     */
    public final void dismissAndFinish() {
        this.dialog.dismiss();
        this.activity.finish();
    }

    @Override
    public Object invoke() {
        dismissAndFinish();
        return Unit.INSTANCE;
    }
}
