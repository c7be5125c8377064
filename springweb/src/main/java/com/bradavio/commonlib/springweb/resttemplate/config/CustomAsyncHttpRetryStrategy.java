/*
 * Wraps another HttpClient 5 retry strategy for async clients, adding a retry cap and special
 * handling for connection resets. Both retryRequest overloads refuse once execCount exceeds
 * retryLimit. An exception whose message contains "Connection reset" is then approved outright
 * after purging the shared async pool. Every other decision, including the retry interval, is
 * delegated. The purge only helps if the pool passed in is the one the client uses.
 */
package com.bradavio.commonlib.springweb.resttemplate.config;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.TimeUnit;

import org.apache.hc.client5.http.HttpRequestRetryStrategy;
import org.apache.hc.client5.http.impl.nio.PoolingAsyncClientConnectionManager;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.hc.core5.util.TimeValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomAsyncHttpRetryStrategy implements HttpRequestRetryStrategy {

    private static final Logger log = LoggerFactory.getLogger(CustomAsyncHttpRetryStrategy.class);

    public static final String CONNECTION_RESET = "Connection reset";
    private PoolingAsyncClientConnectionManager connectionManager;

    HttpRequestRetryStrategy retryStrategy;

    private int idleTimeoutForStaleConnection = 5_000;

    private int retryLimit;

    public CustomAsyncHttpRetryStrategy(PoolingAsyncClientConnectionManager connectionManager, HttpRequestRetryStrategy retryStrategy, int idleTimeoutForStaleConnection, int retryLimit) {
        this.connectionManager = connectionManager;
        this.retryStrategy = retryStrategy;
        this.idleTimeoutForStaleConnection = idleTimeoutForStaleConnection;
        this.retryLimit = retryLimit;
    }

    @Override
    public boolean retryRequest(final HttpRequest request, final IOException exception, final int execCount, final HttpContext context) {
        // Example: with retryLimit 3, failures on executions 1 to 3 may be retried, but execCount
        // 4 returns false, so at most four executions happen.
        if (execCount > retryLimit)
            return false;
        // Checked before delegating, so a reset is retried even where the delegate would refuse.
        if (exception instanceof SocketException && exception.getMessage().contains(CONNECTION_RESET)) {
            log.warn("Connection Reset Error occurred. will continue with retry. {}", exception);
            cleanupConnections();
            return true;
        }
        return retryStrategy.retryRequest(request, exception, execCount, context);
    }

    @Override
    public boolean retryRequest(final HttpResponse response, final int execCount, final HttpContext context) {
        if (execCount > retryLimit)
            return false;
        return retryStrategy.retryRequest(response, execCount, context);
    }

    @Override
    public TimeValue getRetryInterval(final HttpResponse response, final int execCount, final HttpContext context) {
        return retryStrategy.getRetryInterval(response, execCount, context);
    }

    protected void cleanupConnections() {
        connectionManager.closeExpired();
        // A zero idle time closes every idle pooled connection, so the retry cannot pick up
        // another connection from the same pool.
        connectionManager.closeIdle(TimeValue.of(0, TimeUnit.MILLISECONDS));
    }
}
