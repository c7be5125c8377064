/*
 * The retry policies that a ListenerProps may name.
 */
package com.bradavio.commonlib.models.enums;

public enum RetryPolicyType {
    NONE, FIXED_DELAY, EXPONENTIAL_BACKOFF, UNIFORM_RANDOM_DELAY, EXPONENTIAL_RANDOM_BACKOFF
}
