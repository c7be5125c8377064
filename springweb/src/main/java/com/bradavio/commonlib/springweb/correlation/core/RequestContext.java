/*
 * Keeps per-thread correlation data as a map from ContextField to String, and builds and parses
 * correlation ids. put and get work on the current thread's map. generateId makes an id from a
 * yyMMddHHmmss timestamp, a dash and seven hex characters, and getDateFromCid reads that timestamp
 * back.
 */
package com.bradavio.commonlib.springweb.correlation.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class will contain correlation id and other data which might be passed from one thread to another thread or may be not passed
 */
public class RequestContext {
    private static final Logger log = LoggerFactory.getLogger(RequestContext.class);
    public final static String CORRELATION_DATE_FORMAT = "yyMMddHHmmss";
    public final static String CID_SEPARATOR = "-";

    /**
     * The map is created empty on a thread's first access. childValue is not overridden, so a
     * thread started later gets the same map object by reference, and writes made in either thread
     * are seen by both.
     */
    public static InheritableThreadLocal<Map<ContextField, String>> ValueMap = new InheritableThreadLocal<Map<ContextField, String>>() {
        @Override
        protected Map<ContextField, String> initialValue() {
            log.trace("correlationMap initialized for thread: {}", Thread.currentThread());
            return new HashMap<ContextField, String>();
        }
    };

    /**
     * Joins the hex forms of random ints, each 1 to 8 characters long because leading zeros are
     * dropped, until there are at least num characters, then cuts to num; with num 7, 1a2b3c4d
     * becomes 1a2b3c4.
     */
    private static String getRandomHexString(int num) {
        Random random = new Random();
        StringBuilder stringBuilder = new StringBuilder();
        while (stringBuilder.length() < num) {
            stringBuilder.append(Integer.toHexString(random.nextInt()));
        }
        return stringBuilder.toString().substring(0, num);
    }

    /**
     * Creates a new formatter on each call because SimpleDateFormat is not thread-safe; the id is
     * 12 digits of local time, the dash and 7 hex characters, 20 characters in all.
     */
    public static String generateId() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CORRELATION_DATE_FORMAT);
        String date = simpleDateFormat.format(new Date());
        return date + CID_SEPARATOR + getRandomHexString(7);
    }

    /**
     * Parses only the text before the first dash, or the whole string if there is no dash; throws
     * ParseException when that text does not start with a parsable timestamp.
     */
    public static Date getDateFromCid(String cid) throws ParseException {
        String cidTime = cid.split(CID_SEPARATOR)[0];
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CORRELATION_DATE_FORMAT);
        return simpleDateFormat.parse(cidTime);
    }

    public static void put(ContextField contextField, String value) {
        // token values are never written to the log
        String loggedValue = contextField == ContextField.AUTH_TOKEN || contextField == ContextField.REFRESH_TOKEN ? "****" : value;
        log.trace("setting correlation: ({},{}) for thread: {}", contextField.name(), loggedValue, Thread.currentThread());
        ValueMap.get().put(contextField, value);
    }

    public static String get(ContextField contextField) {
        String value = ValueMap.get().get(contextField);
        // token values are never written to the log
        String loggedValue = contextField == ContextField.AUTH_TOKEN || contextField == ContextField.REFRESH_TOKEN ? "****" : value;
        log.trace("correlation value: ({},{}) for thread: {}", contextField.name(), loggedValue, Thread.currentThread());
        return value;
    }

    @Override
    public String toString() {
        return "RequestContext()";
    }
}
