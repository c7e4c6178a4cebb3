package unnamed;

/** One unit of EPS service work (a provisioning request, the service stop). */
public abstract class EpsOperation {
    public abstract void execute();
}
