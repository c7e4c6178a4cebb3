package unnamed;

/** The outcome of one exchange with the SPC server. */
public abstract class NetworkResult {

    public boolean isSuccess() {
        return allSucceeded();
    }

    /** true when every action of a batch answered with success. */
    public boolean allSucceeded() {
        return false;
    }

    public boolean isBatch() {
        return false;
    }

    /** The SPC status code of the result (batch: of its deciding action). */
    public int getResultCode() {
        return -1;
    }

    public int getErrorCode() {
        return getResultCode();
    }

    public int getCode() {
        return getErrorCode();
    }

    public boolean isErrorLogged() {
        return false;
    }

    public boolean isCancelled() {
        return false;
    }

    public void visit(ResultVisitor visitor) {
    }

    /** Checks the answer against the request it answers; a batch checks each action. */
    public void checkResponse(ResultVisitor visitor) throws SpcValidationException {
    }

    public String getDescription() {
        return toString();
    }

    /** An SPC answer that does not fit its request (missing or invalid parameter, status, id). */
    public static class SpcValidationException extends Exception {
        public final String param;
        public final Object request;
        public final Object response;

        public SpcValidationException(String message, String param, Object request, Object response) {
            super(message);
            this.param = param;
            this.request = request;
            this.response = response;
        }

        public ErrorResult.ErrorType getErrorType() {
            return ErrorResult.ErrorType.malformed;
        }
    }
}
