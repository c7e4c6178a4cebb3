package unnamed;

import android.content.Context;

import com.cybemex.hss.myverizon.rdd.receiver.RDDWAPMessageReceiver;
import com.cybemex.hss.myverizon.rdd.service.RDDConnectionService;
import com.cybemex.hss.myverizon.rdd.service.RDDReportService;

/** Reports the live session's status to the report site of the wake-up message that started it. */
public abstract class StatusReporter {
    public static String roamingStatus = ReportHelper.ROAMING_MESSAGE;

    public static void report(Context context, String status) {
        String token = RDDWAPMessageReceiver.getToken() != null ? RDDWAPMessageReceiver.getToken() : RDDConnectionService.token;
        RDDReportService.enqueueReport(context, status, RddPreferences.getSite(context), token);
    }
}
