package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * One interval of a self-update schedule: how long to wait before it starts (timeout), whether the
 * update waits for the charger, how long it waits for it (chargingWindow) and the delay after the
 * charger is connected (updateDelay).
 */
public class ScheduleInterval {

    /** An amount of time in a unit, as WorkManager takes it. */
    public static class Period {
        public final long amount;
        public final TimeUnit unit;

        public Period(long amount, TimeUnit unit) {
            this.amount = amount;
            this.unit = unit;
        }
    }

    public final Period timeout;
    public final boolean requiresCharging;
    public final Period chargingWindow;
    public final Period updateDelay;

    public ScheduleInterval(Period timeout, boolean requiresCharging, Period chargingWindow, Period updateDelay) {
        this.timeout = timeout;
        this.requiresCharging = requiresCharging;
        this.chargingWindow = chargingWindow;
        this.updateDelay = updateDelay;
    }
}
