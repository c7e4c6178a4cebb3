/*
 * Drives the SPC channel's transport end to end against local servers. Each test points Config at
 * an endpoint, and post builds a one-action queryAssertion batch, opens the channel from
 * NetworkProcessorFactory, sends it with a timeout and closes it. A plain HttpServer records what
 * the channel posted and answers either with a JSON record that echoes the request id or with 503.
 * An HTTPS server checks certificate trust, and closed and silent sockets check the network error
 * types. Config's static endpoint outlives a test, so setUp clears it first.
 */
package com.zaltavo.verizon.loginclient;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubs.JsonHttpsServer;
import stubs.StubTls;
import unnamed.ActionResponse;
import unnamed.ChannelConnection;
import unnamed.Config;
import unnamed.ErrorResult;
import unnamed.NetworkProcessorFactory;
import unnamed.NetworkResult;
import unnamed.ResultVisitor;
import unnamed.SpcRequest2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The SPC channel's raw-socket transport (NetworkProcessorFactory.create): its request, answers and failures. */
@RunWith(RobolectricTestRunner.class)
public class SpcTransportTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Bound afresh for each test on an ephemeral loopback port and stopped after it.
     */
    HttpServer server;
    /**
     * Written by the /spc handler on the server's thread and read by the test after post returns:
     * method, Content-Type, Content-Length and body, separated by spaces.
     */
    String received;

    @Before
    public void server() throws Exception {
        Config.spcEnvironment = null;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/busy", exchange -> {
            // A response length of -1 tells HttpServer there is no body, so the channel gets only
            // the 503 status.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        // answers chunked (length 0): the record for the posted action
        server.createContext("/spc", exchange -> {
            received = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + exchange.getRequestHeaders().getFirst("Content-Length") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, 0);
            // Closing the body stream writes the final chunk and ends the chunked response.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer(received).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    /** The record of the posted action: a token (6000). */
    static String answer(String request) {
        // The dot-all regex swaps the whole request text for the captured digits. With the greedy
        // leading .* the last request-id wins, and a request without one is pasted in whole. For
        // example, a body holding "request-id":7 yields [{"response-id":7,...}].
        return "[{\"response-id\":" + request.replaceAll("(?s).*\"request-id\":(\\d+).*", "$1") + ",\"status\":6000,\"token\":\"t1\",\"poll-time\":3600}]";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    NetworkResult post(String url, int timeoutMs) throws Exception {
        Config.setSpcEnvironment(app, url);
        ResultVisitor batch = new ResultVisitor();
        batch.addRequest(new SpcRequest2("queryAssertion", app));
        ChannelConnection channel = NetworkProcessorFactory.create(app);
        channel.open();
        try {
            return channel.sendRequest(batch, timeoutMs);
        } finally {
            // Runs in finally, so a send that throws still closes the channel before the next
            // post.
            channel.closeConnection();
        }
    }

    String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void postsTheBatchAndReadsAChunkedAnswerOrTheRefusedStatus() throws Exception {
        NetworkResult answer = post(base() + "/spc", 5000);
        // The message argument is the recorded request, so a failed match shows what arrived. The
        // pattern needs POST, a JSON content type, a numeric length and a body that opens with the
        // queryAssertion action.
        assertTrue(received, received.matches("POST application/json \\d+ \\[\\{\"action-name\":\"queryAssertion\".*"));
        assertEquals(6000, answer.getResultCode());
        assertTrue(answer.allSucceeded());

        // A refused status comes back as an ActionResponse carrying the HTTP code, not as an
        // ErrorResult.
        assertEquals(503, ((ActionResponse) post(base() + "/busy", 5000)).httpStatus);
    }

    @Test
    public void anHttpsEndpointIsReachedOverTlsWhenTheDeviceTrustsItsCertificate() throws Exception {
        try (JsonHttpsServer https = new JsonHttpsServer()) {
            https.answerWith("spc", SpcTransportTest::answer);
            // a device without the stand-in's certificate in its trust store
            HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
            // Order matters here: the first post must fail the certificate check before
            // trustOnDevice changes trust for the second post to the same URL.
            assertEquals(ErrorResult.ErrorType.sslcert_err, ((ErrorResult) post(https.url() + "spc", 5000)).getErrorType());
            StubTls.trustOnDevice();
            assertEquals(6000, post(https.url() + "spc", 5000).getResultCode());
        }
    }

    @Test
    public void unreachableAndSilentServersGiveNetworkErrors() throws Exception {
        int closedPort;
        // Binding port 0 and closing at once leaves a port with no listener, so the connection is
        // refused rather than left waiting.
        try (ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = free.getLocalPort();
        }
        assertEquals(ErrorResult.ErrorType.network_err, ((ErrorResult) post("http://127.0.0.1:" + closedPort + "/spc", 2000)).getErrorType());

        // the connection is taken (backlog) but never answered
        try (ServerSocket silent = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            // With backlog 1 the connection is taken but no one accepts or answers it, so only the
            // 300 ms timeout ends the wait.
            assertEquals(ErrorResult.ErrorType.network_timeout,
                    ((ErrorResult) post("http://127.0.0.1:" + silent.getLocalPort() + "/spc", 300)).getErrorType());
        }
    }
}
