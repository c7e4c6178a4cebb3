/*
 * Calls the listener once after timeout milliseconds with no activity; start restarts the
 * countdown and stop cancels it.
 */
package com.dorrotro.android.client.utils;

import android.os.CountDownTimer;

public class InactivityTimer
{
  public final int timeout;
  public final ITimeoutListener listener;
  public CountDownTimer timer = null;

  public InactivityTimer(ITimeoutListener listener, int timeout)
  {
    this.listener = listener;
    this.timeout = timeout;
  }

  public void start()
  {
    stop();
    // The tick interval equals the timeout, so onTick does nothing and only onFinish matters.
    timer = new CountDownTimer(timeout, timeout)
    {
      public void onTick(long millisUntilFinished){}

      public void onFinish()
      {
        // The listener fires only while this timer field is still set; stop clears the field and
        // cancels the timer.
        if (timer != null)
        {
          timer = null;
          Logger.d("InactivityTimer", this + ".onTimeout");

          listener.onTimeOut();
        }
      }
    }.start();
  }

  public void stop()
  {
    if (timer != null)
    {
      timer.cancel();
      timer = null;
    }
  }
}
