package com.dorrotro.android.client.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs main client protocol logic operations (UAF/ASM),
 * keeps a reference to currently running operation, indicating
 * whether UI should be blocked or not based on execution status.
 */
public abstract class BaseTask<Params>
{
    private final boolean allowCounting;
    private volatile boolean inProgress;

    public BaseTask()
    {
        allowCounting = true;
        inProgress = false;
    }

    public BaseTask(boolean allowCounting)
    {
        inProgress = false;
        this.allowCounting = allowCounting;
    }

    /**
     * Executes a BaseTask on a new single-thread executor.
     * {@code BaseTask#runInBackground} call a BaseTask
     * execution routine where main UAF/ASM logic is implemented
     * for a specific task.
     *
     * @param params a client request that needs to be wrapped in an asynchronous task wrapper
     * @return {@link BaseTask} container of a specific client request task
     */
    public BaseTask<Params> execute(final Params... params)
    {
        // inProgress is set before submission so isInProgress is true at once, before the
        // background thread starts.
        inProgress = true;
        BaseTask<Params> task = this;

        // Each call makes a new single-thread executor that shuts down once its task completes.
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(() ->
        {
            task.runInBackground(params);
        });
        es.shutdown();

        return this;
    }

    /**
     * This method is called when BaseTask fails on
     * executeOnThisThread(params).
     *
     * @param e exception thrown by BaseTask
     * @param params a client request
     */
    public abstract void handleException(RuntimeException e, Params... params);

    /**
     * Implements a main UAF/ASM logic for a specific task
     * and a specific request.
     *
     * @param params a client request
     */
    public abstract void doInBackground(Params... params);

    /**
     * Wrapper for executing a {@link BaseTask} in the callers thread.
     * This method is called on BaseTask.this.execute(params).
     *
     * @param params a client request that needs to be wrapped in an asynchronous task wrapper
     * @return {@link BaseTask} container of a specific client request task
     */
    public BaseTask<Params> executeOnThisThread(Params... params)
    {
        if (allowCounting)
        {
            // The counter is raised, and later lowered in finally, only when counting is allowed.
            ProgressIndicator.getInstance().incCounter();
        }

        try
        {
            inProgress = true;
            doInBackground(params);
        }
        finally
        {
            if (allowCounting)
            {
                ProgressIndicator.getInstance().decCounter();
            }
            inProgress = false;
        }

        return this;
    }

    /**
     * Executes the {@link BaseTask} and handles Exceptions thrown.
     * This method is called on BaseTask.execute(params).
     *
     * @param params a client request
     */
    public final void runInBackground(final Params... params)
    {
        try
        {
            executeOnThisThread(params);
        }
        catch (RuntimeException e)
        {
            // Only RuntimeExceptions reach handleException. Errors escape into the executor's
            // Future, and nothing reads that Future.
            Logger.e("BaseTask", "BaseTask failed", e);
            handleException(e, params);
        }
    }

    /**
     * Identifies whether the client request task is in progress
     * or not.
     *
     * @return is a task running
     */
    public boolean isInProgress()
    {
        return inProgress;
    }

}
