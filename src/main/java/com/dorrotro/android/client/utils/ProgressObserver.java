/*
 * Shows a non-cancelable progress dialog while the shared ProgressIndicator flag is TRUE and
 * dismisses it when it is FALSE. enable subscribes to the indicator's sink with the given owner.
 * disable hides the dialog first and then unsubscribes, so a dialog still open when observation
 * stops is closed.
 */
package com.dorrotro.android.client.utils;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import unnamed.ProgressDialogViews;
import unnamed.SdkCallbackRegistry;


public class ProgressObserver implements IProgressObserver {
  public final AlertDialog dialog;

  @Override
  public void onChanged(Boolean aBoolean) {
    if(aBoolean == null) {
      return;
    }
    // The isShowing checks make repeated TRUE or FALSE values harmless.
    if (aBoolean) {
      if(!dialog.isShowing()) {
        dialog.show();
      }
    } else {
      if (dialog.isShowing()) {
        dialog.dismiss();
      }
    }

  }

  public ProgressObserver(@NonNull final Activity activity) {
    ProgressDialogViews binding = ProgressDialogViews.inflate(activity.getLayoutInflater());
    new ViewWrapper(binding.getRootView()).onShow();

    AlertDialog.Builder builder = new AlertDialog.Builder(activity, androidx.appcompat.R.style.Theme_AppCompat_Dialog);
    builder.setView(binding.getRootView()).setCancelable(false);
    dialog = builder.create();
    // The transparent window background leaves only the inflated layout visible.
    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
  }

  @Override
  public void enable(@NonNull final SdkCallbackRegistry lifecycleOwner) {
    ProgressIndicator.getInstance().getLiveData().observe(lifecycleOwner, (androidx.lifecycle.Observer) this);
  }

  @Override
  public void disable() {
    this.onChanged(false);
    ProgressIndicator.getInstance().getLiveData().removeObserver((androidx.lifecycle.Observer) this);
  }
}
