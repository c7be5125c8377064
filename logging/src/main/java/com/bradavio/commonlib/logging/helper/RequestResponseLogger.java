/*
 * Writes the messages built by RequestResponseLogFormatter to its own logger when logging is
 * enabled in LoggingConfig. URIs ending in "health" are logged at TRACE, all others at INFO, and
 * JSON null-valued fields are stripped from the text just before output. Any exception while
 * building or writing is caught and reduced to a warning, so a failure there does not reach the
 * caller.
 */
package com.bradavio.commonlib.logging.helper;

import com.bradavio.commonlib.logging.LoggingConfig;
import com.bradavio.commonlib.logging.model.ComponentInfo;
import com.bradavio.commonlib.logging.model.RequestInfo;
import com.bradavio.commonlib.logging.model.ResponseInfo;
import com.bradavio.commonlib.logging.util.LogLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestResponseLogger {

  private static final Logger log = LoggerFactory.getLogger(RequestResponseLogger.class);

  RequestResponseLogFormatter formatter;
  public final String health = "health";

  public RequestResponseLogger(RequestResponseLogFormatter formatter) {
    this.formatter = formatter;
  }

  public void logRequestMessage(
      RequestInfo requestInfoLog, LoggingConfig loggingConfig, ComponentInfo componentInfo) {
    if (!loggingConfig.isEnabled()) {
      return;
    }

    try {
      String logMessage =
          formatter.buildRequestMessage(requestInfoLog, loggingConfig, componentInfo);
      if (!isHealthEndpoint(requestInfoLog)) printLog(logMessage, LogLevel.INFO);
      else printLog(logMessage, LogLevel.TRACE);
    } catch (Exception ex) {
      log.warn("Could not log request. continue...");
    }
  }

  public void logResponseMessage(
      ResponseInfo responseInfo,
      RequestInfo requestInfo,
      LoggingConfig loggingConfig,
      ComponentInfo componentInfo) {
    if (!loggingConfig.isEnabled()) {
      return;
    }

    try {
      String logMessage =
          formatter.buildResponseMessage(responseInfo, requestInfo, loggingConfig, componentInfo);
      if (!isHealthEndpoint(requestInfo)) printLog(logMessage, LogLevel.INFO);
      else printLog(logMessage, LogLevel.TRACE);
    } catch (Exception ex) {
      log.warn("Could not log response. continue...");
    }
  }

  private boolean isHealthEndpoint(RequestInfo requestInfoLog) {
    String requestURI = requestInfoLog.getRequestURI();
    // Plain suffix test, so "/app/health" and "/app/myhealth" both count.
    if (requestURI.endsWith(health)) return true;
    return false;
  }

  private void printLog(String logMessage, LogLevel logLevel) {
    if (logLevel == LogLevel.INFO) log.info(stripJsonNulls(logMessage));
    else if (logLevel == LogLevel.DEBUG) log.debug(stripJsonNulls(logMessage));
    else if (logLevel == LogLevel.TRACE) log.trace(stripJsonNulls(logMessage));
  }

  /**
   * Removes "key":null pairs, then repairs the commas they leave: {"a":1,"b":null,"c":2} becomes
   * {"a":1,,"c":2} and then {"a":1,"c":2}, and {"b":null,"a":1} becomes {,"a":1} and then {"a":1}.
   * It works on the whole log line, not only the body.
   */
  private String stripJsonNulls(String jsonString) {
    if (jsonString != null) {
      jsonString = jsonString.replaceAll("\"[^\"]*\":null", "");
      jsonString = jsonString.replaceAll(",{2,}", ",");
      jsonString = jsonString.replace("{,", "{");
      jsonString = jsonString.replace(",}", "}");
      jsonString = jsonString.replace("[,", "[");
      jsonString = jsonString.replace(",]", "]");
    }
    return jsonString;
  }

  public RequestResponseLogFormatter getFormatter() {

    return formatter;
  }
}
