/*
 * Maps each header field to its ContextField through a static lookup map and reads or writes that
 * field in RequestContext, so callers that work with header fields share the same per-thread
 * store. The map is filled once when the class loads and is only read afterwards. Every constant
 * of CorrelationHeaderField currently has an entry.
 */
package com.bradavio.commonlib.springweb.correlation.headerpropagator;

import com.bradavio.commonlib.springweb.correlation.core.ContextField;
import com.bradavio.commonlib.springweb.correlation.core.RequestContext;

import java.util.HashMap;
import java.util.Map;

public class CorrelationHeaderUtil {
    /**
     * If a CorrelationHeaderField constant is added without an entry here, the lookup returns
     * null. RequestContext.get or put then throws NullPointerException when it logs
     * contextField.name(), and because the helpers loop over all values(), every pass would fail.
     */
    private static Map<CorrelationHeaderField, ContextField> headerFieldToCorrelationFieldHashMap = new HashMap<>();

    static {
        headerFieldToCorrelationFieldHashMap.put(CorrelationHeaderField.CORRELATION_ID_HEADER_FIELD, ContextField.CORRELATION_ID);
        headerFieldToCorrelationFieldHashMap.put(CorrelationHeaderField.USER_ID_HEADER_FIELD, ContextField.USER_ID);
        headerFieldToCorrelationFieldHashMap.put(CorrelationHeaderField.USER_NAME_HEADER_FIELD, ContextField.USER_NAME);
        headerFieldToCorrelationFieldHashMap.put(CorrelationHeaderField.EMAIL_HEADER_FIELD, ContextField.EMAIL);
        headerFieldToCorrelationFieldHashMap.put(CorrelationHeaderField.PHONE_NUMBER_HEADER_FIELD, ContextField.PHONE_NUMBER);
        headerFieldToCorrelationFieldHashMap.put(CorrelationHeaderField.ASP_ID_HEADER_FIELD, ContextField.ASP_ID);
        headerFieldToCorrelationFieldHashMap.put(CorrelationHeaderField.MPA_ID_HEADER_FIELD, ContextField.MPA_ID);
        headerFieldToCorrelationFieldHashMap.put(CorrelationHeaderField.USER_ACCESS_CHANNEL_FIELD, ContextField.USER_ACCESS_CHANNEL);
        headerFieldToCorrelationFieldHashMap.put(CorrelationHeaderField.USER_ELIGIBLE_ACCESS_CHANNELS_FIELD, ContextField.USER_ELIGIBLE_ACCESS_CHANNELS);
        headerFieldToCorrelationFieldHashMap.put(CorrelationHeaderField.AUTH_TOKEN, ContextField.AUTH_TOKEN);
        headerFieldToCorrelationFieldHashMap.put(CorrelationHeaderField.SERVER_DATE_TIME, ContextField.SERVER_DATE_TIME);
        headerFieldToCorrelationFieldHashMap.put(CorrelationHeaderField.REFRESH_TOKEN, ContextField.REFRESH_TOKEN);
        headerFieldToCorrelationFieldHashMap.put(CorrelationHeaderField.USER_TYPE_HEADER_FIELD, ContextField.USER_TYPE);
        headerFieldToCorrelationFieldHashMap.put(CorrelationHeaderField.REFERENCE_ID, ContextField.REFERENCE_ID);
        headerFieldToCorrelationFieldHashMap.put(CorrelationHeaderField.REQUEST_ACCEPT_TIME, ContextField.REQUEST_ACCEPT_TIME);
        headerFieldToCorrelationFieldHashMap.put(CorrelationHeaderField.X_KM_LOGIN_ID, ContextField.X_KM_LOGIN_ID);
        headerFieldToCorrelationFieldHashMap.put(CorrelationHeaderField.X_KM_NAME, ContextField.X_KM_NAME);
        headerFieldToCorrelationFieldHashMap.put(CorrelationHeaderField.X_KM_TIMEZONE, ContextField.X_KM_TIMEZONE);
        headerFieldToCorrelationFieldHashMap.put(CorrelationHeaderField.X_KM_USER_AGENT, ContextField.X_KM_USER_AGENT);
        headerFieldToCorrelationFieldHashMap.put(CorrelationHeaderField.X_KM_ACCEPT_LANGUAGE, ContextField.X_KM_ACCEPT_LANGUAGE);
        headerFieldToCorrelationFieldHashMap.put(CorrelationHeaderField.X_KM_PSG_ID, ContextField.X_KM_PSG_ID);
        headerFieldToCorrelationFieldHashMap.put(CorrelationHeaderField.USER_AGENT, ContextField.USER_AGENT);
    }

    /**
     * Returns the current thread's value for the mapped field, or null when nothing was stored or
     * null was stored.
     */
    public static String get(CorrelationHeaderField correlationHeaderField) {
        ContextField contextField = headerFieldToCorrelationFieldHashMap.get(correlationHeaderField);
        return RequestContext.get(contextField);
    }

    /**
     * A null value is stored as is and does not remove the key. When the servlet request path
     * passes null for an absent header, any value left on the thread is replaced, and later reads
     * return null.
     */
    public static void set(CorrelationHeaderField correlationHeaderField, String value) {
        ContextField contextField = headerFieldToCorrelationFieldHashMap.get(correlationHeaderField);
        RequestContext.put(contextField, value);
    }
}
