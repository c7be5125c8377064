/*
 * The four exchange types that an ExchangeInfo may declare.
 */
package com.bradavio.commonlib.models.enums;

public enum ExchangesType {
    DIRECT, TOPIC, FANOUT, HEADERS
}
