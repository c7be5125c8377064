/*
 * Both AMQP test classes use these helpers. start boots a non-web application against the local
 * broker with extra key=value properties, and each delete helper opens its own short-lived
 * connection to remove named queues or exchanges.
 */
package com.bradavio.commonlib.springweb;

import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Starts test applications against the RabbitMQ on 127.0.0.1:5672 and removes what they declared.
 */
class Broker {

    static ConfigurableApplicationContext start(Class<?> app, String... properties) {
        // WebApplicationType.NONE starts no embedded server, so only the messaging beans come up.
        return new SpringApplicationBuilder(app).web(WebApplicationType.NONE)
                .properties("spring.rabbitmq.host=127.0.0.1", "spring.rabbitmq.port=5672")
                .properties(properties).run();
    }

    static void deleteQueues(String... queues) {
        delete(admin -> {
            for (String queue : queues) admin.deleteQueue(queue);
        });
    }

    static void deleteExchanges(String... exchanges) {
        delete(admin -> {
            for (String exchange : exchanges) admin.deleteExchange(exchange);
        });
    }

    private static void delete(java.util.function.Consumer<RabbitAdmin> deletion) {
        // A fresh connection factory per call means cleanup does not depend on any test context
        // still being open.
        CachingConnectionFactory connectionFactory = new CachingConnectionFactory("127.0.0.1", 5672);
        try {
            deletion.accept(new RabbitAdmin(connectionFactory));
        } finally {
            // The factory is destroyed in finally, so its connection is closed even when a
            // deletion throws.
            connectionFactory.destroy();
        }
    }
}
