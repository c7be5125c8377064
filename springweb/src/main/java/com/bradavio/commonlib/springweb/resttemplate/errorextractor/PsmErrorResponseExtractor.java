/*
 * Deserializes the error body directly as ErrorResponse, so the external JSON must match its
 * shape. Any Jackson failure propagates as IOException to the handler, which wraps it with the
 * HTTP status.
 */
package com.bradavio.commonlib.springweb.resttemplate.errorextractor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradavio.commonlib.errorhandler.model.ErrorResponse;

import java.io.IOException;

import org.springframework.http.client.ClientHttpResponse;

public class PsmErrorResponseExtractor implements ErrorResponseExtractor<ErrorResponse> {
    private ObjectMapper objectMapper;

    public PsmErrorResponseExtractor(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public ErrorResponse getErrorResponse(ClientHttpResponse response, String responseBody) throws IOException {
        return objectMapper.readValue(responseBody, ErrorResponse.class);
    }
}
