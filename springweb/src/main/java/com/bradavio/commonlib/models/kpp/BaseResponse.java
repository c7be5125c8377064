/*
 * Base response: the call identifier plus an ExecutionStatus.
 */
package com.bradavio.commonlib.models.kpp;

import lombok.Data;

@Data
public class BaseResponse {
    private String functionCallIdentifier;
    private ExecutionStatus executionStatus;
}
