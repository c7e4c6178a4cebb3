package unnamed;

import android.content.Context;

import com.pelvatix.mips.services.self.wificalling.service.SELFWiFiCallingReportService;
import com.pelvatix.mips.tandc.request.SetupWizardTandCConstants;

/**
 * Sets the server environment (PROD, PREPROD...) of each part that has an environment setter.
 */
public abstract class AppEnvironment {
    public static String environment = "PROD";

    public static void setEnvironment(Context context, String environment) {
        AppEnvironment.environment = environment;
        SetupWizardTandCConstants.setEnvUrls(environment);
        SELFWiFiCallingReportService.setEnvironment(environment);
    }
}
