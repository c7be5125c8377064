/*
 * Parses a JSON error body into KodErrorResponse with the injected ObjectMapper and builds the
 * shared ErrorResponse from its code and message, passed to the constructor in that order.
 */
package com.bradavio.commonlib.springweb.resttemplate.errorextractor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradavio.commonlib.errorhandler.model.ErrorResponse;
import com.bradavio.commonlib.models.km2.ErrorResponses.KodErrorResponse;

import java.io.IOException;

import org.springframework.http.client.ClientHttpResponse;

/**
 * Maps a KodErrorResponse body so that code becomes reason and message stays message.
 */
public class KodErrorResponseExtractor implements ErrorResponseExtractor<ErrorResponse> {
    private ObjectMapper objectMapper;

    public KodErrorResponseExtractor(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    /**
     * Uses only the body string; when readValue fails, the IOException reaches the caller and no
     * partial ErrorResponse is returned.
     */
    @Override
    public ErrorResponse getErrorResponse(ClientHttpResponse response, String responseBody) throws IOException {
        try {
            KodErrorResponse kodErrorResponse = objectMapper.readValue(responseBody, KodErrorResponse.class);
            return new ErrorResponse(kodErrorResponse.getCode(), kodErrorResponse.getMessage());
        } catch (IOException e) {
            throw e;
        }
    }
}
