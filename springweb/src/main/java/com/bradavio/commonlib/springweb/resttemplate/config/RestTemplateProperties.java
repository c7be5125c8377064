/*
 * Holds the HTTP client settings that Spring Boot binds from properties under the http.client
 * prefix, grouped into route, pool, logging, retry and JSON serialization sections. Each section
 * is a nested bean whose field initializers supply the defaults when a property is absent, and
 * Lombok generates the accessors the binder uses.
 */
package com.bradavio.commonlib.springweb.resttemplate.config;

import com.bradavio.commonlib.springweb.validator.allowedvalues.AllowedValues;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.http.MediaType;
import org.springframework.util.StringUtils;

@ConfigurationProperties(prefix = "http.client")
@Data
public class RestTemplateProperties {

    private static final int MAX_DEFAULT_PER_CONNECTION = 100;

    /**
     * Keyed by the name in the property path, e.g. http.client.route.orders.location binds into
     * the entry under "orders".
     */
    private Map<String, Route> route = new HashMap<>();
    private Pool pool = new Pool();
    private Logging logging = new Logging();
    private Retry retry = new Retry();
    private JsonSerialization jsonSerialization = new JsonSerialization();


    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Route {
        private String location;
        private String contextPath = "";
        @AllowedValues(values = "http, https")
        private String scheme = "http";
        private String url;
        private int maxPerRouteConnections = -1;

        // An explicit url takes precedence over scheme, location and context path
        public String getBaseUrl() {
            if (StringUtils.hasText(url)) {
                return url;
            }
            // A slash is prepended only when missing, so contextPath "api" and "/api" both give
            // "/api", and the default empty path gives "/".
            String path = contextPath.startsWith("/") ? contextPath : "/".concat(contextPath);
            return scheme + "://" + location + path;
        }

    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Pool {
        /**
         * Starts at the class constant 100 unless configured.
         */
        private int defaultMaxPerRouteConnections = MAX_DEFAULT_PER_CONNECTION;
        private int maxTotalConnections = -1;
        private int connectionRequestTimeout = 5000;
        private int connectionTimeout = 5000;
        private int socketTimeout = 5000;
        private int validateAfterInactivity = -1;
        private boolean evictExpiredConnections = true;
        private int evictIdleConnectionsAfter = 30000;
        private int idleTimeoutForStaleConnection = 5000;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Logging {
        private boolean enabled = true;
        private boolean payloadPrint = true;
        private boolean headerPrint = false;
        /**
         * The default is an immutable single-element list, so code must replace it rather than add
         * to it.
         */
        private List<String> payloadPrintForThisContentType =
                Collections.singletonList(MediaType.APPLICATION_JSON_VALUE);
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Retry {
        private int limit = 1;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class JsonSerialization {
        private boolean writeDateKeysAsTimestamps = false;
    }
}
