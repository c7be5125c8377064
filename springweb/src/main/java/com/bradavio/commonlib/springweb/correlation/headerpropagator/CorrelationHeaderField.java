/*
 * Lists each correlation value carried over HTTP with the header name it travels under; the
 * helpers loop over values() in declaration order to copy these headers between requests,
 * responses and the thread context.
 */
package com.bradavio.commonlib.springweb.correlation.headerpropagator;

public enum CorrelationHeaderField {
    CORRELATION_ID_HEADER_FIELD("X-KM-Correlation-Id"), USER_ID_HEADER_FIELD("X-KM-UserId"), USER_NAME_HEADER_FIELD("X-KM-UserName"),
    USER_TYPE_HEADER_FIELD("X-KM-UserType"), EMAIL_HEADER_FIELD("X-KM-User-Email"), PHONE_NUMBER_HEADER_FIELD("X-KM-User-Phone"),
    ASP_ID_HEADER_FIELD("X-KM-User-AspId"), MPA_ID_HEADER_FIELD("X-KM-User-MpaId"), USER_ACCESS_CHANNEL_FIELD("X-KM-User-AccessChannel"),
    USER_ELIGIBLE_ACCESS_CHANNELS_FIELD("X-KM-User-EligibleAccessChannel"), AUTH_TOKEN("X-KM-AUTH-TOKEN"),
    SERVER_DATE_TIME("X-KM-SERVER-DATE-TIME"), REFERENCE_ID("X-KM-ReferenceId"),
    REFRESH_TOKEN("X-KM-REFRESH-TOKEN"), REQUEST_ACCEPT_TIME("X-KM-ReqAccessTime"),
    X_KM_LOGIN_ID("X-KM-LOGIN-ID"), X_KM_NAME("X-KM-NAME"), X_KM_TIMEZONE("X-KM-TIMEZONE"),
    X_KM_USER_AGENT("X-KM-User-Agent"), USER_AGENT("User-Agent"), X_KM_ACCEPT_LANGUAGE("X-KM-Accept-Language"),
    X_KM_PSG_ID("X-KM-PSG-ID");

    CorrelationHeaderField(String name) {
        this.name = name;
    }

    /**
     * Holds the header name; the built-in name() returns the constant's identifier, such as
     * AUTH_TOKEN, while getName returns X-KM-AUTH-TOKEN.
     */
    private String name;

    public String getName() {
        return name;
    }
}
