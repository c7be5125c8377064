/*
 * Describes the queues, exchanges and bindings to declare, keyed by an entry name under
 * rabbitmq.binding. Each Mapping groups one entry's queue, exchange and routing key.
 */
package com.bradavio.commonlib.springweb.config.rabbitmq.properties;

import com.bradavio.commonlib.models.enums.ExchangesType;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from rabbitmq.binding: each entry may declare a queue, an exchange and the binding
 * between them.
 */
@Data
@ConfigurationProperties(prefix = "rabbitmq")
public class QueuesBindingsProperties {
    /**
     * Starts as an empty map rather than null when no entries are configured.
     */
    private Map<String, Mapping> binding = new HashMap<>();

    @Data
    public static class Mapping {
        private QueueInfo queue;
        private ExchangeInfo exchange;
        private BindingInfo binding;
    }

    @Data
    public static class QueueInfo {
        private String name;
        /**
         * Durable unless it is set to false; exclusive and autoDelete default to false.
         */
        private boolean durable = true;
        private boolean exclusive;
        private boolean autoDelete;
    }

    @Data
    public static class ExchangeInfo {
        private String name;
        private ExchangesType type;
        /**
         * Durable unless it is set to false; the other flags default to false.
         */
        private boolean durable = true;
        private boolean autoDelete;
        private boolean internal;
        private boolean delayed;
    }

    @Data
    public static class BindingInfo {
        /**
         * The routing key that binds this entry's queue to its exchange.
         */
        private String routingKey;
    }
}
