package unnamed;

/** The outcome of one exchange with the SPC server. */
public abstract class NetworkResult {

    public abstract boolean isSuccess();

    public abstract int getErrorCode();

    public abstract boolean isCancelled();

    public abstract void visit(ResultVisitor visitor);

    public String getDescription() {
        return toString();
    }
}
