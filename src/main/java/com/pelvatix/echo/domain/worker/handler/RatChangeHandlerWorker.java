/*
 * A WorkManager worker whose work is delegated to a RatChangeHandler built once, in the
 * constructor, from the application context. It reports the fixed name "RatChangeHandlerWorker".
 * It supplies the base AbstractHandlerWorker with the handler and the name through its two
 * overrides.
 */
package com.pelvatix.echo.domain.worker.handler;

import android.content.Context;

import androidx.work.WorkerParameters;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.WorkHandler;
import unnamed.RatChangeHandler;

public final class RatChangeHandlerWorker extends AbstractHandlerWorker {
    public static final Companion companion = new Companion(null);
    /**
     * Assigned only in the constructor, so getHandler returns the same instance for the worker's
     * whole life.
     */
    public final WorkHandler handler;
    public final String workerName;

    public RatChangeHandlerWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(params, "params");
        // The handler is built on getApplicationContext() after the null checks, not on the
        // appContext argument itself.
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        this.handler = new RatChangeHandler(applicationContext);
        this.workerName = "RatChangeHandlerWorker";
    }

    @Override
    public WorkHandler getHandler() {
        return this.handler;
    }

    @Override
    public String getWorkName() {
        return this.workerName;
    }

    /**
     * Holds no members; it exists only as the static companion instance.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {}
    }
}
