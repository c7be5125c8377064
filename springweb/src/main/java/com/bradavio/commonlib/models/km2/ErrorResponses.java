/*
 * Holds, as nested Lombok data classes, the error bodies of several backends whose shapes differ
 * from one another, so that each can be read into a matching type.
 */
package com.bradavio.commonlib.models.km2;

import lombok.Data;

/**
 * Error bodies of the backends whose shape differs from the common ErrorResponse.
 */
public class ErrorResponses {

    @Data
    public static class AppErrorResponse {
        private String status;
        private String reason;
    }

    @Data
    public static class CmsErrorResponse {
        private String returnCode;
        private String returnMessage;
    }

    @Data
    public static class GoogleErrorResponse {
        /**
         * Status and message are not top-level here; they sit inside a nested error object.
         */
        private GoogleError error;

        @Data
        public static class GoogleError {
            private String status;
            private String message;
        }
    }

    @Data
    public static class KodErrorResponse {
        private String code;
        private String message;
    }

    @Data
    public static class OaErrorResponse {
        /**
         * Code and description sit inside a nested response object.
         */
        private OaResponse response;

        @Data
        public static class OaResponse {
            private String code;
            private String description;
        }
    }

    @Data
    public static class VvanErrorResponse {
        private String reason;
    }
}
