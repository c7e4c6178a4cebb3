package unnamed;

/** An SPC answer that carries no action results: the HTTP status of a refused post. */
public class ActionResponse extends NetworkResult {
    public final int httpStatus;

    public ActionResponse(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    @Override
    public int getResultCode() {
        return ErrorResult.ErrorType.service_error.getCode();
    }

    @Override
    public String toString() {
        return "(http: " + httpStatus + ")";
    }
}
