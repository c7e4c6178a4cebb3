/*
 * Runnable that holds the promise's monitor, stores the config value looked up for the source's
 * identity, then notifies one waiter on that monitor.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class FutureWaiter
    implements Runnable
{

    public final AtomicReference promise;
    public final Controller source;

public FutureWaiter(Controller source2, AtomicReference promise2)
    {
        promise = promise2;
        source = source2;
        
    }

    @Override
    public final void run()
    {
        synchronized(promise)
        {
            try
            {
                // notify sits in finally, so a waiter wakes even if this lookup throws; it then
                // finds the reference unchanged.
                promise.set(source.getConfig().getValue(source.getIdentity().getId(), DefaultOptions.SETTING));
            }
            finally
            {
                // wakes the thread waiting for the result
                promise.notify();
            }
        }
    }
}
