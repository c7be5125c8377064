/*
 * Tests the shared-secret JWT that outgoing calls carry in the X-KM-Api-Token header. The context
 * signs only paths matching ^/secure/. The tests rebuild the receiving side with receiver() and
 * verify the token against the request body, the key and the expiry. They also sign calls through
 * bare RestTemplates given a SecureApiInterceptor directly. The static backend keeps the last
 * request's headers for inspection.
 */
package com.bradavio.commonlib.springweb;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.exceptions.TokenExpiredException;
import com.bradavio.commonlib.springweb.apiauth.ApiAuthConfiguration;
import com.bradavio.commonlib.springweb.apiauth.SecureApiInterceptor;
import com.bradavio.commonlib.springweb.apiauth.SharedSecretBasedJwtTokenService;
import com.bradavio.commonlib.springweb.resttemplate.base.ApiGateway;
import com.bradavio.commonlib.springweb.resttemplate.config.RestTemplateConfig;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.web.client.RestTemplate;

/**
 * Issuer, subject and jwt-id must equal what receiver() sets, or verification would fail on the
 * claims as well as on the signature.
 */
@SpringBootTest(classes = ApiTokenTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.NONE, properties = {
        "api.auth.sender-enable-authentication=true", "api.auth.sender-auth-provider=shared-secret",
        "api.auth.sender-secure-url-pattern-list=^/secure/", "api.auth.sender-shared-key=" + ApiTokenTest.KEY,
        "api.auth.issuer=orders", "api.auth.subject=payments", "api.auth.jwt-id=jwt-1"})
class ApiTokenTest {

    // The sender and all receivers share this key; the wrong-key case derives another by replacing
    // every '0' with '1'.
    static final String KEY = "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff";
    static final TestBackend backend = new TestBackend();

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @Import(RestTemplateConfig.class)
    static class App {
    }

    @Autowired
    ApiGateway apiGateway;

    // The same key goes to both the sender and receiver sides. The expiry goes to
    // setExpirsAfterMilis, and a negative value makes each newly generated token already expired.
    private static ApiAuthConfiguration receiver(String key, long expiry) {
        ApiAuthConfiguration configuration = new ApiAuthConfiguration();
        configuration.setSenderSharedKey(key);
        configuration.setReceiverSharedKey(key);
        configuration.setIssuer("orders");
        configuration.setSubject("payments");
        configuration.setJwtId("jwt-1");
        configuration.setExpirsAfterMilis(expiry);
        return configuration;
    }

    @Test
    void callsMatchingAPatternCarryAVerifiableToken() {
        // The URL is base() + "/secure/pay", and the pattern starts with ^, so the test relies on
        // the pattern being matched against the path.
        apiGateway.post(backend.base() + "/secure/pay", Map.of("amount", 5), String.class);
        String token = backend.lastHeaders.getFirst("X-KM-Api-Token");
        SharedSecretBasedJwtTokenService service = new SharedSecretBasedJwtTokenService(receiver(KEY, 60000));

        // The gateway serialised the map as {"amount":5}. The token is bound to that body, so the
        // same token fails for {"amount":6}.
        service.verify(token, "{\"amount\":5}");
        assertThatThrownBy(() -> service.verify(token, "{\"amount\":6}")).isInstanceOf(JWTVerificationException.class);
        assertThatThrownBy(() -> new SharedSecretBasedJwtTokenService(receiver(KEY.replace('0', '1'), 60000))
                .verify(token, "{\"amount\":5}")).isInstanceOf(JWTVerificationException.class);

        apiGateway.post(backend.base() + "/open/pay", Map.of("amount", 5), String.class);
        assertThat(backend.lastHeaders.containsKey("X-KM-Api-Token")).isFalse();
    }

    @Test
    void expiredOrMissingTokensAreRejected() {
        // An expiry of -1000 ms sets the expiry claim one second in the past.
        SharedSecretBasedJwtTokenService service = new SharedSecretBasedJwtTokenService(receiver(KEY, -1000));
        String expired = service.generate("{}");

        // TokenExpiredException is a subclass of JWTVerificationException in the auth0 library, so
        // this check is the narrower one.
        assertThatThrownBy(() -> service.verify(expired, "{}")).isInstanceOf(TokenExpiredException.class);
        assertThatThrownBy(() -> service.verify("", "{}")).isInstanceOf(JWTVerificationException.class);
    }

    @Test
    void withoutPatternsEveryCallIsSignedAndNonSecureSendsAnEmptyToken() {
        // receiver() sets no secure URL patterns, so the interceptor signs every path.
        ApiAuthConfiguration sharedSecret = receiver(KEY, 60000);
        sharedSecret.setSenderAuthProvider("shared-secret");
        RestTemplate signing = new RestTemplate();
        signing.getInterceptors().add(new SecureApiInterceptor(sharedSecret));
        signing.postForObject(backend.base() + "/any/path", "{ \"a\": 1 }", String.class);
        // The body was sent as "{ \"a\": 1 }" but verifies against the compact "{\"a\":1}", so the
        // test expects whitespace in the JSON not to change the token.
        new SharedSecretBasedJwtTokenService(sharedSecret).verify(backend.lastHeaders.getFirst("X-KM-Api-Token"), "{\"a\":1}");

        RestTemplate nonSecure = new RestTemplate();
        nonSecure.getInterceptors().add(new SecureApiInterceptor(new ApiAuthConfiguration()));
        nonSecure.getForObject(backend.base() + "/any/path", String.class);
        // With a default configuration the header is still sent, but its value is empty; a missing
        // header would make getFirst return null and fail isEmpty.
        assertThat(backend.lastHeaders.getFirst("X-KM-Api-Token")).isEmpty();
    }
}
