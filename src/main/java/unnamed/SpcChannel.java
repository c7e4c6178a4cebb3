package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLException;

/**
 * The SPC request channel (ChannelConnection): posts a batch (RequestBodies) to the SPC server of
 * the environment and reads the answer's records (JsonRecordParser), checked against the batch.
 */
public class SpcChannel implements ChannelConnection {
    public final Context context;
    public URL url;
    public boolean blocking;

    public SpcChannel(Context context) {
        this.context = context;
    }

    @Override
    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    @Override
    public void open() throws ConnectionException {
        try {
            url = new URL(EntitlementService.serverUrl(context));
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    @Override
    public NetworkResult sendRequest(ResultVisitor visitor, int timeoutMs) throws NetworkResult.SpcValidationException {
        HttpURLConnection connection = null;
        try {
            byte[] body = RequestBodies.buildBody(visitor).getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", RequestBodies.getContentType());
            connection.setRequestProperty("User-Agent", NetUtils.userAgent(context));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return new ActionResponse(status);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            return readResult(answer.toString("UTF-8"), visitor);
        } catch (RequestBodies.RequestBodyException | IOException e) {
            return errorResult(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The records of an answer's body, checked against the batch (shared with SocketClient). */
    public static NetworkResult readResult(String answer, ResultVisitor visitor) throws NetworkResult.SpcValidationException {
        NetworkResult result = JsonRecordParser.parseRecords(answer);
        if (result instanceof ActionBatchRequest) {
            ((ActionBatchRequest) result).updateRefIds(visitor);
            result.checkResponse(visitor);
        }
        return result;
    }

    /**
     * The error result of a failed post (shared with SocketClient). A SecurityException is
     * rethrown for the caller (ServerAuthenticator) to map; another runtime failure of a post
     * thread is a runtime_exception.
     */
    public static NetworkResult errorResult(Exception e) {
        if (e instanceof RequestBodies.RequestBodyException) {
            return new ErrorResult(ErrorResult.ErrorType.malformed, e);
        } else if (e instanceof UnknownHostException) {
            return new ErrorResult(ErrorResult.ErrorType.dns_failure, e);
        } else if (e instanceof SocketTimeoutException) {
            return new ErrorResult(ErrorResult.ErrorType.network_timeout, e);
        } else if (e instanceof SSLException) {
            return new ErrorResult(ErrorResult.ErrorType.sslcert_err, e);
        } else if (e instanceof IOException) {
            return new ErrorResult(ErrorResult.ErrorType.network_err, e);
        } else if (e instanceof SecurityException) {
            throw (SecurityException) e;
        }
        return new ErrorResult(ErrorResult.ErrorType.runtime_exception, e);
    }

    @Override
    public void closeConnection() {
        url = null;
    }
}
