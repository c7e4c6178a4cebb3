package unnamed;

/** How a trigger of a login-client job is handled. */
public abstract class TaskPolicy {

    public enum Decision {
        Ignore,
        ProcessOnWorkerThread
    }
}
