/*
 * Builds a WebClient request filter that writes correlation data into each outgoing request's
 * headers, then passes that same request on.
 */
package com.bradavio.commonlib.springweb.resttemplate.filter;

import com.bradavio.commonlib.springweb.correlation.headerpropagator.http.CorrelationHttpHeaderHelper;

import org.springframework.http.HttpHeaders;
import org.springframework.web.reactive.function.client.ExchangeFilterFunction;

import reactor.core.publisher.Mono;

public class CorrelationHeaderAppenderFilter {

    public static ExchangeFilterFunction headerAppender() {
        return ExchangeFilterFunction.ofRequestProcessor(clientRequest -> {
            // writableHttpHeaders unwraps the request's headers so the helper can add entries to
            // them in place before the request is sent.
            CorrelationHttpHeaderHelper.appendCorrelationDataToHeader(
                    HttpHeaders.writableHttpHeaders(clientRequest.headers()));
            return Mono.just(clientRequest);
        });
    }

}
