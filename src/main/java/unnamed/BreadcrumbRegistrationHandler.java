/*
 * Logs a fixed message when breadcrumb handler registration fails, ignoring the event passed in.
 */
package unnamed;

public class BreadcrumbRegistrationHandler implements BreadcrumbListener {
    @Override
    public void onFailure(BreadcrumbEvent breadcrumbEvent) {
        AppLogger.getInstance().log("Could not register handler for breadcrumbs events.");
    }
}
