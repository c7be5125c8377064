/*
 * Runs a JDK HttpServer on a free local port with one root handler that records each request's
 * method, raw query, headers and body, then sends a JSON-typed reply with the configured status.
 * Tests set status and body before a call, read the last* fields after it, and call reset between
 * cases; base() gives the URL with the port actually bound.
 */
package com.bradavio.commonlib.springweb;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A backend on 127.0.0.1 for the outgoing-call tests: answers with the set status and body (by
 * default 200 and the request body back) and keeps the last request it saw.
 */
class TestBackend {
    final HttpServer server;
    /**
     * These fields are volatile because the server's handler thread writes them and the test
     * thread reads them.
     */
    volatile int status = 200;
    volatile String body;
    volatile String lastMethod;
    volatile String lastRawQuery;
    volatile String lastBody;
    volatile Headers lastHeaders;

    TestBackend() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", exchange -> {
            lastMethod = exchange.getRequestMethod();
            lastRawQuery = exchange.getRequestURI().getRawQuery();
            lastHeaders = exchange.getRequestHeaders();
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // With no body set, an empty request gets its method name back as a JSON string, so a
            // GET returns "GET" with the quotes; any other request body is echoed.
            byte[] answer = (body != null ? body : lastBody.isEmpty() ? "\"" + lastMethod + "\"" : lastBody)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.getResponseHeaders().set("X-KM-UserId", "server-user");
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    void reset() {
        status = 200;
        body = null;
    }
}
