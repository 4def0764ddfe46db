/*
 * Drives Api against sockets on the loopback address so each failure path runs for real: an error
 * status with a JSON message, non-JSON bodies on success and on error, a server that never
 * replies, and a port with no listener. The timeout is static, so each test's starting value is
 * saved and put back afterwards.
 */
package com.valrefen.wallet.sdk;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import consumerdataservices.ConsumerDataServicesServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/** How Api turns failures into error responses. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private final int timeout = Api.timeoutMillis;

    @After
    public void restoreTimeout() {
        Api.timeoutMillis = timeout;
    }

    private static Api api(String url) throws Exception {
        return new Api(ValrefenWalletConfig.builder().setSessionKey("key-1").setConsumerDataServicesURL(url).build());
    }

    /** A server that answers every request with this status and body. */
    private static HttpServer answering(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port; the handler answers every path and method
        // alike.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void errorStatusCarriesTheServersMessage() throws Exception {
        ConsumerDataServicesServer server = new ConsumerDataServicesServer(0, "key-1");
        try {
            // The test expects a 404 whose JSON message field becomes the error message.
            ApiErrorResponse error = api(server.url()).deleteCardInfoRequest("no-such-card").getErrorResponse();
            assertEquals(404, error.code);
            assertEquals("Unknown card token", error.message);
        } finally {
            server.stop();
        }
    }

    @Test
    public void bodiesThatAreNotJson() throws Exception {
        HttpServer server = answering(200, "<html>maintenance</html>");
        HttpServer failing = answering(503, "down for maintenance");
        try {
            // A 200 with HTML makes the cards reader throw JSONException, so the error carries a
            // code rather than a status.
            assertEquals(ValrefenConstants.ERROR_JSON_SERIALIZATION_EXCEPTION, api(url(server)).listCardsRequest().getErrorResponse().code);
            // A 503 with plain text keeps its status, and errorMessage falls back to the whole
            // body.
            ApiErrorResponse error = api(url(failing)).updateCardInfoRequest("t-1", new ApiCardInfoPayload()).getErrorResponse();
            assertEquals(503, error.code);
            assertEquals("down for maintenance", error.message);
        } finally {
            server.stop(0);
            failing.stop(0);
        }
    }

    @Test
    public void serverThatDoesNotAnswerInTime() throws Exception {
        // A short timeout lets the test end in well under a second.
        Api.timeoutMillis = 300;
        // The backlog lets the connection complete without accept, but nothing ever replies, so
        // the read times out with SocketTimeoutException.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ApiResponse response = api("http://127.0.0.1:" + silent.getLocalPort()).listCardsRequest();
            assertEquals(ValrefenConstants.ERROR_SOCKET_TIMEOUT_EXCEPTION, response.getErrorResponse().code);
        }
    }

    @Test
    public void refusedConnection() throws Exception {
        int port;
        // Binding and then closing the socket yields a port with no listener, so connecting is
        // refused with an IOException.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        ApiResponse response = api("http://127.0.0.1:" + port).addCardInfoRequest(new ApiCardInfoPayload());
        assertEquals(ValrefenConstants.ERROR_IO_EXCEPTION, response.getErrorResponse().code);
    }
}
