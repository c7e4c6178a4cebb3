package unnamed;

import android.os.Bundle;

/**
 * What an ApiRequest calls when the server has answered: run() reads the status code, the body and
 * the extras that were given to the request.
 */
public abstract class ResponseCallback implements Runnable {
    int statusCode = -1;
    String body;
    Bundle responseBundle;

    public int getStatusCode() {
        return statusCode;
    }

    public int getResponseCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public String getResponseBody() {
        return body;
    }

    public String getResponseText() {
        return body;
    }

    public Bundle getResponseBundle() {
        return responseBundle;
    }
}
