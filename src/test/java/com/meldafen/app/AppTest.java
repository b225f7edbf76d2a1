/*
 * Base for Robolectric tests that talk to the app's API. Before each test it prepares the
 * simulated phone, starts a JDK HTTP server on a free localhost port and points
 * Settings.api_endpoint at it. The server logs each request to requests and replies from answers,
 * both keyed by path without the leading slash. Tests register replies with answer, read what was
 * sent with nextRequest, and have listeners call handed so nextResult can read back what they were
 * given.
 */
package com.meldafen.app;

import com.meldafen.app.helpers.BaseActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test support: a phone with a current activity, and an API server on localhost. */
public abstract class AppTest {
    protected HttpServer server;
    protected String serverUrl;
    /** path, body and method of each request the server got */
    protected final BlockingQueue<String[]> requests = new LinkedBlockingQueue<>();
    /** what the server answers, by path: status and body */
    protected final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    /** what the listeners were handed */
    protected final BlockingQueue<Optional<Object>> results = new LinkedBlockingQueue<>();

    @Before
    public void startPhoneAndServer() throws Exception {
        Launcher.preparePhone();
        // Port 0 lets the system pick a free port, so parallel runs never clash; the real port is
        // read back once the server has started.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The leading slash is dropped so keys match the paths the app appends to
            // api_endpoint: "/mobile/device/language" becomes "mobile/device/language".
            String path = exchange.getRequestURI().getPath().substring(1);
            requests.add(new String[] {path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                    exchange.getRequestMethod()});
            // A path with no registered answer gets status 404 with the body "not found".
            Object[] answer = answers.getOrDefault(path, new Object[] {404, "not found"});
            byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders((Integer) answer[0], body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        serverUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        Settings.api_endpoint = serverUrl;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected BaseActivity startActivity() {
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    protected void answer(String path, int status, String body) {
        answers.put(path, new Object[] {status, body});
    }

    protected String[] nextRequest() throws InterruptedException {
        // Waits up to 10 seconds and gives null if nothing arrived in that time.
        return requests.poll(10, TimeUnit.SECONDS);
    }

    /** Records what a listener was handed. */
    protected void handed(Object value) {
        // A LinkedBlockingQueue rejects null, so a null value is stored as an empty Optional, and
        // nextResult turns it back into null.
        results.add(Optional.ofNullable(value));
    }

    @SuppressWarnings("unchecked")
    protected <T> T nextResult() throws InterruptedException {
        Optional<Object> result = results.poll(10, TimeUnit.SECONDS);
        // A null from poll means the wait timed out, which is different from a listener handed
        // null, since that arrives as an empty Optional.
        if (result == null)
            throw new AssertionError("no listener called");
        return (T) result.orElse(null);
    }
}
