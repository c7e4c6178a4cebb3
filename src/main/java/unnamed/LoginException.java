package unnamed;

/** A failure of the login client's own work (request body, token store). */
public class LoginException extends Exception {
    public LoginException(String message, Throwable cause) {
        super(message, cause);
    }
}
