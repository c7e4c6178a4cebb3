package unnamed;

/** The connection to the SPC server could not be set up. */
public class NetworkSetupException extends Exception {
    public NetworkSetupException(String message, Throwable cause) {
        super(message, cause);
    }
}
