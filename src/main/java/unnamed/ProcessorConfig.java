/*
 * Holds one SPC environment, fixed at construction and returned unchanged by getEnvironment.
 */
package unnamed;

/** The SPC environment the client talks to. */
public class ProcessorConfig {
    public enum Environment {
        Production,
        Testing,
        Other
    }

    private final Environment environment;

    public ProcessorConfig(Environment environment) {
        this.environment = environment;
    }

    public Environment getEnvironment() {
        return environment;
    }
}
