/*
 * Copies request correlation values into the slf4j MDC, the per-thread logging context, through
 * LoggerContextHelper. A static table pairs each CorrelationLoggingField with the ContextField
 * that holds its value. populate walks the logging fields, reads each value from RequestContext
 * and writes it under the field's name. put writes a single key, and clear empties the calling
 * thread's context.
 */
package com.bradavio.commonlib.springweb.correlation.loggercontext;

import com.bradavio.commonlib.springweb.correlation.core.ContextField;
import com.bradavio.commonlib.springweb.correlation.core.RequestContext;

import java.util.HashMap;
import java.util.Map;

public class LoggerContext {

    /**
     * Filled once in the static block and only read afterward; it holds one entry for each of the
     * twelve CorrelationLoggingField constants.
     */
    private final static Map<CorrelationLoggingField, ContextField> correlationLoggingFieldToCorrelationFieldMap = new HashMap<>();

    static {
        correlationLoggingFieldToCorrelationFieldMap.put(CorrelationLoggingField.CORRELATION_ID_LOG_FIELD, ContextField.CORRELATION_ID);
        correlationLoggingFieldToCorrelationFieldMap.put(CorrelationLoggingField.USER_ID_LOG_FIELD, ContextField.USER_ID);
        correlationLoggingFieldToCorrelationFieldMap.put(CorrelationLoggingField.USER_NAME_LOG_FIELD, ContextField.USER_NAME);
        correlationLoggingFieldToCorrelationFieldMap.put(CorrelationLoggingField.EMAIL_LOG_FIELD, ContextField.EMAIL);
        correlationLoggingFieldToCorrelationFieldMap.put(CorrelationLoggingField.PHONE_NUMBER_LOG_FIELD, ContextField.PHONE_NUMBER);
        correlationLoggingFieldToCorrelationFieldMap.put(CorrelationLoggingField.ASP_ID_LOG_FIELD, ContextField.ASP_ID);
        correlationLoggingFieldToCorrelationFieldMap.put(CorrelationLoggingField.MPA_ID_LOG_FIELD, ContextField.MPA_ID);
        correlationLoggingFieldToCorrelationFieldMap.put(CorrelationLoggingField.USER_ACCESS_CHANNEL_FIELD, ContextField.USER_ACCESS_CHANNEL);
        correlationLoggingFieldToCorrelationFieldMap.put(CorrelationLoggingField.USER_ELIGIBLE_ACCESS_CHANNEL_FIELD, ContextField.USER_ELIGIBLE_ACCESS_CHANNELS);
        correlationLoggingFieldToCorrelationFieldMap.put(CorrelationLoggingField.SERVER_DATE_TIME, ContextField.SERVER_DATE_TIME);
        correlationLoggingFieldToCorrelationFieldMap.put(CorrelationLoggingField.USER_TYPE_LOG_FIELD, ContextField.USER_TYPE);
        correlationLoggingFieldToCorrelationFieldMap.put(CorrelationLoggingField.REQUEST_ACCEPT_TIME_FIELD, ContextField.REQUEST_ACCEPT_TIME);
    }

    /**
     * populates logging context with fields
     */
    public static void populate() {
        // A constant added to CorrelationLoggingField without an entry in the table above reaches
        // RequestContext.get with a null field.
        for (CorrelationLoggingField correlationLoggingField : CorrelationLoggingField.values()) {
            ContextField contextField = correlationLoggingFieldToCorrelationFieldMap.get(correlationLoggingField);
            String value = RequestContext.get(contextField);
            LoggerContextHelper.put(correlationLoggingField.getName(), value);
        }
    }

    /**
     * puts given correlation fields to logger context. It is wrapper function of ${@link LoggerContextHelper#put(String, String)}
     *
     * @param correlationLoggingField logger correlation field
     * @param value                   value
     */
    public static void put(CorrelationLoggingField correlationLoggingField, String value) {
        // Writes one key without reading RequestContext; a later populate call writes that key
        // again with the RequestContext value.
        LoggerContextHelper.put(correlationLoggingField.getName(), value);
    }


    /**
     * Clears logger context. Should be used with care while using thread pools
     */
    public static void clear() {
        // Clears the whole MDC of the calling thread, including keys put there by other code, not
        // only the correlation keys.
        LoggerContextHelper.clear();
    }
}
