/*
 * Builds the shared ErrorResponse by reading the body as AppErrorResponse with the injected
 * ObjectMapper and copying two of its fields across.
 */
package com.bradavio.commonlib.springweb.resttemplate.errorextractor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradavio.commonlib.errorhandler.model.ErrorResponse;
import com.bradavio.commonlib.models.km2.ErrorResponses.AppErrorResponse;

import java.io.IOException;

import org.springframework.http.client.ClientHttpResponse;

public class AppErrorResponseExtractor implements ErrorResponseExtractor<ErrorResponse> {
    private ObjectMapper objectMapper;

    public AppErrorResponseExtractor(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public ErrorResponse getErrorResponse(ClientHttpResponse response, String responseBody) throws IOException {
        ErrorResponse errorResponse = new ErrorResponse();
        AppErrorResponse appErrorResponse = objectMapper.readValue(responseBody, AppErrorResponse.class);
        // The fields cross over: the source status becomes the reason and the source reason
        // becomes the message, so status "X" and reason "Y" give reason "X" and message "Y".
        errorResponse.setReason(appErrorResponse.getStatus());
        errorResponse.setMessage(appErrorResponse.getReason());
        return errorResponse;
    }
}
