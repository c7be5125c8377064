/*
 * Adds a signed token header to outgoing HTTP client requests before they are sent. The
 * constructor picks a token service from the configured sender provider and records the optional
 * list of URL path patterns. For each request, intercept decides whether a token is needed, signs
 * the whitespace-stripped body, sets the header and hands the request on to the execution chain.
 * With no patterns configured, every request gets a token.
 */
package com.bradavio.commonlib.springweb.apiauth;

import java.io.IOException;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

@Configuration
public class SecureApiInterceptor implements ClientHttpRequestInterceptor {

    private static final String API_AUTH_TOKEN_HEADER_KEY = "X-KM-Api-Token";

    private static final Logger log = LoggerFactory.getLogger(SecureApiInterceptor.class);

    private final JwtBasedAuthenticationService authenticationService;

    private boolean isSecureUrlPatternListAvailable;

    private String[] senderUrlPatternList;

    /**
     * Both "non-secure" and any provider name other than "shared-secret" fall through to
     * EmptyJwtTokenService.
     */
    public SecureApiInterceptor(ApiAuthConfiguration configuration) {
        switch (configuration.getSenderAuthProvider()) {
            case "shared-secret":
                this.authenticationService = new SharedSecretBasedJwtTokenService(configuration);
                break;
            case "non-secure":
            default:
                this.authenticationService = new EmptyJwtTokenService();
        }
        isSecureUrlPatternListAvailable = configuration.getSenderSecureUrlPatternList().length != 0;
        log.info("Token generation mode : {}",
                (isSecureUrlPatternListAvailable) ? "Match by pattern" : "All");
        senderUrlPatternList = configuration.getSenderSecureUrlPatternList();

        if (isSecureUrlPatternListAvailable)
            log.debug("Secure Url Patterns : {}", (Object) senderUrlPatternList);
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
            throws IOException {
        boolean generateToken = !isSecureUrlPatternListAvailable;

        // Patterns are tested with find, so a match anywhere in the path counts: the pattern
        // "/secure" matches "/api/secure/orders". The first match ends the loop.
        if (isSecureUrlPatternListAvailable)
            for (String urlPattern : senderUrlPatternList)
                if (Pattern.compile(urlPattern).matcher(request.getURI().getPath()).find()) {
                    generateToken = true;
                    break;
                }

        if (generateToken) {
            log.debug("Generating token for : {} {}", request.getMethod(), request.getURI().getPath());

            String requestBodyStr = new String(body, "UTF-8");
            // Removing all whitespace gives the same form that inputStreamToString produces on the
            // receiving side, so differently formatted JSON still yields the same signed claim.
            requestBodyStr = requestBodyStr.replaceAll("\\s", "");
            String token = authenticationService.generate(requestBodyStr);
            // set replaces any value already present under this header name.
            request.getHeaders().set(API_AUTH_TOKEN_HEADER_KEY, token);
        }
        return execution.execute(request, body);
    }

}
