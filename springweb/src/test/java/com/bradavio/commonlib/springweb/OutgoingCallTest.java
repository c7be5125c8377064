/*
 * Tests the outgoing HTTP stack built by RestTemplateConfig against a static backend on a runtime
 * port. It covers the sync and async gateways, the per-gateway readers of error bodies, base URLs
 * from route properties, correlation headers in both directions, '+' in queries, masking in call
 * logs and connection-pool settings. The backend and the request context are reset after each
 * test, so a status or body set by one test does not leak into the next.
 */
package com.bradavio.commonlib.springweb;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.bradavio.commonlib.errorhandler.model.ErrorResponse;
import com.bradavio.commonlib.errorhandler.model.exception.ExternalServerErrorResponseParseException;
import com.bradavio.commonlib.errorhandler.model.exception.ExternalServiceException;
import com.bradavio.commonlib.springweb.correlation.RequestCorrelation;
import com.bradavio.commonlib.springweb.correlation.core.RequestContext;
import com.bradavio.commonlib.springweb.resttemplate.base.ApiGateway;
import com.bradavio.commonlib.springweb.resttemplate.base.AsyncApiGateway;
import com.bradavio.commonlib.springweb.resttemplate.config.BaseUrlConfig;
import com.bradavio.commonlib.springweb.resttemplate.config.RestTemplateConfig;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.hc.client5.http.HttpRoute;
import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.nio.PoolingAsyncClientConnectionManager;
import org.apache.hc.core5.function.Resolver;
import org.apache.hc.core5.http.HttpHost;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

@SpringBootTest(classes = OutgoingCallTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.NONE,
        properties = {"logging.config.servicename=gateway-test", "masking.fields[0]=cardNo|6|4",
                "http.client.pool.validate-after-inactivity=2000"})
@ExtendWith(OutputCaptureExtension.class)
class OutgoingCallTest {

    static final TestBackend backend = new TestBackend();

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @Import(RestTemplateConfig.class)
    static class App {
    }

    @DynamicPropertySource
    static void routes(DynamicPropertyRegistry registry) {
        // The backend's port is known only at runtime, so the routes are added here before the
        // context starts. cp uses location plus context path, giving base() + "/api"; map gives a
        // full url that is used as is.
        registry.add("http.client.route.cp.location", () -> "127.0.0.1:" + backend.server.getAddress().getPort());
        registry.add("http.client.route.cp.context-path", () -> "api");
        registry.add("http.client.route.cp.max-per-route-connections", () -> "7");
        registry.add("http.client.route.map.url", () -> backend.base() + "/direct");
    }

    @Autowired
    ApplicationContext context;
    @Autowired
    ApiGateway apiGateway;
    @Autowired
    AsyncApiGateway km2AsyncApiGateway;
    @Autowired
    BaseUrlConfig baseUrlConfig;

    @AfterEach
    void reset() {
        backend.reset();
        RequestContext.ValueMap.remove();
    }

    private String url(String path) {
        return baseUrlConfig.getCpBaseUrl() + path;
    }

    @Test
    void syncGatewaysAndRestTemplatesReachTheServer() {
        // The assertions expect the backend to answer a plain GET with the method as a JSON string
        // and to echo request bodies back.
        assertThat(apiGateway.get(url("/items"), String.class)).isEqualTo("\"GET\"");
        assertThat(apiGateway.get(URI.create(url("/items")), String.class)).isEqualTo("\"GET\"");
        assertThat(apiGateway.post(url("/items"), Map.of("a", 1), Map.class)).isEqualTo(Map.of("a", 1));
        assertThat(backend.lastHeaders.getFirst("Content-Type")).isEqualTo("application/json");
        assertThat(apiGateway.put(url("/items/1"), Map.of("b", 2), Map.class)).isEqualTo(Map.of("b", 2));
        assertThat(backend.lastMethod).isEqualTo("PUT");
        assertThat(apiGateway.delete(url("/items/1"), String.class)).isEqualTo("\"DELETE\"");
        // The trailing argument expands {id}, so the query arrives as "id=7".
        apiGateway.delete(url("/items?id={id}"), String.class, "7");
        assertThat(backend.lastRawQuery).isEqualTo("id=7");
        assertThat(apiGateway.exchange(url("/items"), HttpMethod.PATCH, new HttpEntity<>("{}"), String.class).getBody())
                .isEqualTo("{}");
        // These RestTemplate beans are fetched by name to check that the pooled and unpooled
        // templates both reach the server.
        assertThat(context.getBean("getRestTemplate", RestTemplate.class).getForObject(url("/x"), String.class))
                .isEqualTo("\"GET\"");
        assertThat(context.getBean("RestTemplateWithoutPool", RestTemplate.class).getForObject(url("/x"), String.class))
                .isEqualTo("\"GET\"");
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "appApiGateway|{\"status\":\"A1\",\"reason\":\"app failed\"}|A1|app failed",
            "kppApiGateway|{\"executionStatus\":{\"statusCodeData\":{\"reason\":\"K1\",\"message\":\"kpp failed\"}}}|K1|kpp failed",
            "kppApiGatewayWihtoutPool|{\"executionStatus\":{\"statusCodeData\":{\"reason\":\"K1\",\"message\":\"kpp failed\"}}}|K1|kpp failed",
            "km2ApiGateway|{\"reason\":\"M1\",\"message\":\"km2 failed\"}|M1|km2 failed",
            "psmApiGateway|{\"reason\":\"P1\",\"message\":\"psm failed\"}|P1|psm failed",
            "cmsApiGateway|{\"returnCode\":\"C1\",\"returnMessage\":\"cms failed\"}|C1|cms failed",
            "cmsApiGatewayWihtoutPool|{\"returnCode\":\"C1\",\"returnMessage\":\"cms failed\"}|C1|cms failed",
            "kodApiGateway|{\"code\":\"D1\",\"message\":\"kod failed\"}|D1|kod failed",
            "oaApiGateway|{\"response\":{\"code\":\"O1\",\"description\":\"oa failed\"}}|O1|oa failed",
            "oaDcApiGateway|{\"reason\":\"OD\",\"message\":\"oadc failed\"}|OD|oadc failed",
            "vvanApiGateway|{\"reason\":\"vvan failed\"}|''|vvan failed",
            "vvanApiGateway|{\"reason\":\"V2\",\"message\":\"backend failed\"}|V2|backend failed",
            "googleApiGateway|{\"error\":{\"status\":\"G1\",\"message\":\"google failed\"}}|G1|google failed",
            "googleApiGateway|<html>busy</html>|''|<html>busy</html>"})
    void errorBodiesAreReadByEachBackendsExtractor(String gateway, String body, String reason, String message) {
        // A 500 makes each gateway raise ExternalServiceException, which carries the extracted
        // ErrorResponse.
        backend.status = 500;
        backend.body = body;

        assertThatThrownBy(() -> context.getBean(gateway, ApiGateway.class).get(url("/fail"), String.class))
                .isInstanceOfSatisfying(ExternalServiceException.class, e -> {
                    assertThat(e.getStatus()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
                    assertThat(e.getErrorResponse()).isEqualTo(new ErrorResponse(reason, message));
                });
    }

    @Test
    void unknownStatusesAndUnreadableBodiesFailToParse() {
        // 599 is not a known HTTP status, so even the default gateway cannot build an error from
        // it.
        backend.status = 599;
        assertThatThrownBy(() -> apiGateway.get(url("/fail"), String.class))
                .isInstanceOf(ExternalServerErrorResponseParseException.class);
        // A 400 with a non-JSON body fails to parse but keeps the status; the loop reuses this
        // status and body for the cms and kod readers.
        backend.status = 400;
        backend.body = "not json";
        assertThatThrownBy(() -> apiGateway.get(url("/fail"), String.class))
                .isInstanceOfSatisfying(ExternalServerErrorResponseParseException.class,
                        e -> assertThat(e.getStatus()).isEqualTo(HttpStatus.BAD_REQUEST));
        for (String gateway : new String[] {"cmsApiGateway", "kodApiGateway"}) {
            assertThatThrownBy(() -> context.getBean(gateway, ApiGateway.class).get(url("/fail"), String.class))
                    .isInstanceOfSatisfying(ExternalServerErrorResponseParseException.class,
                            e -> assertThat(e.getStatus()).isEqualTo(HttpStatus.BAD_REQUEST));
        }
    }

    @Test
    void asyncGatewaysEmitTheResponseOrTheError() {
        // blockingFirst waits for the single ResponseEntity the Observable emits.
        assertThat(km2AsyncApiGateway.get(url("/items"), String.class).blockingFirst().getBody()).isEqualTo("\"GET\"");
        assertThat(km2AsyncApiGateway.post(url("/items"), Map.of("a", 1), Map.class).blockingFirst().getBody())
                .isEqualTo(Map.of("a", 1));
        LinkedMultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        parts.add("file", "content-of-file");
        assertThat(km2AsyncApiGateway.postForMultipart(url("/upload"), parts, String.class).blockingFirst().getBody())
                .contains("content-of-file");
        // startsWith because the multipart Content-Type also carries a boundary parameter.
        assertThat(backend.lastHeaders.getFirst("Content-Type")).startsWith("multipart/form-data");

        backend.status = 404;
        backend.body = "{\"reason\":\"N1\",\"message\":\"not here\"}";
        // fromFuture ends the Observable with the future's ExecutionException around it
        assertThatThrownBy(() -> km2AsyncApiGateway.get(url("/missing"), String.class).blockingFirst())
                .rootCause().isInstanceOfSatisfying(ExternalServiceException.class,
                        e -> assertThat(e.getErrorResponse()).isEqualTo(new ErrorResponse("N1", "not here")));
    }

    @Test
    void baseUrlsResolveFromLocationOrUrl() {
        assertThat(baseUrlConfig.getCpBaseUrl()).isEqualTo(backend.base() + "/api");
        assertThat(baseUrlConfig.getMapBaseUrl()).isEqualTo(backend.base() + "/direct");
        // No auth-server route is configured, so asking for its base URL fails with this message.
        assertThatThrownBy(() -> baseUrlConfig.getAuthServerBaseUrl())
                .isInstanceOf(IllegalArgumentException.class).hasMessage("route is not defined in config");
    }

    @Test
    void correlationTravelsBothWays() {
        RequestCorrelation.setId("cid-out");
        apiGateway.get(url("/items"), String.class);
        assertThat(backend.lastHeaders.getFirst("X-KM-Correlation-Id")).isEqualTo("cid-out");
        // The caller header carries the configured servicename.
        assertThat(backend.lastHeaders.getFirst("X-KM-CALLER")).isEqualTo("gateway-test");
        // The test expects the user id returned by the backend to be copied into this thread's
        // context after the call.
        assertThat(RequestCorrelation.getUserId()).isEqualTo("server-user");

        RequestCorrelation.setId("cid-async");
        // The async call also sends the id set on this thread, although the request itself runs
        // elsewhere.
        km2AsyncApiGateway.get(url("/items"), String.class).blockingFirst();
        assertThat(backend.lastHeaders.getFirst("X-KM-Correlation-Id")).isEqualTo("cid-async");
    }

    @Test
    void aPlusInTheQueryArrivesAsAPlus() {
        apiGateway.get(url("/search?q={q}"), String.class, "a+b");
        // URLDecoder turns %2B into '+' but a raw '+' into a space, so "q=a+b" after decoding
        // proves that the plus was sent as %2B.
        assertThat(URLDecoder.decode(backend.lastRawQuery, StandardCharsets.UTF_8)).isEqualTo("q=a+b");
    }

    @Test
    void callLogsMaskConfiguredKeywords(CapturedOutput output) {
        apiGateway.post(url("/cards"), Map.of("cardNo", "1234567890123456"), String.class);
        // A 16-digit cardNo keeps 6 leading and 4 trailing digits with 6 stars between:
        // "123456******3456".
        assertThat(output).contains("{\"cardNo\":\"123456******3456\"}").doesNotContain("1234567890123456");
    }

    @Test
    void perRouteConnectionLimitsComeFromTheLocation() {
        // This route must match the cp location host and port for its limit of 7 to apply; any
        // other host gets the pool default of 100.
        HttpRoute cp = new HttpRoute(new HttpHost("http", "127.0.0.1", backend.server.getAddress().getPort()));
        assertThat(context.getBean(PoolingHttpClientConnectionManager.class).getMaxPerRoute(cp)).isEqualTo(7);
        assertThat(context.getBean(PoolingHttpClientConnectionManager.class)
                .getMaxPerRoute(new HttpRoute(new HttpHost("http", "other.host", 80)))).isEqualTo(100);
    }

    @Test
    void validateAfterInactivityKeepsTheTimeoutsInBothPools() {
        HttpRoute cp = new HttpRoute(new HttpHost("http", "127.0.0.1", backend.server.getAddress().getPort()));
        // The sync and async pools are both checked, because the setting has to reach each of
        // them.
        for (Object pool : new Object[] {context.getBean(PoolingHttpClientConnectionManager.class),
                context.getBean(PoolingAsyncClientConnectionManager.class)}) {
            @SuppressWarnings("unchecked")
            ConnectionConfig config = ((Resolver<HttpRoute, ConnectionConfig>)
                    ReflectionTestUtils.getField(pool, "connectionConfigResolver")).resolve(cp);
            assertThat(config.getValidateAfterInactivity().toMilliseconds()).isEqualTo(2000);
            // The 5000 ms connect timeout must survive alongside the inactivity setting, not be
            // replaced by it.
            assertThat(config.getConnectTimeout().toMilliseconds()).isEqualTo(5000);
        }
    }
}
