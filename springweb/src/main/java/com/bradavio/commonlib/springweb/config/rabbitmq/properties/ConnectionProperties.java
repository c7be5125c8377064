package com.bradavio.commonlib.springweb.config.rabbitmq.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from rabbitmq.connection; connection is never null.
 */
@Data
@ConfigurationProperties(prefix = "rabbitmq")
public class ConnectionProperties {
    private Connection connection = new Connection();

    @Data
    public static class Connection {
        /**
         * When true, the CachingConnectionFactory tries its addresses in random order.
         */
        private boolean shuffleAddresses = false;
    }
}
