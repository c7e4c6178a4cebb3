/*
 * Hands a registration request to the registration manager of the owner's service when run. The
 * AtomicReference, key name, display name and flag given to the constructor are passed on
 * unchanged.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class DeferredRegistrationTask implements Runnable {
    public final AtomicReference resultRef;
    public final String unusedTag;
    public final String keyName;
    public final String displayName;
    public final boolean enabled;
    public final Controller owner;

    public DeferredRegistrationTask(Controller owner, AtomicReference resultRef, String tag, String keyName, String displayName, boolean enabled) {
        this.resultRef = resultRef;
        // The tag argument is not stored, so this field is always null.
        this.unusedTag = null;
        this.keyName = keyName;
        this.displayName = displayName;
        this.enabled = enabled;
        this.owner = owner;
    }

    @Override
    public final void run() {
        RegistrationManager manager = this.owner.service.getRegistrationManager();
        boolean isFirstKey = this.enabled;

        // The second argument is always null, and the constructor's enabled flag is the last
        // argument.
        manager.requestRegistration(this.resultRef, null, this.keyName, this.displayName, isFirstKey);
    }
}
