package com.bradavio.commonlib.springweb.config.rabbitmq;

import com.bradavio.commonlib.models.enums.ExchangesType;
import com.bradavio.commonlib.springweb.config.rabbitmq.properties.QueuesBindingsProperties;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.AbstractExchange;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Declarable;
import org.springframework.amqp.core.Declarables;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Exchange;
import org.springframework.amqp.core.FanoutExchange;
import org.springframework.amqp.core.HeadersExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.QueueBuilder;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(QueuesBindingsProperties.class)
@EnableRabbit
public class QueueExchangeBindingConfig {

    private static final Logger log = LoggerFactory.getLogger(QueueExchangeBindingConfig.class);

    /**
     * This method creates all the queues present in the binding configuration.
     *
     * @param properties binding configuration properties and corresponding {@link QueueExchangeBindingConfig}
     * @return instance of {@link Declarables}
     */
    @Bean
    Declarables createQueues(QueuesBindingsProperties properties) {
        List<Declarable> queueList = new LinkedList<>();
        for (String key : properties.getBinding().keySet()) {
            QueuesBindingsProperties.QueueInfo queueInfo = properties.getBinding().get(key).getQueue();
            if (queueInfo != null) {
                queueList.add(createQueue(queueInfo));
            }
        }
        return new Declarables(queueList);
    }

    /**
     * This method creates all the exchanges present in the binding configuration.
     *
     * @param properties binding configuration properties and corresponding {@link QueueExchangeBindingConfig}
     * @return instance of {@link Declarables}
     */
    @Bean
    Declarables createExchanges(QueuesBindingsProperties properties) {
        List<Declarable> exchangeList = new LinkedList<>();
        for (String key : properties.getBinding().keySet()) {
            QueuesBindingsProperties.ExchangeInfo exchangeInfo = properties.getBinding().get(key).getExchange();
            if (exchangeInfo != null) {
                exchangeList.add(createExchange(exchangeInfo));
            }
        }
        return new Declarables(exchangeList);
    }

    /**
     * This method creates exchange from binding configuration.
     *
     * @param exchangeInfo exchange configuration
     * @return implementation of {@link Exchange}
     */
    Exchange createExchange(QueuesBindingsProperties.ExchangeInfo exchangeInfo) {
        ExchangesType type = exchangeInfo.getType();
        final String name = exchangeInfo.getName();
        final boolean durable = exchangeInfo.isDurable();
        final boolean autoDelete = exchangeInfo.isAutoDelete();

        AbstractExchange exchange;
        if (ExchangesType.DIRECT == type) {
            exchange = new DirectExchange(name, durable, autoDelete, null);
        } else if (ExchangesType.TOPIC == type) {
            exchange = new TopicExchange(name, durable, autoDelete, null);
        } else if (ExchangesType.FANOUT == type) {
            exchange = new FanoutExchange(name, durable, autoDelete, null);
        } else if (ExchangesType.HEADERS == type) {
            exchange = new HeadersExchange(name, durable, autoDelete, null);
        } else {
            throw new IllegalStateException("Invalid type: " + type);
        }
        exchange.setInternal(exchangeInfo.isInternal());
        exchange.setDelayed(exchangeInfo.isDelayed());
        return exchange;
    }

    /**
     * This method creates queue from binding configuration.
     *
     * @param queueInfo queue configuration
     * @return instance of {@link Queue}
     */
    Queue createQueue(QueuesBindingsProperties.QueueInfo queueInfo) {
        QueueBuilder queueBuilder;
        if (queueInfo.isDurable()) {
            queueBuilder = QueueBuilder.durable(queueInfo.getName());
        } else {
            queueBuilder = QueueBuilder.nonDurable(queueInfo.getName());
        }
        if (queueInfo.isExclusive()) {
            queueBuilder = queueBuilder.exclusive();
        }
        if (queueInfo.isAutoDelete()) {
            queueBuilder = queueBuilder.autoDelete();
        }
        return queueBuilder.build();
    }

    /**
     * This method creates bindings as described in the configuration file.
     *
     * @param properties binding configuration properties and corresponding {@link QueueExchangeBindingConfig}
     * @return instance of {@link Declarables}
     */
    @Bean
    Declarables createBindings(QueuesBindingsProperties properties) {
        List<Declarable> bindingList = new LinkedList<>();
        for (String key : properties.getBinding().keySet()) {
            QueuesBindingsProperties.Mapping mapping = properties.getBinding().get(key);

            if (mapping.getQueue() != null && mapping.getExchange() != null && mapping.getBinding() != null) {
                bindingList.add(BindingBuilder.bind(createQueue(mapping.getQueue()))
                        .to(createExchange(mapping.getExchange()))
                        .with(mapping.getBinding().getRoutingKey())
                        .noargs());
            }
        }
        return new Declarables(bindingList);
    }


}
