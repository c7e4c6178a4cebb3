package unnamed;

/**
 * One row of the registration screen: an authenticator the user has registered (handle set) or may
 * register, with the filters its registration asks for.
 */
public class RegistrationOptions {
    public String type = "platform";
    public String name;
    public String handle;
    public String iconData;
    public boolean disabled;
    /** AuthenticatorFilterChain criteria (JSON) and webauthn attachment for a new registration. */
    public String criteria;
    public String authenticatorAttachment;

    public boolean isRegistered() {
        return handle != null;
    }

    public boolean hasAuthenticatorAttachment() {
        return authenticatorAttachment != null && !authenticatorAttachment.isEmpty();
    }
}
