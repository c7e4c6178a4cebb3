/*
 * Observer of Boolean progress changes that can be enabled with an SdkCallbackRegistry and
 * disabled again.
 */
package com.dorrotro.android.client.utils;

import unnamed.SdkCallbackRegistry;
import androidx.lifecycle.Observer;

public interface IProgressObserver extends Observer<Boolean> {
  void disable();

  void enable(SdkCallbackRegistry callbackRegistry);

  @Override
  void onChanged(Boolean value);
}
