/*
 * Contract for publishing a message to the event bus under a routing key.
 */
package com.bradavio.commonlib.springweb.eventbus;

public interface EventBus {

    void publish(String routingKey, Object message);
}
