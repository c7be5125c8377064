/*
 * Parses the body straight into the shared ErrorResponse, so the external field names must map
 * directly onto it. A body that cannot be parsed throws, and the handler then reports a parse
 * failure with the HTTP status.
 */
package com.bradavio.commonlib.springweb.resttemplate.errorextractor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradavio.commonlib.errorhandler.model.ErrorResponse;

import java.io.IOException;

import org.springframework.http.client.ClientHttpResponse;

public class Km2ErrorResponseExtractor implements ErrorResponseExtractor<ErrorResponse> {
    private ObjectMapper objectMapper;

    public Km2ErrorResponseExtractor(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public ErrorResponse getErrorResponse(ClientHttpResponse response, String responseBody) throws IOException {
        return objectMapper.readValue(responseBody, ErrorResponse.class);
    }
}
