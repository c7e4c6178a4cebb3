/*
 * Completes a CompletionSource with a registration entry's id once that entry is registered,
 * unregistered or errored.
 */
package unnamed;

public class ResultHandler implements ResultListener<RegistrationEntry> {

    public final CompletionSource completionSource;

    public ResultHandler(CompletionSource completionSource) {
        this.completionSource = completionSource;
    }

    @Override
    public boolean handleResult(RegistrationEntry result) {
        if (result.isUnregistered() || result.isRegistered() || result.isErrored()) {
            completionSource.trySetResult(result.getId());
            return true;
        }
        // In any other state the source stays unset and the result is reported as not handled.
        return false;
    }

    @Override
    public boolean handleException(Exception e) {
        return false;
    }
}
