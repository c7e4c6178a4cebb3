/*
 * Finishes a remote service connection while holding the owner's lock.
 */
package unnamed;

public final class ServiceConnectedRunnable implements Runnable
    {
        public final RemoteServiceConnection owner;
        public final MeasurementRemote connection;

        public ServiceConnectedRunnable(RemoteServiceConnection owner, MeasurementRemote connection)
        {
            this.connection = connection;
            this.owner = owner;
        }

        @Override
        public final void run()
        {
            // Locking the owner serializes this update with other code that synchronizes on the
            // same owner.
            synchronized (this.owner)
            {
                // Cleared first, so the connecting flag is reset even when the client is already
                // connected.
                RemoteServiceConnection.setConnecting(this.owner, false);
                // Keeps an existing connection in place; the remote service is set only when none
                // is connected.
                if (!owner.client.isConnected())
                {
                    owner.client.getLogger().verbose().log("Connected to remote service");
                    owner.client.setRemoteService(this.connection);
                }
            }
        }
    }
