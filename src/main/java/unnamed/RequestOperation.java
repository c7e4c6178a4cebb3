package unnamed;

/** The SPC exchange that a client operation performs (ServerAuthenticator). */
public interface RequestOperation {
    NetworkResult perform();
}
