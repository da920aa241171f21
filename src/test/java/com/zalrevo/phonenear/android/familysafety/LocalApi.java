package com.zalrevo.phonenear.android.familysafety;

import android.content.Context;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test server at the app's API url: answers each path from a table (404 otherwise) and keeps the
 * requests it got.
 */
public class LocalApi implements Closeable {

    public static class Request {
        public String method;
        public String path;
        public String query;
        public String body;
        public Headers headers;
    }

    private static class Answer {
        int status;
        String body;
        String[] headers;
    }

    private final HttpServer server;
    private final Map<String, Answer> answers = new HashMap<>();
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    public LocalApi(Context context) throws Exception {
        URI api = URI.create(ApiServiceBuilder.getApiUrl(context));
        server = bind(new InetSocketAddress(api.getHost(), api.getPort()));
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getPath().substring(1);
            request.query = exchange.getRequestURI().getQuery();
            request.headers = exchange.getRequestHeaders();
            request.body = read(exchange.getRequestBody());
            requests.add(request);
            Answer answer = answers.get(request.path);
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                for (int i = 0; i < answer.headers.length; i += 2) {
                    exchange.getResponseHeaders().add(answer.headers[i], answer.headers[i + 1]);
                }
                byte[] body = answer.body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(answer.status, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** Answers path with status and body; headers are name, value pairs. */
    public LocalApi answer(String path, int status, String body, String... headers) {
        Answer answer = new Answer();
        answer.status = status;
        answer.body = body;
        answer.headers = headers;
        answers.put(path, answer);
        return this;
    }

    /** The requests to path, in order. */
    public List<Request> to(String path) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) {
                if (request.path.equals(path)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Waits (up to 10 min) while another test run on this machine holds the port. */
    private static HttpServer bind(InetSocketAddress address) throws Exception {
        for (long end = System.currentTimeMillis() + 600000; ; Thread.sleep(200)) {
            try {
                return HttpServer.create(address, 0);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
