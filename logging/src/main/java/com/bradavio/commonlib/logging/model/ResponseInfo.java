/*
 * Holds a logged response: its status, body, content type and processing time.
 */
package com.bradavio.commonlib.logging.model;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ResponseInfo {
    private int responseStatus;
    private String responseBody;
    private long processingTime;
    private String contentType;
}
