/*
 * Sets up the consuming side of the event bus on RabbitMQ. From EventBusProperties it defines a
 * durable topic exchange, one durable queue and one binding for each bindingMap entry that names a
 * queue, and the listener container factory that @RabbitListener methods use. The queue and
 * binding methods apply the same empty-name check, so each binding points at a queue that is also
 * declared.
 */
package com.bradavio.commonlib.springweb.eventbus;

import com.bradavio.commonlib.springweb.util.RabbitMqUtil;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Declarables;
import org.springframework.amqp.core.Exchange;
import org.springframework.amqp.core.ExchangeBuilder;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.QueueBuilder;
import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.amqp.rabbit.config.SimpleRabbitListenerContainerFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.ErrorHandler;
import org.springframework.util.ObjectUtils;

@Configuration
@EnableConfigurationProperties(EventBusProperties.class)
@EnableRabbit
public class AmqpEventBusListenerConfig {
    private static final Logger log = LoggerFactory.getLogger(AmqpEventBusListenerConfig.class);

    /**
     * Same name and settings as the exchange in AmqpEventBusPublisherConfig, so importing either
     * config alone still defines it.
     */
    @Bean
    Exchange exchangetoBindWithEventBus(EventBusProperties properties) {
        return ExchangeBuilder.topicExchange(properties.getExchange())
                .durable(true)
                .build();
    }

    @Bean
    Declarables queueForEventBusListeners(EventBusProperties properties) {
        List<Queue> queueList = new LinkedList<>();
        for (String key : properties.getBindingMap().keySet()) {
            EventBusProperties.TopicBinding topicBindingInfo = properties.getBindingMap().get(key);

            // ObjectUtils.isEmpty treats both null and "" as empty, so an entry with only a topic
            // creates no queue.
            if (!ObjectUtils.isEmpty(topicBindingInfo.getQueue())) {
                queueList.add(QueueBuilder.durable(topicBindingInfo.getQueue()).build());
            }
        }

        return new Declarables(queueList);
    }

    @Bean
    public SimpleRabbitListenerContainerFactory rabbitListenerContainerFactory(final ConnectionFactory connectionFactory, EventBusProperties properties) {
        final SimpleRabbitListenerContainerFactory factory = new SimpleRabbitListenerContainerFactory();
        factory.setConnectionFactory(connectionFactory);
        // Consumers start at concurrentConsumers and may grow to maxConcurrentConsumers; with the
        // defaults, 5 and 20.
        factory.setConcurrentConsumers(properties.getConcurrentConsumers());
        factory.setMaxConcurrentConsumers(properties.getMaxConcurrentConsumers());
        factory.setErrorHandler(new ErrorHandler() {
            @Override
            public void handleError(Throwable t) {
                // Logs the throwable with its stack trace and does not rethrow it.
                log.error("error: ", t);
            }
        });
        // Matches the publisher's JSON converter, so message bodies are converted to and from JSON
        // on both sides.
        factory.setMessageConverter(new Jackson2JsonMessageConverter());
        // Retry behaviour comes from the retry fields of EventBusProperties.
        factory.setAdviceChain(RabbitMqUtil.getRetryAdvice(properties));
        return factory;
    }

    @Bean
    Declarables bindingsForEventBus(EventBusProperties properties) {
        List<Binding> bindingList = new LinkedList<>();
        for (String key : properties.getBindingMap().keySet()) {
            EventBusProperties.TopicBinding topicBindingInfo = properties.getBindingMap().get(key);

            if (!ObjectUtils.isEmpty(topicBindingInfo.getQueue())) {
                // The queue is rebuilt from its name and the exchange comes from the bean method,
                // so the binding refers to both by name; the entry's topic becomes the routing key
                // pattern.
                bindingList.add(
                        BindingBuilder.bind(QueueBuilder.durable(topicBindingInfo.getQueue()).build())
                                .to(exchangetoBindWithEventBus(properties))
                                .with(topicBindingInfo.getTopic())
                                .noargs());
            }
        }
        return new Declarables(bindingList);
    }
}
