/*
 * Sets the CORS headers on every response before anything else runs, then either ends an OPTIONS
 * request at once or passes any other method on to the rest of the chain.
 */
package com.bradavio.commonlib.springweb.cors;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.http.HttpHeaders;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Answers cross-origin requests with the Access-Control-Allow-* headers; a preflight OPTIONS ends
 * here with 200 and never reaches the controllers.
 */
public class CorsFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        // The caller's Origin is echoed back rather than always sending "*", because browsers
        // refuse a wildcard Allow-Origin once Allow-Credentials is true; "*" is sent only when the
        // request has no Origin header.
        String origin = request.getHeader(HttpHeaders.ORIGIN);
        String requestHeaders = request.getHeader(HttpHeaders.ACCESS_CONTROL_REQUEST_HEADERS);
        response.setHeader(HttpHeaders.ACCESS_CONTROL_ALLOW_ORIGIN, origin != null ? origin : "*");
        response.setHeader(HttpHeaders.ACCESS_CONTROL_ALLOW_METHODS, "GET, POST, PUT, PATCH, DELETE, OPTIONS");
        // The requested headers are echoed the same way, so whatever headers a preflight asks for
        // are allowed.
        response.setHeader(HttpHeaders.ACCESS_CONTROL_ALLOW_HEADERS, requestHeaders != null ? requestHeaders : "*");
        response.setHeader(HttpHeaders.ACCESS_CONTROL_ALLOW_CREDENTIALS, "true");
        response.setHeader(HttpHeaders.ACCESS_CONTROL_MAX_AGE, "3600");

        // Any OPTIONS request stops here, whether or not it is a CORS preflight, and it keeps the
        // headers set above.
        if ("OPTIONS".equalsIgnoreCase(request.getMethod())) {
            response.setStatus(HttpServletResponse.SC_OK);
            return;
        }
        filterChain.doFilter(request, response);
    }
}
