/*
 * Lists three log levels, ending with TRACE, the most verbose.
 */
package com.bradavio.commonlib.logging.util;

public enum LogLevel {
    INFO, DEBUG, TRACE
}
