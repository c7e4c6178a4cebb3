package unnamed;

/** The parameter name of an SPC response's JSON key: the protocol's keys are used as they are. */
public abstract class ResponseKeys {
    public static String fromJsonKey(String key) {
        return key;
    }
}
