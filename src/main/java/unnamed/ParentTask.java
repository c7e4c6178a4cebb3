package unnamed;

/** The operation that runs a Task3 (its caller). */
public interface ParentTask {
}
