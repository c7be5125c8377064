/*
 * Reads the body as BaseResponse and builds an ErrorResponse from the reason and message found
 * under its execution status's status code data. Each value is looked up on its own, so a missing
 * link in that chain gives null rather than an exception, but an unparseable body still throws
 * IOException.
 */
package com.bradavio.commonlib.springweb.resttemplate.errorextractor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradavio.commonlib.errorhandler.model.ErrorResponse;
import com.bradavio.commonlib.models.kpp.BaseResponse;

import java.io.IOException;

import org.springframework.http.client.ClientHttpResponse;

public class KppBaseResponseExtractor implements ErrorResponseExtractor<ErrorResponse> {
    private ObjectMapper objectMapper;

    public KppBaseResponseExtractor(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public ErrorResponse getErrorResponse(ClientHttpResponse response, String responseBody) throws IOException {
        BaseResponse baseResponse = objectMapper.readValue(responseBody, BaseResponse.class);
        String reason = getReason(baseResponse);
        String message = getMessage(baseResponse);
        return new ErrorResponse(reason, message);
    }

    private String getReason(BaseResponse baseResponse) {
        String reason;
        try {
            reason = baseResponse.getExecutionStatus().getStatusCodeData().getReason();
        } catch (NullPointerException ex) {
            reason = null;
        }
        return reason;
    }

    private String getMessage(BaseResponse baseResponse) {
        String message;
        try {
            message = baseResponse.getExecutionStatus().getStatusCodeData().getMessage();
        } catch (NullPointerException ex) {
            message = null;
        }
        return message;
    }
}
