package com.dorrotro.android.client.utils;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;


import androidx.appcompat.view.ContextThemeWrapper;

public class DialogBuilder extends AlertDialog.Builder {
  public DialogBuilder(ContextThemeWrapper context) {
    super(context);
  }

  /**
   * Fails fast on a null context; otherwise wraps it in a ContextThemeWrapper using the AppCompat dialog
   * theme so built dialogs take that style.
   */
  public static DialogBuilder getInstance(Context context) {
    if (context == null) {
      throw new IllegalStateException("Context should not be null");
    }
    return new DialogBuilder(new ContextThemeWrapper(context, androidx.appcompat.R.style.Theme_AppCompat_Dialog));
  }

  /**
   * Builds the dialog with the given view and no padding, a transparent window background and no
   * dismissal by outside touches.
   */
  public AlertDialog create(View contentView) {
    final AlertDialog dialog = super.create();
    dialog.setView(contentView, 0, 0, 0, 0);
    // The window can be null, so the background is only set when it exists.
    if (dialog.getWindow() != null) {
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }
}
