/*
 * Turns a CMS-style JSON error body into the shared ErrorResponse by parsing it with the injected
 * ObjectMapper and passing its return code and return message to the ErrorResponse constructor, in
 * that order.
 */
package com.bradavio.commonlib.springweb.resttemplate.errorextractor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradavio.commonlib.errorhandler.model.ErrorResponse;
import com.bradavio.commonlib.models.km2.ErrorResponses.CmsErrorResponse;

import java.io.IOException;

import org.springframework.http.client.ClientHttpResponse;

/**
 * Maps a CmsErrorResponse body so that the return code becomes reason and the return message
 * becomes message.
 */
public class CmsBaseResponseExtractor implements ErrorResponseExtractor<ErrorResponse> {
    private ObjectMapper objectMapper;

    public CmsBaseResponseExtractor(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    /**
     * Only the body string is parsed; the response object is never read, so the caller must
     * already have read the body.
     */
    @Override
    public ErrorResponse getErrorResponse(ClientHttpResponse response, String responseBody) throws IOException {
        try {
            CmsErrorResponse cmsErrorResponse = objectMapper.readValue(responseBody, CmsErrorResponse.class);
            return new ErrorResponse(cmsErrorResponse.getReturnCode(), cmsErrorResponse.getReturnMessage());
        } catch (IOException e) {
            // Malformed or mismatched JSON reaches the caller unchanged as an IOException.
            throw e;
        }
    }
}
