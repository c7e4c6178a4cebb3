package unnamed;

import android.content.Context;

/** Completes the first 5G plan check: records its time and sets the refresh jobs of the active SIMs. */
public class InitTask {
    public final Context context;

    public InitTask(Context context) {
        this.context = context;
    }

    public void execute() {
        Config.setFiveGInitTime(context, System.currentTimeMillis());
        FiveGExperiencePlanManager.getInstance().resetAlarmsForActiveSims(context);
    }
}
