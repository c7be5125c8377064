/*
 * Holds the parts of an HTTP request that the request/response logging formats, as plain strings.
 */
package com.bradavio.commonlib.logging.model;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class RequestInfo {
    private String requestMethod;
    private String requestHeader;
    private String requestURI;
    private String requestParam;
    private String requestBody;
}
