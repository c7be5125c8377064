/*
 * Result of a call: its status type and its status code details.
 */
package com.bradavio.commonlib.models.kpp;

import lombok.Data;

@Data
public class ExecutionStatus {
    private StatusType statusType;
    private StatusCodeData statusCodeData;
}
