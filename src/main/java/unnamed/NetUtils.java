/*
 * Static network helpers that classify connection failures, derive a URL's port, build a
 * user-agent string, and check or clear the network the process is bound to. isClockSkewCertError
 * uses findCertificateCause to spot a certificate validity error in an exception chain and then
 * consults TrustedTimeClient. isBindingSocketError pairs a SocketException with
 * isBoundNetworkBroken.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import com.zaltavo.verizon.loginclient.util.NativeBridge;

import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.Locale;

import javax.security.cert.CertificateExpiredException;
import javax.security.cert.CertificateNotYetValidException;

public abstract class NetUtils {
    public static boolean isClockSkewCertError(Context context, Throwable th) {
        if (findCertificateCause(th, 0) == null) {
            return false;
        }
        TrustedTimeClient trustedTimeClient = TrustedTimeClient.getInstance(context);
        // Only a persistent offset counts. An offset of -10800000 ms gives 10800000 >= 7200000, so
        // the result is true, while -3600000 gives false.
        if (!trustedTimeClient.isPersistent()) {
            return false;
        }
        // two hours
        return Math.abs(trustedTimeClient.getOffsetMillis()) >= 7200000L;
    }

    public static int portOf(URL url) throws MalformedURLException {
        // getPort is -1 without an explicit port, and then the scheme decides. The scheme is
        // lowercased so HTTPS also gives 443, and any other scheme such as ftp throws.
        int i = url.getPort();
        if (i > 0) {
            return i;
        }
        String env = url.getProtocol().toLowerCase(Locale.ENGLISH);
        if (env.equals("http")) {
            return 80;
        }
        if (env.equals("https")) {
            return 443;
        }
        throw new MalformedURLException("could not determine port from URL " + url);
    }

    public static String userAgent(final Context context) {
        final NativeBridge nativeBridge = new NativeBridge(context);

        // Fills the eight placeholders in order: fixed client name and version, LcId, app version,
        // device kind, Android release, manufacturer, model.
        return String.format(Locale.ENGLISH,
                "%s/%s/%s (%s; %s) Android/%s (%s; %s)",
                "EAP Client", "2.0", nativeBridge.getLcId(),
                Config.getAppVersion(context), DeviceTypes.getInstance().isTablet(context) ? "tablet" : "smartphone", Build.VERSION.RELEASE,
                Build.MANUFACTURER,  Build.MODEL);
    }

    public static boolean isBoundNetworkBroken(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final Network boundNetwork = cm.getBoundNetworkForProcess();
        // An unbound process is never reported as broken.
        if (boundNetwork == null) {
            return false;
        }
        final NetworkCapabilities caps = cm.getNetworkCapabilities(boundNetwork);
        final LinkProperties link = cm.getLinkProperties(boundNetwork);
        return caps == null || link == null;
    }

    public static boolean isBindingSocketError(Context context, Throwable th) {
        if (!(th instanceof SocketException)) {
            return false;
        }
        return isBoundNetworkBroken(context);
    }

    public static Throwable findCertificateCause(Throwable th, int i) {
        if (th == null) {
            return null;
        }
        int nextDepth = i + 1;
        // Depths 0 to 10 are checked, so at most 11 links of the cause chain are searched, which
        // also ends a cyclic chain.
        if (i > 10) {
            return null;
        }
        if (((th instanceof CertificateExpiredException) || (th instanceof java.security.cert.CertificateExpiredException)) || ((th instanceof CertificateNotYetValidException) || (th instanceof java.security.cert.CertificateNotYetValidException))) {
            return th;
        }
        th = th.getCause();
        return th != null ? findCertificateCause(th, nextDepth) : null;
    }

    public static void unbindProcessNetwork(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null removes any process-wide network binding.
        cm.bindProcessToNetwork(null);
    }
}
