/*
 * Tests HttpUtils.post against a real local HttpServer that records the request body and method
 * and answers "stored". It answers with status 500 for the /fail path and 200 for any other path.
 * The helper blocks the test thread and idles the main looper until a callback fires, and each
 * callback asserts it is running on the main thread.
 */
package com.fenvabex.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.fenvabex.AppTestCase;
import com.fenvabex.network.callback.StringCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

public class HttpUtilsTest extends AppTestCase {
    private HttpServer server;
    private final AtomicReference<String> received = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; post reads it back from server.getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Stores the body together with the method, for example "{...} as POST", so one assert
            // checks both.
            received.set(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8) + " as " + exchange.getRequestMethod());
            boolean fail = exchange.getRequestURI().getPath().equals("/fail");
            byte[] body = "stored".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(fail ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Returns "success: " or "failure: " followed by the callback's text, or null if neither
     * callback fires within the polling window.
     */
    private String post(String path) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        HttpRequest request = new HttpRequest.ClientBuilder()
                .addBodyParams("{\"productId\":\"coins\"}").build();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        HttpUtils.getInstance().post("", url, request, new StringCallback() {
            @Override public void onFailure(Throwable e) {
                assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                result.set("failure: " + e.getMessage());
            }

            @Override public void onSuccess(String data) {
                assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                result.set("success: " + data);
            }
        });
        // Polls at most 200 times at 25 ms, about 5 s. The sleep lets the network thread finish,
        // and idle() runs the callback it posted to the main looper.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(25);
            idle();
        }
        return result.get();
    }

    @Test
    public void postSendsTheJsonBodyAndAnswersOnTheMainThread() throws Exception {
        assertEquals("success: stored", post("/google/submit"));
        assertEquals("{\"productId\":\"coins\"} as POST", received.get());
    }

    @Test
    public void aServerErrorReachesOnFailure() throws Exception {
        String result = post("/fail");
        // The failure message must carry the 500 status code for this check to pass.
        assertTrue(result, result.startsWith("failure: ") && result.contains("500"));
    }
}
