/*
 * Sends one SPC request batch as an HTTP/1.1 POST over a socket that the subclass opens, and turns
 * the answer into a NetworkResult. sendRequest starts a numbered SpcPostThread and blocks on join.
 * It then reads the outcome back from the thread's networkException and from the response field,
 * which onPostComplete sets. A 200 answer's body is parsed and checked by readResult, another
 * status becomes an ActionResponse, and a failure is mapped by errorResult. Response parses the
 * status line, headers and body straight from the stream.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * The SPC request channel over a raw socket: each request is posted as HTTP/1.1 by an
 * SpcPostThread over the socket that the subclass opens (openSocket; TLS for an https endpoint),
 * and its answer's records are read and checked against the batch.
 */
public abstract class SocketClient implements ChannelConnection {
    public final Context context;
    public boolean blocking;
    /**
     * Counts the post threads started; each new thread gets the incremented value as its number.
     */
    public int threadCount;
    /**
     * Answer of the latest post, stored by onPostComplete; sendRequest reads it only after join
     * returns and only when the thread reports no networkException.
     */
    public Response response;

    public SocketClient(Context context) {
        this.context = context;
    }

    public abstract Socket openSocket(int connectionTimeout) throws IOException;

    public abstract void disconnect();

    public abstract String getPath();

    public abstract String getHost();

    public abstract String getQueryString();

    /**
     * Layers TLS over a connected socket with the device's default TLS setup; the handshake (on
     * the first write) checks that the certificate names the host.
     */
    public Socket secure(Socket socket, String host, int port) throws IOException {
        // With autoClose true, closing the TLS socket also closes the connected socket under it.
        SSLSocket tls = (SSLSocket) SslFactoryProvider.getSslSocketFactory(context).createSocket(socket, host, port, true);
        SSLParameters parameters = tls.getSSLParameters();
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        tls.setSSLParameters(parameters);
        return tls;
    }

    @Override
    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    /**
     * Nothing is held open between requests: post opens and closes a socket of its own for each
     * call.
     */
    @Override
    public void open() throws ConnectionException {
    }

    @Override
    public NetworkResult sendRequest(ResultVisitor visitor, int timeoutMs) throws NetworkResult.SpcValidationException {
        // The pre-increment numbers threads from 1; the join below makes this call synchronous for
        // its caller.
        SpcPostThread thread = new SpcPostThread(this, visitor, timeoutMs, ++threadCount);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that join cleared, so code further up the stack still
            // sees the interrupt.
            Thread.currentThread().interrupt();
            return new ErrorResult(ErrorResult.ErrorType.network_err, e);
        }
        if (thread.networkException != null) {
            return errorResult(thread.networkException);
        }
        // Any status but 200 is returned as its code only; the body is not parsed.
        if (response.getStatusCode() != 200) {
            return new ActionResponse(response.getStatusCode());
        }
        return readResult(response.body, visitor);
    }

    /** Posts the request's batch and reads the answer (status, headers, body). */
    public Response post(ResultVisitor request, int timeoutMs) throws IOException, RequestBodies.RequestBodyException {
        // The body is encoded before the socket opens, so a RequestBodyException costs no
        // connection; Content-Length counts these UTF-8 bytes, not characters.
        byte[] body = RequestBodies.buildBody(request).getBytes(StandardCharsets.UTF_8);
        try (Socket socket = openSocket(timeoutMs)) {
            // Each blocking read then waits at most timeoutMs; when it runs out, the
            // SocketTimeoutException maps to network_timeout in errorResult.
            socket.setSoTimeout(timeoutMs);
            String query = getQueryString();
            // An empty path becomes "/" and an empty query drops the "?"; for path "/spc" and
            // query "a=1" the request line is "POST /spc?a=1 HTTP/1.1". Connection: close lets an
            // answer with neither Content-Length nor chunking end when the server closes.
            String head = "POST " + (getPath().isEmpty() ? "/" : getPath()) + (query.isEmpty() ? "" : "?" + query) + " HTTP/1.1\r\n"
                    + "Host: " + getHost() + "\r\n"
                    + "Content-Type: " + RequestBodies.getContentType() + "\r\n"
                    + "User-Agent: " + NetUtils.userAgent(context) + "\r\n"
                    + "Content-Length: " + body.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            OutputStream out = socket.getOutputStream();
            out.write(head.getBytes(StandardCharsets.UTF_8));
            out.write(body);
            out.flush();
            // Response.read consumes the whole body before returning, so the try block can close
            // the socket right after.
            return Response.read(new BufferedInputStream(socket.getInputStream()));
        }
    }

    public void onPostComplete(SpcPostThread thread, Response response) {
        Log2.d("NetworkThread", thread.getTag() + "post complete");
        this.response = response;
    }

    @Override
    public void closeConnection() {
        disconnect();
    }

    /** The records of an answer's body, checked against the batch. */
    public static NetworkResult readResult(String answer, ResultVisitor visitor) throws NetworkResult.SpcValidationException {
        // Only an ActionBatchRequest is matched to the batch: its reference ids are updated from
        // the visitor before checkResponse runs. Any other result is returned unchecked.
        NetworkResult result = JsonRecordParser.parseRecords(answer);
        if (result instanceof ActionBatchRequest) {
            ((ActionBatchRequest) result).updateRefIds(visitor);
            result.checkResponse(visitor);
        }
        return result;
    }

    /**
     * The error result of a failed post. A SecurityException is
     * rethrown for the caller (ServerAuthenticator) to map; another runtime failure of a post
     * thread is a runtime_exception.
     */
    public static NetworkResult errorResult(Exception e) {
        // SSLException, SocketTimeoutException and UnknownHostException are all IOExceptions, so
        // they must be tested before the general IOException branch or they would all become
        // network_err.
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

    /** An HTTP answer: its status code and its body (by Content-Length, chunks or until close). */
    public static class Response {
        public final int statusCode;
        public final String body;

        public Response(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public static Response read(InputStream in) throws IOException {
            // For "HTTP/1.1 200 OK" the parts are "HTTP/1.1", "200" and "OK", and status[1] gives
            // the code 200.
            String[] status = readLine(in).split(" ");
            if (status.length < 2 || !status[0].startsWith("HTTP/")) {
                throw new IOException("not an HTTP answer: " + String.join(" ", status));
            }
            // -1 means no Content-Length was seen, and copy then reads until the stream ends.
            int length = -1;
            boolean chunked = false;
            // Headers end at the first empty line. A line without a colon gets an empty name and
            // is ignored, and a later header of the same name overrides an earlier one.
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                String name = line.substring(0, Math.max(0, line.indexOf(':'))).trim();
                String value = line.substring(line.indexOf(':') + 1).trim();
                if (name.equalsIgnoreCase("Content-Length")) {
                    length = Integer.parseInt(value);
                } else if (name.equalsIgnoreCase("Transfer-Encoding")) {
                    chunked = value.toLowerCase().contains("chunked");
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (chunked) {
                // Each chunk's size line is hex with optional extensions after ";", so "1a;x=y"
                // gives 26. The readLine in the update consumes the CRLF after the chunk data, and
                // size 0 ends the loop.
                for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                    copy(in, body, size);
                }
                // After the zero-size chunk, trailer lines are skipped up to the empty line that
                // ends the message.
                while (!readLine(in).isEmpty()) {
                    // trailers
                }
            } else {
                copy(in, body, length);
            }
            // Body bytes are decoded as UTF-8 only once complete, so a multi-byte character split
            // across chunks or reads still decodes correctly.
            return new Response(Integer.parseInt(status[1]), body.toString("UTF-8"));
        }

        /** Copies count bytes, or all up to the end of the stream when count is negative. */
        static void copy(InputStream in, ByteArrayOutputStream out, int count) throws IOException {
            byte[] buffer = new byte[4096];
            // A count of 0 reads nothing. For 10000, the reads ask for 4096, 4096 and then 1808
            // bytes, so no byte past the body is taken.
            for (int n; count != 0 && (n = in.read(buffer, 0, count < 0 ? buffer.length : Math.min(count, buffer.length))) > 0; ) {
                out.write(buffer, 0, n);
                count = count < 0 ? count : count - n;
            }
            // A positive remainder means the stream ended before count bytes arrived.
            if (count > 0) {
                throw new IOException("answer ended early");
            }
        }

        static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            // Reads one byte at a time up to LF, so nothing past the line is consumed. The stream
            // ending before LF is an error, and a trailing CR is stripped.
            for (int c; (c = in.read()) != '\n'; ) {
                if (c < 0) {
                    throw new IOException("answer ended early");
                }
                line.write(c);
            }
            return line.toString("UTF-8").replaceAll("\r$", "");
        }
    }
}
