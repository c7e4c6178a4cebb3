package unnamed;

/** A request channel (ChannelConnection) could not be opened. */
public class ConnectionException extends NetworkSetupException {
    public ConnectionException(String message) {
        super(message, null);
    }

    public ConnectionException(Throwable cause) {
        super(String.valueOf(cause), cause);
    }
}
