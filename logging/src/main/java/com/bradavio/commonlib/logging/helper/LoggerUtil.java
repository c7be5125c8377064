/*
 * Decides whether a request or response payload may be logged, first from the enabled and payload
 * flags in LoggingConfig, then by matching the content type against a configured allow-list.
 */
package com.bradavio.commonlib.logging.helper;

import com.bradavio.commonlib.logging.LoggingConfig;

import java.util.List;

/** utility method to help println request/response log messages. */
public class LoggerUtil {
  public static boolean isPrintPayloadForContentType(
      String contentType, List<String> payloadPrintForThisContentType) {

    // A null or empty allow-list means every content type qualifies, as does a null content type.
    if (payloadPrintForThisContentType == null || payloadPrintForThisContentType.size() <= 0)
      return true;

    if (contentType == null) return true;

    boolean isShow = false;
    // Parameters are dropped, so "application/json; charset=UTF-8" is compared as
    // "application/json".
    if (contentType.contains(";")) {
      contentType = contentType.substring(0, contentType.indexOf(';'));
    }

    for (String configContentType : payloadPrintForThisContentType) {
      // Multipart types never match, so they return false whenever an allow-list exists.
      if (!contentType.contains("multipart/")) {
        configContentType = configContentType != null ? configContentType.trim() : null;
        if (contentType.equalsIgnoreCase(configContentType)) {
          isShow = true;
          break;
        }
      }
    }
    return isShow;
  }

  public static boolean isPrintPayload(String contentType, LoggingConfig loggingConfig) {
    if (!loggingConfig.isEnabled()) return false;
    if (!loggingConfig.isPayloadPrint()) return false;

    return isPrintPayloadForContentType(
        contentType, loggingConfig.getPayloadPrintForThisContentType());
  }
}
