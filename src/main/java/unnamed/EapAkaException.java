package unnamed;

/** A failure while answering an EAP-AKA challenge (key derivation, MAC, SIM answer). */
public class EapAkaException extends Exception {
    public EapAkaException(String message, Throwable cause) {
        super(message, cause);
    }
}
