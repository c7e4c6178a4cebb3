package unnamed;

/** The JSON key of a request parameter: the SPC protocol uses the parameter names as they are. */
public abstract class KeyNames {
    public static String key(String name) {
        return name;
    }
}
