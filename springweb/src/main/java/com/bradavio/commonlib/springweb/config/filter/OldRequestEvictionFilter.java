/*
 * Rejects incoming requests whose accept-time header is older than a configured number of seconds.
 * The header is parsed with the pattern yyyyMMddHHmmss.SSS and compared with the local clock.
 * Stale requests get a 408 JSON reply and never reach the rest of the chain, while requests
 * without the header pass through unchecked.
 */
package com.bradavio.commonlib.springweb.config.filter;

import com.bradavio.commonlib.springweb.correlation.headerpropagator.CorrelationHeaderField;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * This filter will check if the request is old. That means that the time diff between request accept time to now is
 * more than configurable seconds.
 */
public class OldRequestEvictionFilter extends OncePerRequestFilter {

    private static final Logger log = LoggerFactory.getLogger(OldRequestEvictionFilter.class);

    private final int oldRequestTimeoutInSeconds;

    public OldRequestEvictionFilter(int oldRequestTimeoutInSeconds) {
        this.oldRequestTimeoutInSeconds = oldRequestTimeoutInSeconds;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain
            filterChain) throws ServletException, IOException {

        String reqAcceptTime = request.getHeader(CorrelationHeaderField.REQUEST_ACCEPT_TIME.getName());
        // A missing header skips the age check entirely.
        if (reqAcceptTime != null) {
            LocalDateTime now = LocalDateTime.now();
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss.SSS");
            // Both times are zone-less LocalDateTime values, so the header must be written in the
            // same local time zone as this server's clock.
            LocalDateTime requestInTime = LocalDateTime.parse(reqAcceptTime, formatter);
            // check the request received time against configurable timeout
            if (requestInTime.plusSeconds(oldRequestTimeoutInSeconds).isBefore(now)) {
                log.warn("Old request detected and will be discarded. requestInTime={},currentTime={}", requestInTime, now);
                response.setContentType(MediaType.APPLICATION_JSON.toString());
                response.setCharacterEncoding("UTF-8");
                response.setStatus(HttpStatus.REQUEST_TIMEOUT.value());
                String message = "{\n\t\"reason\":\"00_99_998\",\n\t\"message\":\"Old request discarded.\"\n}";
                response.getWriter().write(message);
                // Returning without calling doFilter stops the chain, so no later filter or
                // controller sees the request.
                return;
            }
        }
        // continue normal execution
        filterChain.doFilter(request, response);
    }

}
