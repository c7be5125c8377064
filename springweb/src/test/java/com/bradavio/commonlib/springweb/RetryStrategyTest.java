/*
 * Checks that the blocking and async retry strategies follow the same rules. Each wraps a default
 * strategy built for 5 retries. Connection resets and 503 responses are retried at execution count
 * 2 but not at 3, unknown hosts are never retried, and the pool is told to close idle connections.
 * assertRules runs the shared checks against one shared request and context.
 */
package com.bradavio.commonlib.springweb;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.bradavio.commonlib.springweb.resttemplate.config.CustomAsyncHttpRetryStrategy;
import com.bradavio.commonlib.springweb.resttemplate.config.CustomHttpRetryStrategy;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.hc.client5.http.HttpRequestRetryStrategy;
import org.apache.hc.client5.http.impl.DefaultHttpRequestRetryStrategy;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.nio.PoolingAsyncClientConnectionManager;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.core5.http.message.BasicHttpRequest;
import org.apache.hc.core5.http.message.BasicHttpResponse;
import org.apache.hc.core5.util.TimeValue;
import org.junit.jupiter.api.Test;

class RetryStrategyTest {

    private static final BasicHttpRequest GET = new BasicHttpRequest("GET", "/x");
    private static final HttpClientContext CONTEXT = HttpClientContext.create();

    /**
     * The count-3 cases expect a refusal even though the wrapped strategy on its own allows 5
     * retries.
     */
    private static void assertRules(HttpRequestRetryStrategy strategy) {
        assertThat(strategy.retryRequest(GET, new SocketException("Connection reset"), 2, CONTEXT)).isTrue();
        assertThat(strategy.retryRequest(GET, new SocketException("Connection reset"), 3, CONTEXT)).isFalse();
        assertThat(strategy.retryRequest(GET, new UnknownHostException("nowhere"), 1, CONTEXT)).isFalse();
        assertThat(strategy.retryRequest(new BasicHttpResponse(503), 2, CONTEXT)).isTrue();
        assertThat(strategy.retryRequest(new BasicHttpResponse(503), 3, CONTEXT)).isFalse();
    }

    @Test
    void capAndConnectionResetForTheBlockingPool() {
        PoolingHttpClientConnectionManager pool = mock(PoolingHttpClientConnectionManager.class);
        assertRules(new CustomHttpRetryStrategy(pool, new DefaultHttpRequestRetryStrategy(5, TimeValue.ofSeconds(1)), 5000, 2));
        // Mockito's verify without a count expects exactly one call, so across all five checks
        // idle connections may be closed only once, and with a zero idle time.
        verify(pool).closeIdle(TimeValue.ZERO_MILLISECONDS);
    }

    @Test
    void capAndConnectionResetForTheAsyncPool() {
        PoolingAsyncClientConnectionManager pool = mock(PoolingAsyncClientConnectionManager.class);
        CustomAsyncHttpRetryStrategy strategy =
                new CustomAsyncHttpRetryStrategy(pool, new DefaultHttpRequestRetryStrategy(5, TimeValue.ofSeconds(1)), 5000, 2);
        // This runs before the shared checks, so never() below sees only the unknown-host case:
        // that failure must not close expired connections.
        strategy.retryRequest(GET, new UnknownHostException("nowhere"), 1, CONTEXT);
        verify(pool, never()).closeExpired();
        assertRules(strategy);
        verify(pool).closeIdle(any());
    }
}
