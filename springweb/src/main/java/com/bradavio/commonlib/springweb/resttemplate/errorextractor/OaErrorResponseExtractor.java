/*
 * Reads the body as OaErrorResponse and, through the ErrorResponse builder, maps the code of its
 * nested response object to the reason and the description to the message.
 */
package com.bradavio.commonlib.springweb.resttemplate.errorextractor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradavio.commonlib.errorhandler.model.ErrorResponse;
import com.bradavio.commonlib.models.km2.ErrorResponses.OaErrorResponse;

import java.io.IOException;

import org.springframework.http.client.ClientHttpResponse;

public class OaErrorResponseExtractor implements ErrorResponseExtractor<ErrorResponse> {
    private ObjectMapper objectMapper;

    public OaErrorResponseExtractor(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public ErrorResponse getErrorResponse(ClientHttpResponse response, String responseBody) throws IOException {
        // If getResponse() returns null, the resulting NullPointerException is not an IOException,
        // so the handler's catch does not convert it.
        OaErrorResponse errorResponse = objectMapper.readValue(responseBody, OaErrorResponse.class);
        return ErrorResponse.builder()
                .reason(errorResponse.getResponse().getCode())
                .message(errorResponse.getResponse().getDescription())
                .build();
    }
}
