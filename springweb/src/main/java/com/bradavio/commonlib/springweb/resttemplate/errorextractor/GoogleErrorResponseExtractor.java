/*
 * Reads the body as GoogleErrorResponse and takes the status and message from its nested error
 * object. Any failure, whether a parse error or a missing field, falls back to an empty reason
 * with the raw body as the message, so no exception leaves this extractor.
 */
package com.bradavio.commonlib.springweb.resttemplate.errorextractor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradavio.commonlib.errorhandler.model.ErrorResponse;
import com.bradavio.commonlib.models.km2.ErrorResponses.GoogleErrorResponse;

import java.io.IOException;

import org.springframework.http.client.ClientHttpResponse;

public class GoogleErrorResponseExtractor implements ErrorResponseExtractor<ErrorResponse> {
    private ObjectMapper objectMapper;

    public GoogleErrorResponseExtractor(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public ErrorResponse getErrorResponse(ClientHttpResponse response, String responseBody) throws IOException {
        try {
            GoogleErrorResponse errorResponse = objectMapper.readValue(responseBody, GoogleErrorResponse.class);
            // A null getError() throws NullPointerException here, and the catch below also handles
            // it because it takes any Exception.
            return new ErrorResponse(errorResponse.getError().getStatus(), errorResponse.getError().getMessage());
        } catch (Exception ex) {
            return new ErrorResponse("", responseBody); // this handes edge case/scenario responding error different way from this extractorr!!!

        }
    }
}
