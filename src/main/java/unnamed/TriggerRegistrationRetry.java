/*
 * Handles delayed retries of trigger registration: scheduleRetry posts a RetryTask on the owner's
 * handler and keeps it, and runRetry, which must run on the owner's thread, cancels that task,
 * clears both retry flags and re-registers only when the option is enabled and triggers are
 * pending.
 */
package unnamed;

/**
 * Schedules and runs a retry of trigger URI registration.
 */
public final class TriggerRegistrationRetry {
    public final TriggerController owner;
    public RetryTask retryTask;

    public TriggerRegistrationRetry(TriggerController owner) {
        this.owner = owner;
    }

    public final void scheduleRetry(long delayMillis) {
        RetryTask task = new RetryTask(this, this.owner.getClock().now(), delayMillis);
        // Only the latest task is kept, so runRetry can cancel only that one.
        this.retryTask = task;
        TriggerController.getHandler(owner).postDelayed(task, delayMillis);
    }

    public final void runRetry() {
        owner.ensureOnThread();
        if (this.retryTask != null) {
            TriggerController.getHandler(owner).removeCallbacks(retryTask);
        }
        owner.getPreferences().retryPending.set(false);
        owner.setRetryScheduled(false);
        if (owner.getConfig().isEnabled(DefaultOptions.RETRY_TRIGGER_URI_REGISTRATION)) {
            if (owner.getRegistrar().hasPendingTriggers()) {
                owner.getLog().verbose().log("Retrying trigger URI registration in foreground");
                owner.getRegistrar().registerTriggers();
            }
        }
    }
}
