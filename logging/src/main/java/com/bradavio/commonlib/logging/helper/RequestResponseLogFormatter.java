/*
 * Builds the single-line text logged for an HTTP request and its response from RequestInfo,
 * ResponseInfo, LoggingConfig and ComponentInfo. Each piece (header, URL, body, query params) is
 * chosen by config flags and by which levels this class's own logger has enabled. At TRACE values
 * appear as given; otherwise they pass through MaskingPatternLayoutV2 first. Response bodies are
 * also filtered by content type through LoggerUtil. The getUrlParams helpers return the query
 * string of a GET request, or an empty string.
 */
package com.bradavio.commonlib.logging.helper;

import com.bradavio.commonlib.logging.LoggingConfig;
import com.bradavio.commonlib.logging.helper.masking.MaskingPatternLayoutV2;
import com.bradavio.commonlib.logging.model.ComponentInfo;
import com.bradavio.commonlib.logging.model.RequestInfo;
import com.bradavio.commonlib.logging.model.ResponseInfo;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ObjectUtils;

public class RequestResponseLogFormatter {

  private static final Logger log = LoggerFactory.getLogger(RequestResponseLogFormatter.class);

  private final String TAB = "\t";
  private final String SPACE = " ";
  private final String LOG_SEPARATOR = SPACE;
  private final String REQUEST = "REQ]";
  /**
   * Both tags close the bracket opened by findComponentName, giving for example "[orders-REQ]" or
   * "[REQ]".
   */
  private final String RESPONSE = "RES]";
  private final String EMPTY_STRING = "";
  private final String TIME_UNIT = "ms";
  private final String REQ_PARAM = "?";
  private final String HYPHEN = "-";
  private final String OPEN_BRACKET = "[";

  /**
   * Produces "<prefix>REQ] METHOD[ header] url[\tbody][?params ]"; the header and body segments
   * carry their own leading whitespace and vanish when their flags or log levels exclude them.
   */
  public String buildRequestMessage(
      RequestInfo requestInfo, LoggingConfig loggingConfig, ComponentInfo componentInfo) {
    boolean payloadPrint = loggingConfig.isPayloadPrint();
    boolean headerPrint = loggingConfig.isHeaderPrint();
    boolean otherComponentCall = componentInfo.isCallToOtherComponent();
    String callerName = componentInfo.getComponentName();

    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder
        .append(findComponentName(callerName, otherComponentCall) + REQUEST)
        .append(LOG_SEPARATOR)
        .append(requestInfo.getRequestMethod())
        .append(getHeader(requestInfo.getRequestHeader(), headerPrint)) // request header
        .append(LOG_SEPARATOR)
        .append(
            getUrl(
                requestInfo.getRequestURI(),
                loggingConfig.isQueryParamsPrint())); // request Url
    if (!ObjectUtils.isEmpty(requestInfo.getRequestBody()))
      stringBuilder.append(
          getBody(requestInfo.getRequestBody(), payloadPrint)); // request body
    // A failure while masking query params is logged as a warning instead of failing the whole
    // message.
    try {
      if (!ObjectUtils.isEmpty(requestInfo.getRequestParam()))
        stringBuilder
            .append(REQ_PARAM)
            .append(MaskingPatternLayoutV2.getMaskedQueryParam(requestInfo.getRequestParam())) // request query param
            .append(LOG_SEPARATOR);
    } catch (Exception exception) {
      log.warn("Could not apply query param masking due to {}", exception.getMessage());
    }
    return stringBuilder.toString();
  }

  /**
   * Returns "[" for calls to other components or when no name is known, otherwise "[" + name +
   * "-".
   */
  private String findComponentName(String componentNameFromHeader, boolean otherComponentCall) {
    if (otherComponentCall || ObjectUtils.isEmpty(componentNameFromHeader))
      return OPEN_BRACKET;
    else return OPEN_BRACKET + componentNameFromHeader + HYPHEN;
  }

  /**
   * The body is decided before building: at DEBUG it depends on the payload and content-type
   * rules; at INFO a call to another component gets a single space instead. With neither level
   * enabled it stays empty.
   */
  public String buildResponseMessage(
      ResponseInfo responseInfo,
      RequestInfo requestInfo,
      LoggingConfig loggingConfig,
      ComponentInfo componentInfo) {
    String callerName = componentInfo.getComponentName();

    StringBuilder stringBuilder = new StringBuilder();
    String responseBody = EMPTY_STRING;
    if (log.isDebugEnabled())
      responseBody =
          getBody(
              responseInfo.getResponseBody(),
              loggingConfig.isPayloadPrint(),
              responseInfo.getContentType(),
              loggingConfig.getPayloadPrintForThisContentType());
    else if (log.isInfoEnabled())
      responseBody =
          componentInfo.isCallToOtherComponent()
              ? SPACE
              : getBody(
                  responseInfo.getResponseBody(),
                  loggingConfig.isPayloadPrint(),
                  responseInfo.getContentType(),
                  loggingConfig.getPayloadPrintForThisContentType());

    stringBuilder
        .append(findComponentName(callerName, componentInfo.isCallToOtherComponent()) + RESPONSE)
        .append(LOG_SEPARATOR)
        .append(requestInfo.getRequestMethod())
        .append(LOG_SEPARATOR)
        .append(
            getUrl(
                requestInfo.getRequestURI(),
                loggingConfig.isQueryParamsPrint())) // response Url
        .append(LOG_SEPARATOR)
        .append(responseInfo.getResponseStatus()) // response status
        .append(LOG_SEPARATOR)
        .append(responseInfo.getProcessingTime())
        .append(TIME_UNIT) // response time duration
        .append(responseBody);
    return stringBuilder.toString();
  }

  /**
   * TRACE shows the header as given, DEBUG shows it masked, and below DEBUG or with headerPrint
   * off nothing is added.
   */
  private String getHeader(String originalHeader, boolean headerPrint) {
    if (headerPrint && log.isTraceEnabled()) {
      return SPACE + originalHeader;
    } else if (headerPrint && log.isDebugEnabled()) {
      return SPACE + MaskingPatternLayoutV2.getMaskedHeader(originalHeader);
    }
    return EMPTY_STRING;
  }

  /**
   * Unless query params are to be printed, everything from the first "?" is cut, so "/pay?amt=5"
   * becomes "/pay"; the result is masked except at TRACE.
   */
  private String getUrl(String originalUrl, boolean queryParamsPrint) {
    String url = originalUrl;
    if (url != null && !queryParamsPrint) {
      url = url.split("\\?")[0];
    }

    if (log.isTraceEnabled()) {
      return url;
    }
    return MaskingPatternLayoutV2.getMaskedUrl(url);
  }

  /**
   * All whitespace is removed first, so "{ "a": 1 }" logs as "{"a":1}" after a tab; TRACE skips
   * masking, while INFO or DEBUG masks it.
   */
  private String getBody(String originalBody, boolean payloadPrint) {
    if (payloadPrint && log.isTraceEnabled()) {
      String body = originalBody.replaceAll("\\s+", "");
      return TAB + body;
    } else if (payloadPrint && log.isInfoEnabled()) {
      String body = originalBody.replaceAll("\\s+", "");
      return TAB + MaskingPatternLayoutV2.getMaskedValue(body);
    }

    return EMPTY_STRING;
  }

  /**
   * Applies the content-type allow-list from LoggerUtil before the level rules of the two-argument
   * overload.
   */
  private String getBody(
      String originalBody,
      boolean payloadPrint,
      String contentType,
      List<String> payloadPrintForThisContentType) {

    boolean isShowBaseOnContentType =
        LoggerUtil.isPrintPayloadForContentType(contentType, payloadPrintForThisContentType);

    if (isShowBaseOnContentType) {
      return getBody(originalBody, payloadPrint);
    }

    return EMPTY_STRING;
  }

  /**
   * For a GET URL with a non-trailing "?", returns the text after the first "?" up to any second
   * one: "/x?a=1" gives "a=1", while "/x?" or a POST gives "".
   */
  public String getUrlParams(String url, String method) {
    StringBuilder params = new StringBuilder();
    params.append("");
    if (method.equalsIgnoreCase("GET")
        && url.contains(REQ_PARAM)
        && (!url.endsWith(REQ_PARAM))) {
      String queryParams = url.split("\\?")[1];
      params.append(queryParams);
    }
    return params.toString();
  }

  /**
   * Returns the servlet's query string for GET requests that have a non-empty one, otherwise an
   * empty string; a null method also gives empty.
   */
  public String getUrlParams(HttpServletRequest request) {
    String queryString = request.getQueryString();

    if (request.getMethod() != null
        && request.getMethod().equalsIgnoreCase("GET")
        && !ObjectUtils.isEmpty(queryString)) {
      return queryString;
    }

    return EMPTY_STRING;
  }
}
