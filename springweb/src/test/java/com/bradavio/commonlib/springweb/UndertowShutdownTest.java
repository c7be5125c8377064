/*
 * Starts a real Undertow-backed web application on a random local port and checks two things. The
 * idle and no-request timeouts from the properties must reach the Undertow server options. Closing
 * the context while a slow request runs must refuse new requests with 503 and still let the
 * running request finish. A latch ties the slow endpoint to the test, so shutdown begins only once
 * that request is inside the controller.
 */
package com.bradavio.commonlib.springweb;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.bradavio.commonlib.springweb.config.undertow.EnableCustomizedUndertow;

import io.undertow.Undertow;
import io.undertow.UndertowOptions;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.xnio.OptionMap;

class UndertowShutdownTest {

    /**
     * Counted down by /slow on entry; it is static so the controller bean and the test see the
     * same instance.
     */
    static final CountDownLatch slowStarted = new CountDownLatch(1);

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableCustomizedUndertow
    @RestController
    static class App {
        @GetMapping("/slow")
        String slow() throws InterruptedException {
            slowStarted.countDown();
            // This is longer than the one-second polling window below, so the 503 check happens
            // while this request is still in flight.
            Thread.sleep(1500);
            return "done";
        }

        @GetMapping("/fast")
        String fast() {
            return "fast";
        }
    }

    @Test
    void timeoutsApplyAndShutdownWaitsForRunningRequests() throws Exception {
        ConfigurableApplicationContext context = new SpringApplicationBuilder(App.class).properties(
                "server.port=0", "server.address=127.0.0.1", "server.shutdown=immediate",
                "server.undertow.idle-timeout=7000", "server.undertow.no-request-timeout=8000",
                "server.undertow.graceful-shutdown-wait-time-in-ms=5000").run();
        Object webServer = ((WebServerApplicationContext) context).getWebServer();
        int port = ((WebServerApplicationContext) context).getWebServer().getPort();
        // The Undertow instance and its server option map are read by field name through
        // reflection.
        OptionMap options = (OptionMap) ReflectionTestUtils.getField(
                (Undertow) ReflectionTestUtils.getField(webServer, "undertow"), "serverOptions");
        assertThat(options.get(UndertowOptions.IDLE_TIMEOUT)).isEqualTo(7000);
        assertThat(options.get(UndertowOptions.NO_REQUEST_TIMEOUT)).isEqualTo(8000);

        HttpClient client = HttpClient.newHttpClient();
        CompletableFuture<HttpResponse<String>> running = client.sendAsync(
                HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/slow")).build(),
                HttpResponse.BodyHandlers.ofString());
        slowStarted.await();
        // Closing runs on another thread so the test can keep sending requests while shutdown is
        // in progress; closing.get() at the end waits for it to complete.
        CompletableFuture<Void> closing = CompletableFuture.runAsync(context::close);

        await().atMost(Duration.ofSeconds(1)).until(() -> client.send(
                HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/fast")).build(),
                HttpResponse.BodyHandlers.ofString()).statusCode() == 503);
        // running.get() waits for the slow reply, which must be a normal 200 with its body despite
        // the shutdown.
        assertThat(running.get().statusCode()).isEqualTo(200);
        assertThat(running.get().body()).isEqualTo("done");
        closing.get();
    }
}
