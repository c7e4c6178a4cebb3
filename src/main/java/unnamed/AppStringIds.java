package unnamed;

/**
 * String resource ids of the messaging client.
 */
public abstract class AppStringIds {
    public static int server_base_url_default = R.string.server_base_url_default;
}
