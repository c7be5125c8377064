/*
 * Runs a RestTemplate carrying LoggingHttpRequestInterceptor against a local HTTP server and
 * checks the log events captured by a ListAppender. The server answers every path with a JSON
 * body, except /file, which gets plain text. acctNo values are masked with two characters kept at
 * each end. Each test needs capture() to have attached the appender and set the levels first:
 * TRACE on RequestResponseLogger so health-check lines are kept, and DEBUG on
 * RequestResponseLogFormatter so values come out masked.
 */
package com.bradavio.commonlib.logging;

import static org.assertj.core.api.Assertions.assertThat;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.bradavio.commonlib.logging.helper.RequestResponseLogFormatter;
import com.bradavio.commonlib.logging.helper.RequestResponseLogger;
import com.bradavio.commonlib.logging.interceptor.LoggingHttpRequestInterceptor;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

class LoggingHttpRequestInterceptorTest {

    private static HttpServer server;
    private static String base;
    /**
     * An instance field, so each test method gets a fresh appender and an empty event list.
     */
    private final ListAppender<ILoggingEvent> lines = new ListAppender<>();

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the real port once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Reads the whole request body before answering.
            exchange.getRequestBody().readAllBytes();
            boolean text = exchange.getRequestURI().getPath().equals("/file");
            byte[] body = (text ? "plain acctNo text" : "{\"acctNo\":\"1234567890\",\"extra\":null}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", text ? "text/plain" : "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Loaded once for all tests: acctNo keeps two characters at each end, so 1234567890 is
        // logged as 12******90.
        MaskingRules.load("acctNo|2|2");
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @BeforeEach
    void capture() {
        lines.start();
        Logger logger = (Logger) LoggerFactory.getLogger(RequestResponseLogger.class);
        logger.setLevel(Level.TRACE);
        // The interceptor's own logger writes the warnings checked in
        // aFailureWhileLoggingNeverFailsTheCall, so it shares the appender.
        logger.addAppender(lines);
        ((Logger) LoggerFactory.getLogger(LoggingHttpRequestInterceptor.class)).addAppender(lines);
        ((Logger) LoggerFactory.getLogger(RequestResponseLogFormatter.class)).setLevel(Level.DEBUG);
    }

    private static RestTemplate restTemplate(LoggingHttpRequestInterceptor interceptor) {
        // BufferingClientHttpRequestFactory lets the response body be read once for logging and
        // again by RestTemplate.
        RestTemplate restTemplate = new RestTemplate(new BufferingClientHttpRequestFactory(new SimpleClientHttpRequestFactory()));
        restTemplate.getInterceptors().add(interceptor);
        return restTemplate;
    }

    private List<String> messages(Level level) {
        // Keeps only events of the given level, as their final formatted text.
        return lines.list.stream().filter(e -> e.getLevel() == level).map(ILoggingEvent::getFormattedMessage).toList();
    }

    @Test
    void logsRequestAndResponseLinesWithMaskedBody() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        String answer = restTemplate(new LoggingHttpRequestInterceptor()).postForObject(base + "/orders",
                new HttpEntity<>("{ \"acctNo\": \"1234567890\", \"note\": \"a b\" }", headers), String.class);

        assertThat(answer).isEqualTo("{\"acctNo\":\"1234567890\",\"extra\":null}");
        // Exactly two lines at INFO: one for the request and one for the response.
        assertThat(messages(Level.INFO)).hasSize(2);
        assertThat(messages(Level.INFO).get(0))
                .isEqualTo("[REQ] POST " + base + "/orders\t{\"acctNo\":\"12******90\",\"note\":\"ab\"}");
        assertThat(messages(Level.INFO).get(1))
                .matches("\\[RES] POST " + base + "/orders 200 \\d+ms\t\\{\"acctNo\":\"12\\*{6}90\"}");
    }

    @Test
    void healthCallsGoToTraceAndOtherContentTypesHideTheBody() {
        // Calls to /actuator/health log both of their lines at TRACE instead of INFO.
        restTemplate(new LoggingHttpRequestInterceptor()).getForObject(base + "/actuator/health", String.class);
        assertThat(messages(Level.INFO)).isEmpty();
        assertThat(messages(Level.TRACE)).hasSize(2);

        restTemplate(new LoggingHttpRequestInterceptor()).getForObject(base + "/file", String.class);
        // Index 1 is the response line of the /file call; text/plain is not a printed type, so no
        // body follows the timing.
        assertThat(messages(Level.INFO).get(1)).matches("\\[RES] GET " + base + "/file 200 \\d+ms");
    }

    @Test
    void aFailureWhileLoggingNeverFailsTheCall() {
        // Built with null, the interceptor fails while logging, yet the call still returns the
        // server's answer.
        String answer = restTemplate(new LoggingHttpRequestInterceptor(null)).getForObject(base + "/orders", String.class);

        assertThat(answer).contains("acctNo");
        // Each failure is reported once as a WARN: the request first, then the response.
        assertThat(messages(Level.WARN)).containsExactly("Could not log request body. continue...",
                "Could not log response body. continue...");
    }
}
