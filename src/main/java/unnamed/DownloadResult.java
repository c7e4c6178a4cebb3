/*
 * Pairs a status with a message, which Downloader fills with the saved path for OK and with the
 * HTTP code or the exception text otherwise.
 */
package unnamed;

/**
 * The outcome of a Downloader.download call.
 */
public class DownloadResult {
    public enum Status { OK, HTTP_ERROR, IO_ERROR }

    public final Status status;
    public final String message;

    public DownloadResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return status + "(" + message + ")";
    }
}
