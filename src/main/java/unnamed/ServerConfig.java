package unnamed;

/**
 * The test-device server: GET baseUrl/&lt;subscriber id&gt;/&lt;device type&gt; answers {"testdevice": bool}.
 */
public abstract class ServerConfig {
    public static String baseUrl = "https://mobile.example/SSFGateway/mvs/testdevice";
}
