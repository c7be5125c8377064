/*
 * Contract for turning a failed response's already-read body into an error value, or throwing
 * IOException.
 */
package com.bradavio.commonlib.springweb.resttemplate.errorextractor;

import java.io.IOException;

import org.springframework.http.client.ClientHttpResponse;

public interface ErrorResponseExtractor<T> {
    T getErrorResponse(ClientHttpResponse response, String responseBody) throws IOException;
}
