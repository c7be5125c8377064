/*
 * Maps the error body one-to-one onto ErrorResponse with the injected ObjectMapper, adding no
 * fallback. Parse failures surface as IOException, which the handler turns into a parse exception
 * carrying the status.
 */
package com.bradavio.commonlib.springweb.resttemplate.errorextractor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradavio.commonlib.errorhandler.model.ErrorResponse;

import java.io.IOException;

import org.springframework.http.client.ClientHttpResponse;

public class OaDcErrorResponseExtractor implements ErrorResponseExtractor<ErrorResponse> {
    private ObjectMapper objectMapper ;

    public OaDcErrorResponseExtractor(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public ErrorResponse getErrorResponse(ClientHttpResponse response, String responseBody) throws IOException {
        return objectMapper.readValue(responseBody, ErrorResponse.class);
    }
}
