/*
 * Runs once per request. It asks the header helper to read correlation fields, and if the helper
 * reports an old call, it answers 408 with a JSON error and stops. Otherwise it fills the logger
 * context, copies correlation headers to the response, runs the chain and clears the context in
 * every case afterwards.
 */
package com.bradavio.commonlib.springweb.correlation;

import com.bradavio.commonlib.springweb.correlation.headerpropagator.http.CorrelationHttpHeaderHelper;
import com.bradavio.commonlib.springweb.correlation.loggercontext.LoggerContext;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.web.filter.OncePerRequestFilter;

public class CorrelationIdFilter extends OncePerRequestFilter {

    private static final Logger log = LoggerFactory.getLogger(CorrelationIdFilter.class);
    private CorrelationConfigProperties configProperties;

    public CorrelationIdFilter(CorrelationConfigProperties configProperties) {
        this.configProperties = configProperties;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
                                    FilterChain filterChain) throws ServletException, IOException {

        // A true result is treated as rejection; the decision rests on the helper and the bound
        // properties.
        if (CorrelationHttpHeaderHelper.prepareCorrelationParams(request, response, configProperties)) {
            log.error("Old api call detected.");
            response.setContentType(MediaType.APPLICATION_JSON.toString());
            response.setCharacterEncoding("UTF-8");
            // Status 408 with a fixed JSON body carrying reason code 00_99_002.
            response.setStatus(HttpServletResponse.SC_REQUEST_TIMEOUT);
            String message = "{\n" +
                    "\t\"reason\":\"00_99_002\",\n" +
                    "\t\"message\":\"Old api call detected.\"\n" +
                    "}";
            response.getWriter().write(message);
            // Returning here skips the chain, so no logger context has been populated and none
            // needs clearing.
            return;
        }
        // The context is populated only after the reject check, which matches the finally block
        // that clears it.
        LoggerContext.populate();
        // Set before the chain too: a controller that writes a body commits the response, and
        // headers set after that are dropped.
        CorrelationHttpHeaderHelper.updateCorrelationHeaders(response);
        try {
            filterChain.doFilter(request, response);
        } finally {
            // Also when the chain throws, so a pooled thread keeps no context; adds only fields set
            // meanwhile.
            CorrelationHttpHeaderHelper.updateCorrelationHeaders(response);
            LoggerContext.clear();
        }
    }
}
