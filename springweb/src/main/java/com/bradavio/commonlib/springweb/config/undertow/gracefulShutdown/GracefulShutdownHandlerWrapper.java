package com.bradavio.commonlib.springweb.config.undertow.gracefulShutdown;

import io.undertow.server.HandlerWrapper;
import io.undertow.server.HttpHandler;
import io.undertow.server.handlers.GracefulShutdownHandler;

/**
 * Wraps the handler chain in a GracefulShutdownHandler, which counts the requests in flight and,
 * once shut down, refuses new ones.
 */
public class GracefulShutdownHandlerWrapper implements HandlerWrapper {

    private GracefulShutdownHandler gracefulShutdownHandler;

    @Override
    public HttpHandler wrap(HttpHandler handler) {
        gracefulShutdownHandler = new GracefulShutdownHandler(handler);
        return gracefulShutdownHandler;
    }

    public GracefulShutdownHandler getGracefulShutdownHandler() {
        return gracefulShutdownHandler;
    }
}
