/*
 * A RestTemplate-style client interceptor that logs each outgoing call. First it builds a
 * RequestInfo from the method, headers, URI, GET query string and body and logs it, then it runs
 * the call. After that it builds a ResponseInfo with the status, an optional body, the content
 * type and the elapsed milliseconds, and logs it together with the RequestInfo. Failures while
 * logging are only warned about, so they never block the call, but an IOException from the call
 * itself propagates.
 */
package com.bradavio.commonlib.logging.interceptor;

import com.bradavio.commonlib.logging.LoggingConfig;
import com.bradavio.commonlib.logging.helper.LoggerUtil;
import com.bradavio.commonlib.logging.helper.RequestResponseLogFormatter;
import com.bradavio.commonlib.logging.helper.RequestResponseLogger;
import com.bradavio.commonlib.logging.model.ComponentInfo;
import com.bradavio.commonlib.logging.model.RequestInfo;
import com.bradavio.commonlib.logging.model.ResponseInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpRequest;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class LoggingHttpRequestInterceptor implements ClientHttpRequestInterceptor {
    private final RequestResponseLogger logger;
    private final LoggingConfig loggingConfig;

    private static final Logger log = LoggerFactory.getLogger(LoggingHttpRequestInterceptor.class);

    /**
     * Without a supplied config, a default LoggingConfig decides which payloads are printed.
     */
    public LoggingHttpRequestInterceptor() {
        RequestResponseLogFormatter formatter = new RequestResponseLogFormatter();
        this.logger = new RequestResponseLogger(formatter);
        this.loggingConfig = new LoggingConfig();
    }

    public LoggingHttpRequestInterceptor(LoggingConfig loggingConfig) {
        RequestResponseLogFormatter formatter = new RequestResponseLogFormatter();
        this.logger = new RequestResponseLogger(formatter);
        this.loggingConfig = loggingConfig;
    }

    public ClientHttpResponse intercept(final HttpRequest request,
                                        final byte[] body,
                                        final ClientHttpRequestExecution execution) throws IOException {
        // Timing starts before request logging, so the reported time includes that logging as well
        // as the remote call.
        long startTime = System.nanoTime();
        RequestInfo requestInfo = null;
        ResponseInfo responseInfo = null;
        try {
            String method = request.getMethod().name();
            String url = request.getURI().toString();
            // If building or logging fails here, requestInfo may stay null and is still handed to
            // the response log later.
            requestInfo = RequestInfo.builder()
                    .requestMethod(method)
                    .requestHeader(request.getHeaders().toString())
                    .requestURI(url)
                    .requestParam(logger.getFormatter().getUrlParams(url, method))
                    .requestBody(new String(body)).build();

            // Marks the entry as an outbound call to another component, not an incoming request.
            ComponentInfo componentInfo = ComponentInfo.builder().callToOtherComponent(true).build();
            logger.logRequestMessage(requestInfo, loggingConfig, componentInfo);
        } catch (Exception e) {
            log.warn("Could not log request body. continue...",e);
        }

        // This call is outside both try blocks, so its IOException reaches the caller rather than
        // being logged here.
        final ClientHttpResponse response = execution.execute(request, body);


        try {
            MediaType contentType = response.getHeaders().getContentType();
            String contentTypeStr = Objects.isNull(contentType) ? null : contentType.toString();
            // Reading getBody consumes the response stream. The caller receives the same response
            // object, so it can read the body again only if the response is buffered.
            String responseBody = LoggerUtil.isPrintPayload(contentTypeStr, loggingConfig)
                    ? IOUtils.toString(response.getBody(), StandardCharsets.UTF_8)
                    : "";
            // Integer division converts nanoseconds to whole milliseconds and truncates, e.g.
            // 2,500,000 ns becomes 2 ms.
            long processingTime = (System.nanoTime() - startTime) / 1000000;

            responseInfo = ResponseInfo.builder()
                    .responseStatus(response.getStatusCode().value())
                    .responseBody(responseBody)
                    .processingTime(processingTime)
                    .contentType(contentTypeStr).build();
            ComponentInfo componentInfo = ComponentInfo.builder().callToOtherComponent(true).build();
            logger.logResponseMessage(responseInfo, requestInfo, loggingConfig, componentInfo);
        } catch (Exception e) {
            log.warn("Could not log response body. continue...",e);
        }
        return response;
    }

    private String getUrlParams(String url, String method) {
        StringBuilder params = new StringBuilder("");
        if (method != null && method.equalsIgnoreCase("GET")) {
            if (url != null && url.contains("?")) {
                if (!url.endsWith("?")) {
                    params.append("?").append(url.split("\\?")[1]);
                }
            }
        }
        return params.toString();
    }

}
