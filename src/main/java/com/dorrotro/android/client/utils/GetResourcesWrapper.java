package com.dorrotro.android.client.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import unnamed.ResourceLoader;

public class GetResourcesWrapper {

  public static Drawable getDrawable(Context context, int resId) {
    return ResourceLoader.getDrawable(context.getResources(), resId, null);
  }
}
