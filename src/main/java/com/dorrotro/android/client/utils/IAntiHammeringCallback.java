package com.dorrotro.android.client.utils;

/**
 * Defaults allow 3 failed attempts with zero probation and lockout periods; setters return this
 * for chaining.
 */
public abstract class IAntiHammeringCallback {
  protected int mMaxFalseAttempts = 3;
  protected long mProbationPeriod = 0;
  protected long mLockoutPeriod = 0;

  /**
   * This method should increment the current failed attempt count.
   */
  public abstract boolean incrementFailedCount();

  /**
   * This method should reset the current failed attempt count and return whether or not the reset
   * was successful.
   *
   * @return whether or not the reset was successful
   */
  public abstract boolean resetFailedCount();

  /**
   * This method should return the number of failed attempts that have been performed up to this
   * point.
   *
   * @return the number of failed attempts that have been performed up to this point
   */
  public abstract int getFailedCount();

  /**
   * This method should return a timestamp of when the user was locked out or 0 if the user wasn't
   * locked out.
   *
   * @return a timestamp of when the user was locked out or 0 if the user wasn't locked out
   */
  public abstract long getLockedState();

  public interface ITimeProvider {
    long getCurrentTime();
  }

  /**
   * Shared by every instance, as the field is static.
   */
  static protected ITimeProvider mTimeProvider = null;

  static public void setTimeProvider(ITimeProvider timeProvider) {
    mTimeProvider = timeProvider;
  }

  public IAntiHammeringCallback setMaxFalseAttempts(int maxFalseAttempts) {
    mMaxFalseAttempts = maxFalseAttempts;
    return this;
  }

  public IAntiHammeringCallback setProbationPeriod(long probationPeriod) {
    mProbationPeriod = probationPeriod;
    return this;
  }

  public IAntiHammeringCallback setLockoutPeriod(long lockoutPeriod) {
    mLockoutPeriod = lockoutPeriod;
    return this;
  }
}
