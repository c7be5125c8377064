/*
 * Unit-tests two servlet filters and a header helper with Spring mock objects and no running
 * context. The eviction filter must pass a request with no headers down the chain, and the
 * correlation filter must clear its logging context even when the chain throws. The correlation
 * helper's result for one incoming id must change once expiry checking is switched on.
 */
package com.bradavio.commonlib.springweb;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.bradavio.commonlib.springweb.config.filter.OldRequestEvictionFilter;
import com.bradavio.commonlib.springweb.correlation.CorrelationConfigProperties;
import com.bradavio.commonlib.springweb.correlation.CorrelationIdFilter;
import com.bradavio.commonlib.springweb.correlation.headerpropagator.http.CorrelationHttpHeaderHelper;

import jakarta.servlet.ServletException;

import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class RequestFilterRulesTest {

    @Test
    void evictionFilterPassesRequestsWithoutAnAcceptTime() throws Exception {
        MockFilterChain chain = new MockFilterChain();
        MockHttpServletResponse response = new MockHttpServletResponse();

        new OldRequestEvictionFilter(1).doFilter(new MockHttpServletRequest("GET", "/"), response, chain);

        // MockFilterChain records the request only when doFilter reaches it, so a non-null request
        // means the filter let the call through; 200 is the mock response's untouched default.
        assertThat(chain.getRequest()).isNotNull();
        assertThat(response.getStatus()).isEqualTo(200);
    }

    @Test
    void correlationContextIsClearedWhenTheChainThrows() {
        MockHttpServletResponse response = new MockHttpServletResponse();

        assertThatThrownBy(() -> new CorrelationIdFilter(new CorrelationConfigProperties()).doFilter(
                new MockHttpServletRequest("GET", "/"), response, (request, res) -> {
                    throw new ServletException("controller failed");
                })).hasMessage("controller failed");

        // MDC is per thread, so values left behind would leak into whatever runs next on this
        // thread; the header shows an id was still issued though the request carried none.
        assertThat(MDC.getCopyOfContextMap()).isNullOrEmpty();
        assertThat(response.getHeader("X-KM-Correlation-Id")).isNotNull();
    }

    @Test
    void correlationIdAgeIsCheckedOnlyWhenEnabled() {
        MockHttpServletRequest oldCall = new MockHttpServletRequest("GET", "/");
        oldCall.addHeader("X-KM-Correlation-Id", "200101000000-abcdef0");
        CorrelationConfigProperties properties = new CorrelationConfigProperties();

        assertThat(CorrelationHttpHeaderHelper.prepareCorrelationParams(oldCall, new MockHttpServletResponse(), properties)).isFalse();
        properties.setCidExpiryCheckingEnabled(true);
        assertThat(CorrelationHttpHeaderHelper.prepareCorrelationParams(oldCall, new MockHttpServletResponse(), properties)).isTrue();
    }
}
