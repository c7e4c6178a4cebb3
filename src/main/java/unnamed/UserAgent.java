/*
 * Supplies a constant user agent string joined from three fixed literal parts.
 */
package unnamed;

public abstract class UserAgent {
    public static String userAgentString() {
        return ("okhttp" + "/" + "3.14.9");
    }
}
