/*
 * Keeps the application context obtained from the given context, passing both the input and the
 * derived application context through ArgumentChecks.requireNonNull before storing it.
 */
package unnamed;

import android.content.Context;

public final class ContextHolder {
    public final Context appContext;

    public ContextHolder(Context context) {
        ArgumentChecks.requireNonNull(context);
        Context applicationContext = context.getApplicationContext();
        ArgumentChecks.requireNonNull(applicationContext);
        this.appContext = applicationContext;
    }
}
