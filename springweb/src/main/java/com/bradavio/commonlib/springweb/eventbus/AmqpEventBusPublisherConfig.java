/*
 * Sets up the publishing side of the event bus: a RabbitTemplate that sends objects as JSON, the
 * durable topic exchange named in EventBusProperties, and a SimpleRabbitEventBus exposed as the
 * EventBus bean.
 */
package com.bradavio.commonlib.springweb.eventbus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Exchange;
import org.springframework.amqp.core.ExchangeBuilder;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(EventBusProperties.class)
public class AmqpEventBusPublisherConfig {

    private static final Logger log = LoggerFactory.getLogger(AmqpEventBusPublisherConfig.class);

    @Bean
    public RabbitTemplate rabbitTemplateForEventBus(final ConnectionFactory connectionFactory) {
        final RabbitTemplate rabbitTemplate = new RabbitTemplate(connectionFactory);

        rabbitTemplate.setMessageConverter(new Jackson2JsonMessageConverter());
        return rabbitTemplate;
    }

    @Bean
    Exchange exchangeForEventBus(EventBusProperties properties) {
        // Same name and settings as the listener config's exchange, so a publisher-only setup
        // still defines the exchange it sends to.
        return ExchangeBuilder.topicExchange(properties.getExchange())
                .durable(true)
                .build();
    }

    @Bean
    EventBus simpleRabbitEventBus(RabbitTemplate rabbitTemplateForEventBus, EventBusProperties properties) {
        // Wraps the template above with the properties so publish can read the exchange name at
        // send time.
        return new SimpleRabbitEventBus(rabbitTemplateForEventBus, properties);
    }

}
