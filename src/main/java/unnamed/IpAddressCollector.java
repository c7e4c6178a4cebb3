/*
 * Builds JSON of the form {"interfaces": {name: [address, ...]}} by walking every network
 * interface the JVM reports and listing each one's address strings. Any exception is logged and
 * gives a null result. That includes the NullPointerException from Collections.list when
 * getNetworkInterfaces returns null, so callers must handle null.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** The phone's IP addresses by network interface, loopback left out. */
public abstract class IpAddressCollector {
    public static JSONObject collect() {
        try {
            JSONObject interfaces = new JSONObject();
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isLoopback()) {
                    continue;
                }
                JSONArray addresses = new JSONArray();
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    addresses.put(address.getHostAddress());
                }
                // An interface with no addresses still appears, with an empty array.
                interfaces.put(networkInterface.getName(), addresses);
            }
            return new JSONObject().put("interfaces", interfaces);
        } catch (Exception e) {
            Log2.error("SelfDiagnostics", "IpAddressCollector: " + e);
            return null;
        }
    }
}
