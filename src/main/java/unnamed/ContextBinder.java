/*
 * Builder that takes a required Context and builds a ContextComponent from it, passing null as the
 * second argument.
 */
package unnamed;

import android.content.Context;

import java.util.Objects;

public final class ContextBinder implements ContextComponentBuilder {
    public Context context;

    public final ContextBinder setContext(Context context) {
        Objects.requireNonNull(context);
        this.context = context;
        return this;
    }

    @Override
    public final ContextComponent build() {
        // Checks here that setContext was called before build.
        BuilderChecks.checkRequirement(this.context, Context.class);
        return new ContextComponent(this.context, null);
    }

    public ContextBinder(BuilderToken token) {
    }
}
