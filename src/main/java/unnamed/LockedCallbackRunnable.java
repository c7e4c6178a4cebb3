package unnamed;

/**
 * Runs the holder's callback, when one is set, while holding the holder's lock.
 */
public final class LockedCallbackRunnable implements Runnable {
  public final CallbackHolder owner;

  public LockedCallbackRunnable(CallbackHolder owner) {
    this.owner = owner;
  }

  @Override // java.lang.Runnable
  public final void run() {
    // The lock is held across both the null check and invoke. Code that clears the callback under
    // the same lock cannot interleave between them.
    synchronized (CallbackHolder.getLock(this.owner)) {
      CallbackHolder thisObject = this.owner;
      if (CallbackHolder.getCallback(thisObject) != null) {
        CallbackHolder.getCallback(thisObject).invoke();
      }
    }
  }
}
