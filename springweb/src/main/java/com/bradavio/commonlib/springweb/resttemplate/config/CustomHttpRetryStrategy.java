/*
 * Wraps another HttpClient 5 retry strategy for classic blocking clients, adding a retry cap and
 * special handling for connection resets. Both retryRequest overloads return false once execCount
 * exceeds retryLimit. A SocketException mentioning "Connection reset" is retried unconditionally
 * after the blocking pool is purged. Other exceptions, responses and retry intervals go to the
 * delegate. The manager passed in must be the client's own pool for the purge to matter.
 */
package com.bradavio.commonlib.springweb.resttemplate.config;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.TimeUnit;

import org.apache.hc.client5.http.HttpRequestRetryStrategy;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.hc.core5.util.TimeValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomHttpRetryStrategy implements HttpRequestRetryStrategy {

    private static final Logger log = LoggerFactory.getLogger(CustomHttpRetryStrategy.class);
    public static final String CONNECTION_RESET = "Connection reset";
    private PoolingHttpClientConnectionManager connectionManager;

    HttpRequestRetryStrategy retryStrategy;

    private int idleTimeoutForStaleConnection = 5_000;

    private int retryLimit;

    public CustomHttpRetryStrategy(PoolingHttpClientConnectionManager manager, HttpRequestRetryStrategy retryStrategy, int idleTimeoutForStaleConnection, int retryLimit) {
        this.connectionManager = manager;
        this.retryStrategy = retryStrategy;
        this.idleTimeoutForStaleConnection = idleTimeoutForStaleConnection;
        this.retryLimit = retryLimit;
    }

    @Override
    public boolean retryRequest(final HttpRequest request, final IOException exception, final int execCount, final HttpContext context) {
        // With retryLimit 0, the check passes for any first failure (execCount 1 > 0), so no
        // retries happen at all.
        if (execCount > retryLimit)
            return false;
        // This branch runs ahead of the delegate, so its own rules for exceptions and request
        // methods do not apply to resets.
        if (exception instanceof SocketException && exception.getMessage().contains(CONNECTION_RESET)) {
            log.warn("Connection Reset Error occurred. will continue with retry. {}", exception);
            cleanupConnections();
            return true;
        }
        return retryStrategy.retryRequest(request, exception, execCount, context);
    }

    @Override
    public boolean retryRequest(final HttpResponse response, final int execCount, final HttpContext context) {
        // Response-based retries obey the same cap before the delegate sees the response.
        if (execCount > retryLimit)
            return false;
        return retryStrategy.retryRequest(response, execCount, context);
    }

    @Override
    public TimeValue getRetryInterval(final HttpResponse response, final int execCount, final HttpContext context) {
        return retryStrategy.getRetryInterval(response, execCount, context);
    }

    protected void cleanupConnections() {
        // Expired connections are closed first, then closeIdle with zero time closes all idle
        // ones, leaving only leased connections in the pool.
        connectionManager.closeExpired();
        connectionManager.closeIdle(TimeValue.of(0, TimeUnit.MILLISECONDS));
    }

}
