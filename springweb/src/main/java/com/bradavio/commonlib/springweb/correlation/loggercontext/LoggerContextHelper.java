package com.bradavio.commonlib.springweb.correlation.loggercontext;

import org.slf4j.MDC;

/**
 * Helps to put values to logger context.
 * For example, if logger used as slf4j and logline is json, then it will put key value to MDC context.
 */
class LoggerContextHelper {
    /**
     * MDC values are per thread and appear only in log lines written on the calling thread.
     */
    protected static void put(String key, String value) {
        MDC.put(key,value);
    }

    protected static void clear(){
        MDC.clear();
    }
}
