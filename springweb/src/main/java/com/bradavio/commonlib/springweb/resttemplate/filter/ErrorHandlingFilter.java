/*
 * Builds a WebClient response filter that turns HTTP error responses into failed Monos. The status
 * code is resolved first, and a code with no known HttpStatus fails with a parse exception. For a
 * 4xx or 5xx status, the body is read as text, logged, and parsed by the supplied extractor. The
 * parsed result and the status are then wrapped in an ExternalServiceException. Any other status
 * passes the response through untouched.
 */
package com.bradavio.commonlib.springweb.resttemplate.filter;

import com.bradavio.commonlib.errorhandler.model.ErrorResponse;
import com.bradavio.commonlib.errorhandler.model.exception.ExternalServerErrorResponseParseException;
import com.bradavio.commonlib.errorhandler.model.exception.ExternalServiceException;
import com.bradavio.commonlib.errorhandler.util.CommonErrorCode;
import com.bradavio.commonlib.springweb.resttemplate.errorextractor.ErrorResponseExtractor;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.reactive.function.client.ClientResponse;
import org.springframework.web.reactive.function.client.ExchangeFilterFunction;

import reactor.core.publisher.Mono;

public class ErrorHandlingFilter {

    private static final Logger log = LoggerFactory.getLogger(ErrorHandlingFilter.class);

    public static ExchangeFilterFunction errorHandler(
            ErrorResponseExtractor<? extends ErrorResponse> errorResponseExtractor) {
        return ExchangeFilterFunction.ofResponseProcessor(clientResponse -> {
            // resolve returns null for codes outside the HttpStatus enum, such as 599, and the
            // next check turns that into an error.
            HttpStatus httpStatus = HttpStatus.resolve(clientResponse.statusCode().value());
            if (httpStatus == null) {
                return Mono.error(new ExternalServerErrorResponseParseException(
                        CommonErrorCode.UnknownHttpStatusForError));
            }
            // isError is true for 4xx and 5xx only, so 1xx to 3xx responses reach the caller
            // unchanged.
            if (httpStatus.isError()) {
                return getResponseBodyAsString(clientResponse).flatMap(responseBodyAsString -> {
                try {
                    log.error("Raw error response from external server : {}", responseBodyAsString);
                    // Only the body text reaches the extractor, because the first argument is
                    // null. If the extractor throws IOException, the catch replaces it with a
                    // parse exception that keeps the status.
                    ErrorResponse errorResponse = errorResponseExtractor.getErrorResponse(null, responseBodyAsString);
                    ExternalServiceException externalServiceException = new ExternalServiceException();
                    externalServiceException.setStatus(httpStatus);
                    externalServiceException.setErrorResponse(errorResponse);
                    // The response body has already been consumed, so the caller sees only this
                    // error and never the ClientResponse.
                    return Mono.<ClientResponse>error(externalServiceException);
                } catch (IOException e) {
                    return Mono.error(new ExternalServerErrorResponseParseException(httpStatus));
                }
                });
            }
            return Mono.just(clientResponse);
        });
    }

    /**
     * The whole body as text, read without blocking: this runs on the HTTP client's I/O thread,
     * where a blocking read waits forever. An empty body yields "".
     */
    protected static Mono<String> getResponseBodyAsString(ClientResponse response) {
        return response.bodyToMono(String.class).defaultIfEmpty("");
    }

}
