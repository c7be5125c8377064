/*
 * Static accessors over the shared request context map. Each field has a setter that puts a value
 * under its ContextField key and a getter that reads the same key back, so values set earlier in a
 * request can be read later. The class itself holds no state.
 */
package com.bradavio.commonlib.springweb.correlation;

import com.bradavio.commonlib.springweb.correlation.core.ContextField;
import com.bradavio.commonlib.springweb.correlation.core.RequestContext;

public class RequestCorrelation {


    /**
     * put overwrites any earlier correlation ID in this context.
     */
    public static void setId(String id) {
        RequestContext.ValueMap.get().put(ContextField.CORRELATION_ID, id);
    }

    /**
     * Returns what the map holds for the key; when nothing was set, that is whatever the map
     * yields for an absent key.
     */
    public static String getId() {
        return RequestContext.ValueMap.get().get(ContextField.CORRELATION_ID);
    }


    public static String getUserId() {
        return RequestContext.ValueMap.get().get(ContextField.USER_ID);
    }


    public static void setUserId(String val) {
        RequestContext.ValueMap.get().put(ContextField.USER_ID, val);
    }


    public static String getUserName() {
        return RequestContext.ValueMap.get().get(ContextField.USER_NAME);
    }


    public static void setUserName(String val) {
        RequestContext.ValueMap.get().put(ContextField.USER_NAME, val);
    }

    public static String getEmail() {
        return RequestContext.ValueMap.get().get(ContextField.EMAIL);
    }

    public static void setEmail(String val) {
        RequestContext.ValueMap.get().put(ContextField.EMAIL, val);
    }


    public static String getPhoneNumber() {
        return RequestContext.ValueMap.get().get(ContextField.PHONE_NUMBER);
    }


    public static void setPhoneNumber(String val) {
        RequestContext.ValueMap.get().put(ContextField.PHONE_NUMBER, val);
    }

    public static String getAspId() {
        return RequestContext.ValueMap.get().get(ContextField.ASP_ID);
    }

    public static void setAspId(String val) {
        RequestContext.ValueMap.get().put(ContextField.ASP_ID, val);
    }

    public static String getMpaId() {
        return RequestContext.ValueMap.get().get(ContextField.MPA_ID);
    }

    public static void setMpaId(String val) {
        RequestContext.ValueMap.get().put(ContextField.MPA_ID, val);
    }

    public static String getReferenceId() {
        return RequestContext.ValueMap.get().get(ContextField.REFERENCE_ID);
    }

    public static void setReferenceId(String val) {
        RequestContext.ValueMap.get().put(ContextField.REFERENCE_ID, val);
    }

    /**
     * The value is read and written as a plain string, and no format is checked here.
     */
    public static String getRequestAcceptTime() {
        return RequestContext.ValueMap.get().get(ContextField.REQUEST_ACCEPT_TIME);
    }

    public static void setRequestAcceptTime(String val) {
        RequestContext.ValueMap.get().put(ContextField.REQUEST_ACCEPT_TIME, val);
    }


    /**
     * Returns fixed text, so printing this object never shows context values.
     */
    @Override
    public String toString() {
        return "RequestCorrelation()";
    }


}
