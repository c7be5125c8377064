/*
 * Spring RestTemplate error handler that turns a 4xx or 5xx response into an
 * ExternalServiceException carrying the HTTP status and an ErrorResponse built by the injected
 * extractor. The body is read once as text, logged, and then handed to the extractor. An
 * IOException from reading the status or from the extractor becomes an
 * ExternalServerErrorResponseParseException. Codes that HttpStatus cannot resolve, and series
 * other than client and server error, raise that exception with the unknown-status code.
 */
package com.bradavio.commonlib.springweb.resttemplate.errorhandler;

import com.bradavio.commonlib.errorhandler.model.ErrorResponse;
import com.bradavio.commonlib.errorhandler.model.exception.ExternalServerErrorResponseParseException;
import com.bradavio.commonlib.errorhandler.model.exception.ExternalServiceException;
import com.bradavio.commonlib.errorhandler.util.CommonErrorCode;
import com.bradavio.commonlib.springweb.resttemplate.errorextractor.ErrorResponseExtractor;

import java.io.IOException;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;

public class CommonRestErrorHandler extends DefaultResponseErrorHandler {
    private static final Logger log = LoggerFactory.getLogger(CommonRestErrorHandler.class);

    private ErrorResponseExtractor<? extends ErrorResponse> errorResponseExtractor;

    public CommonRestErrorHandler(ErrorResponseExtractor<? extends ErrorResponse> errorResponseExtractor) {
        this.errorResponseExtractor = errorResponseExtractor;
    }

    @Override
    public void handleError(ClientHttpResponse response) {
        HttpStatus statusCode = null;
        try {
            // resolve returns null for a numeric code with no HttpStatus constant, so such a
            // response fails here before its body is read.
            statusCode = HttpStatus.resolve(response.getStatusCode().value());
            if (statusCode == null) throw new ExternalServerErrorResponseParseException(CommonErrorCode.UnknownHttpStatusForError);
        } catch (IOException e) {
            throw new ExternalServerErrorResponseParseException(CommonErrorCode.UnknownHttpStatusForError);
        }
        switch (statusCode.series()) {
            case CLIENT_ERROR:
            case SERVER_ERROR:
                try {
                    String responseBodyAsString = getResponseBodyAsString(response);
                    // The raw body is logged before parsing, so it stays visible even when the
                    // extractor cannot parse it.
                    log.error("Raw error response from external server : {}", responseBodyAsString);
                    ErrorResponse errorResponse = errorResponseExtractor.getErrorResponse(response, responseBodyAsString);

                    ExternalServiceException exception = new ExternalServiceException();
                    exception.setStatus(statusCode);
                    exception.setErrorResponse(errorResponse);

                    // handleError declares no checked exceptions, so ExternalServiceException is
                    // unchecked and not an IOException. It skips the catch below and reaches the
                    // RestTemplate caller.
                    throw exception;
                } catch (IOException e) {
                    throw new ExternalServerErrorResponseParseException(statusCode);
                }
            // Reached for 1xx to 3xx statuses, if handleError is called for them.
            default:
                throw new ExternalServerErrorResponseParseException(CommonErrorCode.UnknownHttpStatusForError);
        }
    }

    public String getResponseBodyAsString(ClientHttpResponse response) {
        byte[] responseBody = getResponseBody(response);
        Charset charset = getCharset(response);
        // The inherited getCharset gives null when the Content-Type has no charset, and the JVM
        // default charset is then used.
        if (charset == null) {
            charset = Charset.defaultCharset();
        }
        return new String(responseBody, charset);
    }
}
