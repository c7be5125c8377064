/*
 * Checks that QueueExchangeBindingConfig builds a Queue whose durable, exclusive and auto-delete
 * flags match the queue properties, and that it rejects an exchange with no type set.
 */
package com.bradavio.commonlib.springweb.config.rabbitmq;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.bradavio.commonlib.springweb.config.rabbitmq.properties.QueuesBindingsProperties;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Queue;

class QueueExchangeBindingConfigTest {

    @Test
    void queueFlagsAndUnknownExchangeType() {
        QueuesBindingsProperties.QueueInfo info = new QueuesBindingsProperties.QueueInfo();
        info.setName("q");
        // Each flag is set explicitly, so the assertions below check what createQueue copies from
        // the properties.
        info.setDurable(false);
        info.setExclusive(true);
        info.setAutoDelete(true);
        Queue queue = new QueueExchangeBindingConfig().createQueue(info);
        assertThat(queue.isDurable()).isFalse();
        assertThat(queue.isExclusive()).isTrue();
        assertThat(queue.isAutoDelete()).isTrue();

        // Only the name is set and the type stays null, so createExchange throws
        // IllegalStateException and its message shows that null type.
        QueuesBindingsProperties.ExchangeInfo exchange = new QueuesBindingsProperties.ExchangeInfo();
        exchange.setName("x");
        assertThatThrownBy(() -> new QueueExchangeBindingConfig().createExchange(exchange))
                .isInstanceOf(IllegalStateException.class).hasMessage("Invalid type: null");
    }
}
