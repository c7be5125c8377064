/*
 * Lists the keys under which correlation values are written to the logging context; LoggerContext
 * maps each constant to a ContextField and uses getName as the key.
 */
package com.bradavio.commonlib.springweb.correlation.loggercontext;

/**
 * keep list of field names to be populated in logging context
 */
public enum CorrelationLoggingField {
    CORRELATION_ID_LOG_FIELD("correlationId"),
    USER_ID_LOG_FIELD("userId"),
    USER_NAME_LOG_FIELD("username"),
    USER_TYPE_LOG_FIELD("userType"),
    EMAIL_LOG_FIELD("email"),
    PHONE_NUMBER_LOG_FIELD("phone"),
    ASP_ID_LOG_FIELD("aspId"),
    MPA_ID_LOG_FIELD("mpaId"),
    SERVER_DATE_TIME("serverDateTime"),
    USER_ACCESS_CHANNEL_FIELD("accessChannel"),
    USER_ELIGIBLE_ACCESS_CHANNEL_FIELD("eligibleAccessChannel"),
    REQUEST_ACCEPT_TIME_FIELD("requestAcceptTime");

    /**
     * The key text used in the logging context, fixed per constant.
     */
    private final String name;

    CorrelationLoggingField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
