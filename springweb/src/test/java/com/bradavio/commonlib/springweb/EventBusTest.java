/*
 * Runs integration tests for the AMQP event bus against a live broker. The eventbus.* properties
 * name an exchange and an "orders" binding; published objects travel through that binding to a
 * @RabbitListener. Every retry policy except NONE is run with a listener that always fails, and
 * the tests check that the message is retried three times, logged and dropped. The static received
 * and attempts are shared with the listener and reset by start() before each context.
 */
package com.bradavio.commonlib.springweb;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.awaitility.Awaitility.await;

import com.bradavio.commonlib.models.enums.RetryPolicyType;
import com.bradavio.commonlib.springweb.config.rabbitmq.properties.QueueListenerProperties;
import com.bradavio.commonlib.springweb.eventbus.EnableAmqpEventBus;
import com.bradavio.commonlib.springweb.eventbus.EventBus;
import com.bradavio.commonlib.springweb.util.RabbitMqUtil;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Import;

@ExtendWith(OutputCaptureExtension.class)
class EventBusTest {

    static final String EXCHANGE = "commonlib.test.eventbus";
    static final String QUEUE = "commonlib.test.eventbus.orders";
    static final BlockingQueue<OrderEvent> received = new LinkedBlockingQueue<>();
    static final AtomicInteger attempts = new AtomicInteger();

    /**
     * Record equality lets a received event be compared to a new instance after its trip through
     * the broker; fail makes the listener throw.
     */
    record OrderEvent(String id, int amount, boolean fail) {
    }

    static class OrderListener {
        /**
         * The queue name comes from the same property that configures the binding, so the listener
         * follows whatever BUS sets.
         */
        @RabbitListener(queues = "${eventbus.bindingMap.orders.queue}")
        void on(OrderEvent event) {
            attempts.incrementAndGet();
            // The count rises before the throw, so every failed attempt is counted, and failing
            // events never reach received.
            if (event.fail()) throw new IllegalStateException("cannot handle " + event.id());
            received.add(event);
        }
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableAmqpEventBus
    @Import(OrderListener.class)
    static class App {
    }

    private static ConfigurableApplicationContext start(String... properties) {
        // Reset here because the parameterized test starts one context per policy and the counters
        // are static.
        attempts.set(0);
        received.clear();
        ConfigurableApplicationContext context = Broker.start(App.class, properties);
        // getBean throws if no EventBus was created, so a broken bus setup fails at startup and
        // not at first publish.
        context.getBean(EventBus.class);
        return context;
    }

    @AfterAll
    static void cleanUp() {
        Broker.deleteQueues(QUEUE);
        Broker.deleteExchanges(EXCHANGE);
    }

    /**
     * The topic "orders.*" matches keys of exactly two words, such as "orders.created" and
     * "orders.failed".
     */
    private static final String[] BUS = {"eventbus.exchange=" + EXCHANGE,
            "eventbus.bindingMap.orders.queue=" + QUEUE, "eventbus.bindingMap.orders.topic=orders.*"};

    @Test
    void publishedObjectsReachTheBoundListener() throws Exception {
        try (ConfigurableApplicationContext context = start(BUS)) {
            EventBus eventBus = context.getBean(EventBus.class);
            eventBus.publish("orders.created", new OrderEvent("o-1", 5, false));

            assertThat(received.poll(10, TimeUnit.SECONDS)).isEqualTo(new OrderEvent("o-1", 5, false));
            // The test expects publish to refuse an empty routing key with
            // IllegalArgumentException.
            assertThatThrownBy(() -> eventBus.publish("", new OrderEvent("o-2", 1, false)))
                    .isInstanceOf(IllegalArgumentException.class);
        }
    }

    @ParameterizedTest
    @EnumSource(value = RetryPolicyType.class, names = "NONE", mode = EnumSource.Mode.EXCLUDE)
    void aFailingListenerIsRetriedThenTheMessageIsLoggedAndDropped(RetryPolicyType policy, CapturedOutput output) {
        try (ConfigurableApplicationContext context = start(BUS[0], BUS[1], BUS[2], "eventbus.retry-policy=" + policy,
                "eventbus.max-try-count=3", "eventbus.initial-interval=10", "eventbus.min-interval=10",
                "eventbus.max-interval=50")) {
            context.getBean(EventBus.class).publish("orders.failed", new OrderEvent("o-3", 1, true));

            await().atMost(Duration.ofSeconds(10))
                    .until(() -> output.toString().contains("Retries exhausted for the following message"));
            // The count must stay at 3 for 500 ms, so a late fourth attempt would fail the test.
            await().during(Duration.ofMillis(500)).atMost(Duration.ofSeconds(2)).until(() -> attempts.get() == 3);
            // An empty queue shows that the message was dropped rather than requeued.
            assertThat(context.getBean(AmqpAdmin.class).getQueueInfo(QUEUE).getMessageCount()).isZero();
        }
    }

    @Test
    void noRetryPolicyGivesNoAdvice() {
        QueueListenerProperties.ListenerProps none = QueueListenerProperties.ListenerProps.builder()
                .retryPolicy(RetryPolicyType.NONE).maxTryCount(3).build();
        // Even with maxTryCount 3, NONE yields an empty result.
        assertThat(RabbitMqUtil.getRetryAdvice(none)).isEmpty();
    }
}
