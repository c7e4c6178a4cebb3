package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * MEC edge discovery: asks the edge discovery server (EDS) of the MEC environment
 * (Config.getMecEnvironment) for the service endpoints of an application.
 */
public class EdgeDiscovery {

    /** Which address family the EDS answer should prefer. */
    public enum IpPreference {
        PreferIPv4,
        PreferIPv6,
        IPv4Only,
        IPv6Only
    }

    /** The EDS base URL of an environment; an environment that is itself a URL is used as is. */
    public static String serverUrl(String environment) {
        if (environment.startsWith("http://") || environment.startsWith("https://")) {
            return environment;
        }
        return "https://mec.pelvatix.com/" + environment + "/eds";
    }

    /** The EDS JSON answer for the endpoint query. */
    public static String discover(Context context, String serviceEndpointId, Integer networkType, Integer subscriberDensity,
                                  String region, String accessToken) throws IOException {
        StringBuilder url = new StringBuilder(serverUrl(Config.getMecEnvironment(context)));
        url.append("/serviceendpoints?serviceEndpointsIds=").append(URLEncoder.encode(serviceEndpointId, "UTF-8"));
        url.append("&ipPreference=").append(Config.getEdsIpPreference(context));
        if (networkType != null) {
            url.append("&networkType=").append(networkType);
        }
        if (subscriberDensity != null) {
            url.append("&subscriberDensity=").append(subscriberDensity);
        }
        if (region != null) {
            url.append("&region=").append(URLEncoder.encode(region, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (accessToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("EDS answered " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
