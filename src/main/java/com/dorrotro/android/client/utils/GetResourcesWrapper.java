/*
 * Loads a drawable by resource id through ResourcesCompat, using no theme.
 */
package com.dorrotro.android.client.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

public class GetResourcesWrapper {

  public static Drawable getDrawable(Context context, int resId) {
    return ResourcesCompat.getDrawable(context.getResources(), resId, null);
  }
}
