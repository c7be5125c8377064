/*
 * Adds the current local time as a request header, then passes the exchange to the wrapped
 * handler.
 */
package com.bradavio.commonlib.springweb.config.undertow;

import com.bradavio.commonlib.springweb.correlation.headerpropagator.CorrelationHeaderField;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.HttpString;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class RequestHeaderAppenderHandler implements HttpHandler {
    private final HttpHandler nextHandler;

    public RequestHeaderAppenderHandler(HttpHandler nextHandler) {
        this.nextHandler = nextHandler;
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws Exception {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss.SSS");
        // The pattern yields 18 characters: 14 digits, a dot and 3 millisecond digits, in the
        // system zone with no offset.
        String acceptTime = LocalDateTime.now().format(formatter);
        // add appends, so a value the client already sent stays beside this one.
        exchange.getRequestHeaders().add(HttpString.tryFromString(CorrelationHeaderField.REQUEST_ACCEPT_TIME.getName()), acceptTime);
        nextHandler.handleRequest(exchange);
    }
}
