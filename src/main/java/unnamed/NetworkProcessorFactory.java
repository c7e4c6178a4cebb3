package unnamed;

import android.content.Context;

/** The SPC client's configuration, from the environment setting (Config.getSpcEnvironment). */
public abstract class NetworkProcessorFactory {
    public static ProcessorConfig getConfig(Context context) {
        String environment = Config.getSpcEnvironment(context);
        if ("production".equalsIgnoreCase(environment)) {
            return new ProcessorConfig(ProcessorConfig.Environment.Production);
        }
        if ("testing".equalsIgnoreCase(environment) || "lab".equalsIgnoreCase(environment)) {
            return new ProcessorConfig(ProcessorConfig.Environment.Testing);
        }
        return new ProcessorConfig(ProcessorConfig.Environment.Other);
    }

    /** The request channel to the SPC server (ServerAuthenticator). */
    public static ChannelConnection create(Context context) {
        return new UrlSocketConnector(context);
    }

    /**
     * The JobInfo network type that jobs needing the SPC wait for: the SPC login runs on the
     * cellular network (NetworkSelector).
     */
    public static int getNetworkTypeCode(Context context) {
        return android.app.job.JobInfo.NETWORK_TYPE_CELLULAR;
    }
}
