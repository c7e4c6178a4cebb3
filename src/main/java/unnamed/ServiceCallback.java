package unnamed;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Hands an event to the processor's handler.
 */
public final class ServiceCallback implements Runnable {
    public final Event request;

    public final Processor service;

    /**
     * Creates a callback passing the given request to the given service.
     *
     * @param service The service
     * @param request The request
     */
    public ServiceCallback(Processor service, Event request) {
        this.request = request;
        this.service = service;
    }

    @Override
    public final void run() {
        Processor.handlerOf(service).beginWork();
        EventHandler inst = Processor.handlerOf(service);
        inst.scheduler().checkOnThread();
        inst.ensureReady();
        Preconditions.checkNotNull(request.id);
        inst.handle(request);
    }
}
