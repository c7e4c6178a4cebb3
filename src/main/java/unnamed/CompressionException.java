package unnamed;

/** A gzip conversion failed. */
public class CompressionException extends Exception {

    public CompressionException(String message, Throwable cause) {
        super(message, cause);
    }
}
