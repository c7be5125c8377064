/*
 * Publishes messages to the configured exchange through a RabbitTemplate, using the given topic as
 * the routing key.
 */
package com.bradavio.commonlib.springweb.eventbus;

import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.util.Assert;

public class SimpleRabbitEventBus implements EventBus {

    private RabbitTemplate rabbitTemplate;
    private EventBusProperties eventBusProperties;

    public SimpleRabbitEventBus(RabbitTemplate rabbitTemplate, EventBusProperties eventBusProperties) {
        this.rabbitTemplate = rabbitTemplate;
        this.eventBusProperties = eventBusProperties;
    }

    @Override
    public void publish(String topic, Object message) {

        // A null or empty topic fails with IllegalArgumentException before anything is sent.
        Assert.hasLength(topic, "topic must not be empty or null");

        // The exchange name is read from the properties on every call rather than stored here.
        rabbitTemplate.convertAndSend(this.eventBusProperties.getExchange(), topic, message);

    }

    public String getEventBusExchange() {
        return this.eventBusProperties.getExchange();
    }
}
