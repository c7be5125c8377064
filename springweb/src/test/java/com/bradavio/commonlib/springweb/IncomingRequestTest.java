package com.bradavio.commonlib.springweb;

import static org.assertj.core.api.Assertions.assertThat;

import com.bradavio.commonlib.springweb.config.filter.EnableOldRequestEvictionFilter;
import com.bradavio.commonlib.springweb.config.undertow.EnableRequestAcceptTimeAppender;
import com.bradavio.commonlib.springweb.correlation.EnableCorrelationFilter;
import com.bradavio.commonlib.springweb.correlation.RequestCorrelation;
import com.bradavio.commonlib.springweb.correlation.core.RequestContext;
import com.bradavio.commonlib.springweb.cors.EnableCorsFilter;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.slf4j.MDC;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@SpringBootTest(classes = IncomingRequestTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"server.address=127.0.0.1", "com.bradavio.api.cid-expiry-checking-enabled=true",
                "com.bradavio.api.cid-expiry-time=60000", "request.lifecycle.timeoutInSec=60",
                "logging.level.com.bradavio.commonlib.springweb.correlation.headerpropagator.http=TRACE"})
@ExtendWith(OutputCaptureExtension.class)
class IncomingRequestTest {

    // Static and shared by all tests in the class, so a test reads it only as a difference from an
    // earlier snapshot.
    static final AtomicInteger hits = new AtomicInteger();

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableCorrelationFilter
    @EnableRequestAcceptTimeAppender
    @EnableOldRequestEvictionFilter
    @EnableCorsFilter
    @RestController
    static class App {
        @GetMapping("/context")
        Map<String, String> context() {
            hits.incrementAndGet();
            // A missing value is still put into the map and serialised as JSON null.
            Map<String, String> seen = new HashMap<>();
            seen.put("id", RequestCorrelation.getId());
            seen.put("userId", RequestCorrelation.getUserId());
            seen.put("acceptTime", RequestCorrelation.getRequestAcceptTime());
            seen.put("mdcId", MDC.get("correlationId"));
            seen.put("mdcUserId", MDC.get("userId"));
            return seen;
        }
    }

    @LocalServerPort
    int port;

    private HttpResponse<String> get(String... headers) throws Exception {
        return send("GET", headers);
    }

    // The headers are name, value pairs in turn, as HttpRequest.Builder.headers expects.
    private HttpResponse<String> send(String method, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/context"))
                .method(method, HttpRequest.BodyPublishers.noBody());
        if (headers.length > 0) request.headers(headers);
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void correlationHeadersReachTheContextTheMdcAndTheResponse(CapturedOutput output) throws Exception {
        // A freshly generated id passes the expiry check, unlike the fixed old one in the expiry
        // test.
        String cid = RequestContext.generateId();
        HttpResponse<String> response = get("X-KM-Correlation-Id", cid, "X-KM-UserId", "user-7",
                "X-KM-User-Phone", "01712345678");

        assertThat(response.statusCode()).isEqualTo(200);
        assertThat(response.body()).contains("\"id\":\"" + cid + "\"", "\"mdcId\":\"" + cid + "\"",
                "\"userId\":\"user-7\"", "\"mdcUserId\":\"user-7\"");
        assertThat(response.headers().firstValue("X-KM-Correlation-Id")).hasValue(cid);
        assertThat(response.headers().firstValue("X-KM-UserId")).hasValue("user-7");
        // "01712345678" is logged as "017****5678": the first 3 and last 4 characters are kept and
        // the middle 4 are starred.
        assertThat(output).contains("X-KM-User-Phone : 017****5678").doesNotContain("01712345678");
    }

    @Test
    void aMissingCorrelationIdIsGenerated() throws Exception {
        HttpResponse<String> response = get();

        String cid = response.headers().firstValue("X-KM-Correlation-Id").orElseThrow();
        // A generated id is 12 digits, a dash and 7 lowercase hex characters.
        assertThat(cid).matches("\\d{12}-[0-9a-f]{7}");
        assertThat(response.body()).contains("\"id\":\"" + cid + "\"");
    }

    @Test
    void expiredCorrelationIdsAreRefusedAndUnparsableOnesLetThrough(CapturedOutput output) throws Exception {
        // The test expects this id to count as older than the 60000 ms expiry, which gives 408
        // with reason 00_99_002.
        HttpResponse<String> expired = get("X-KM-Correlation-Id", "200101000000-abcdef0");
        assertThat(expired.statusCode()).isEqualTo(408);
        assertThat(expired.body()).contains("\"reason\":\"00_99_002\"");

        // An id the filter cannot read is logged and let through with 200, not refused.
        HttpResponse<String> unparsable = get("X-KM-Correlation-Id", "not-a-date");
        assertThat(unparsable.statusCode()).isEqualTo(200);
        assertThat(output).contains("Cid format is wrong, cid=not-a-date");
    }

    @Test
    void requestsAreStampedAndOldOnesEvicted() throws Exception {
        HttpResponse<String> fresh = get();
        assertThat(fresh.statusCode()).isEqualTo(200);
        // The accept time is stamped as 14 digits, a dot and 3 digits.
        assertThat(fresh.body()).containsPattern("\"acceptTime\":\"\\d{14}\\.\\d{3}\"");

        // A client-supplied accept time the test expects to exceed the 60 s lifecycle timeout gets
        // 408 with reason 00_99_998.
        HttpResponse<String> old = get("X-KM-ReqAccessTime", "20200101000000.000");
        assertThat(old.statusCode()).isEqualTo(408);
        assertThat(old.body()).contains("\"reason\":\"00_99_998\"");
    }

    @Test
    void corsPreflightEndsInTheFilterAndCrossOriginCallsCarryTheHeaders() throws Exception {
        // A snapshot, because other tests in this class also call the controller.
        int before = hits.get();
        HttpResponse<String> preflight = send("OPTIONS", "Origin", "http://shop.test",
                "Access-Control-Request-Method", "GET");
        assertThat(preflight.statusCode()).isEqualTo(200);
        assertThat(preflight.headers().firstValue("Access-Control-Allow-Origin")).hasValue("http://shop.test");
        assertThat(preflight.headers().firstValue("Access-Control-Allow-Methods")).isPresent();
        // An unchanged count proves that the OPTIONS request ended in the CORS filter.
        assertThat(hits.get()).isEqualTo(before);

        HttpResponse<String> crossOrigin = get("Origin", "http://shop.test");
        assertThat(crossOrigin.statusCode()).isEqualTo(200);
        assertThat(crossOrigin.headers().firstValue("Access-Control-Allow-Origin")).hasValue("http://shop.test");
        // A normal cross-origin GET carries the same Allow-Origin and does reach the controller
        // once.
        assertThat(hits.get()).isEqualTo(before + 1);
    }
}
