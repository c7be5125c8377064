/*
 * Rewrites the request URI only when its raw query holds a '+', swapping each one for %2B and
 * leaving the scheme, path and fragment as they were. It then runs the chain with a wrapper that
 * reports the new URI.
 */
package com.bradavio.commonlib.springweb.resttemplate.interceptor;

import java.io.IOException;
import java.net.URI;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.support.HttpRequestWrapper;

/**
 * Sends a literal '+' in the query as %2B, so the server does not read it as a space.
 */
public class PlusEncoderInterceptor implements ClientHttpRequestInterceptor {

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
            throws IOException {
        URI uri = request.getURI();
        String query = uri.getRawQuery();
        // With no query, or with no '+' in it, the original request goes on unchanged and no
        // wrapper is built.
        if (query == null || !query.contains("+")) {
            return execution.execute(request, body);
        }
        String uriString = uri.toString();
        int queryStart = uriString.indexOf('?') + 1;
        URI encodedUri = URI.create(uriString.substring(0, queryStart)
                + query.replace("+", "%2B") + uriString.substring(queryStart + query.length()));
        // Only getURI is overridden; the method, headers and body still come from the original
        // request.
        return execution.execute(new HttpRequestWrapper(request) {
            @Override
            public URI getURI() {
                return encodedUri;
            }
        }, body);
    }
}
