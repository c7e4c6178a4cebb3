package unnamed;

import android.content.Context;

/** The device's periodic token refresh alarm (all stored tokens). */
public class RefreshAlarm extends RefreshScheduler {

    public RefreshAlarm(Context context) {
        super(context);
    }

    @Override
    public AlarmType getAlarmType() {
        return AlarmType.TokenRefresh;
    }

    @Override
    public String getKey() {
        return "alarm";
    }
}
