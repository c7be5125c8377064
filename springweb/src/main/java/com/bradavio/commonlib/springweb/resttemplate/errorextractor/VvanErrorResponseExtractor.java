/*
 * Handles two error body shapes. It first tries a strict read as VvanErrorResponse, giving an
 * empty reason and the source reason as the message. If that mapping fails, it reads the body as a
 * plain ErrorResponse with the injected mapper.
 */
package com.bradavio.commonlib.springweb.resttemplate.errorextractor;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradavio.commonlib.errorhandler.model.ErrorResponse;
import com.bradavio.commonlib.models.km2.ErrorResponses.VvanErrorResponse;

import java.io.IOException;

import org.springframework.http.client.ClientHttpResponse;

public class VvanErrorResponseExtractor implements ErrorResponseExtractor<ErrorResponse> {
    private ObjectMapper objectMapper;
    private ObjectMapper objectMapperFailingOnUnknownProperties;

    public VvanErrorResponseExtractor(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
        // A default Jackson mapper fails on unknown properties, so any body with fields outside
        // VvanErrorResponse raises a JsonMappingException and goes to the fallback.
        objectMapperFailingOnUnknownProperties = new ObjectMapper();
    }

    @Override
    public ErrorResponse getErrorResponse(ClientHttpResponse response, String responseBody) throws IOException {
        try {
            // vvan errores are of two type one of them is vvanResponse and other is backendError
            VvanErrorResponse vvanErrorResponse = objectMapperFailingOnUnknownProperties.readValue(responseBody, VvanErrorResponse.class);
            return new ErrorResponse("", vvanErrorResponse.getReason());
        } catch (JsonMappingException ex) {
            try {
                return objectMapper.readValue(responseBody, ErrorResponse.class);
            } catch (IOException e) {
                throw e;
            }
        }
    }
}
