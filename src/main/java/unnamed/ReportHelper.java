package unnamed;

import android.content.Context;

import com.cybemex.hss.myverizon.rdd.receiver.RDDWAPMessageReceiver;
import com.cybemex.hss.myverizon.rdd.service.RDDReportService;

/** Reports an error about a wake-up message to the report site of the last message. */
public abstract class ReportHelper {
    public static final String ROAMING_MESSAGE = "Device is roaming, do not connect";

    public static void reportError(Context context, String message) {
        RDDReportService.enqueueReport(context, message, RddPreferences.getSite(context), RDDWAPMessageReceiver.getToken());
    }
}
