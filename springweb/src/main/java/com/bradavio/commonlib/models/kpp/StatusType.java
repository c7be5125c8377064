/*
 * Execution status types; FAILED is the only value.
 */
package com.bradavio.commonlib.models.kpp;

public enum StatusType {
    FAILED
}
