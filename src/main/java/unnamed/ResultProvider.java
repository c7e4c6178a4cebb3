/*
 * Result source whose outcome, code and completion callback can be read and set.
 */
package unnamed;

public interface ResultProvider extends ResultSource {

    void setCallback(CompletionCallback completionCallback);
    ProviderResult getResult();
    int getResultCode();
}
