/*
 * Runs integration tests against a live RabbitMQ. Each test starts an application that imports the
 * library's RabbitMQ config and its property-driven binding config. The tests check that the
 * properties declare a direct, a topic, a fanout and a headers exchange, each bound to its own
 * queue. They check that the correlation and user ids set on the publishing thread reach the
 * consumer's RequestCorrelation and MDC, and that the retry advice calls a failing listener three
 * times and then rejects the message without requeue. The listener lambdas write to the static
 * seen and attempts, which the tests then read; neither is reset between tests.
 */
package com.bradavio.commonlib.springweb;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.bradavio.commonlib.models.enums.RetryPolicyType;
import com.bradavio.commonlib.springweb.config.rabbitmq.QueueExchangeBindingConfig;
import com.bradavio.commonlib.springweb.config.rabbitmq.RabbitMqCommonConfig;
import com.bradavio.commonlib.springweb.config.rabbitmq.properties.QueueListenerProperties;
import com.bradavio.commonlib.springweb.correlation.RequestCorrelation;
import com.bradavio.commonlib.springweb.correlation.core.RequestContext;
import com.bradavio.commonlib.springweb.util.RabbitMqUtil;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.slf4j.MDC;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.connection.AbstractConnectionFactory;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.test.util.ReflectionTestUtils;

@ExtendWith(OutputCaptureExtension.class)
class AmqpDeclarationAndCorrelationTest {

    /**
     * Each binding kind names its queue PREFIX + kind and its exchange PREFIX + kind + ".x", and
     * both cleanUp and the routing test rebuild the names the same way.
     */
    static final String PREFIX = "commonlib.test.binding.";
    static final String CORRELATED = "commonlib.test.correlated";
    static final String RETRIED = "commonlib.test.retried";
    /**
     * Each entry is "id|userId|mdcCorrelationId" as seen on the consumer thread.
     */
    static final BlockingQueue<String> seen = new LinkedBlockingQueue<>();
    static final AtomicInteger attempts = new AtomicInteger();

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @Import({RabbitMqCommonConfig.class, QueueExchangeBindingConfig.class})
    static class App {
        @Bean
        Queue correlated() {
            // The second argument is the durable flag, so these queues are declared non-durable.
            return new Queue(CORRELATED, false);
        }

        @Bean
        Queue retried() {
            return new Queue(RETRIED, false);
        }

        @Bean
        SimpleMessageListenerContainer correlatedContainer(ConnectionFactory connectionFactory) {
            SimpleMessageListenerContainer container = new SimpleMessageListenerContainer(connectionFactory);
            container.setQueueNames(CORRELATED);
            // The values are read on the container's consumer thread, so a match shows that they
            // travelled with the message and not in the publisher's thread-local.
            container.setMessageListener(message -> seen.add(RequestCorrelation.getId() + "|" + RequestCorrelation.getUserId()
                    + "|" + MDC.get("correlationId")));
            return container;
        }

        @Bean
        SimpleMessageListenerContainer retriedContainer(ConnectionFactory connectionFactory) {
            SimpleMessageListenerContainer container = new SimpleMessageListenerContainer(connectionFactory);
            container.setQueueNames(RETRIED);
            // FIXED_DELAY with maxTryCount 3 and a 10 ms interval keeps the test short, and the
            // test expects exactly 3 listener calls.
            container.setAdviceChain(RabbitMqUtil.getRetryAdvice(QueueListenerProperties.ListenerProps.builder()
                    .retryPolicy(RetryPolicyType.FIXED_DELAY).maxTryCount(3).initialInterval(10).build()));
            container.setMessageListener(message -> {
                attempts.incrementAndGet();
                // Every attempt throws, so the retries always run out.
                throw new IllegalStateException("cannot handle");
            });
            return container;
        }
    }

    /**
     * Example: binding("topic", "TOPIC", "orders.#") gives four comma-joined entries such as
     * "rabbitmq.binding.topic.queue.name=commonlib.test.binding.topic" and
     * "rabbitmq.binding.topic.binding.routing-key=orders.#". start() splits them on commas again,
     * so no value may contain a comma.
     */
    private static String binding(String kind, String type, String routingKey) {
        String key = "rabbitmq.binding." + kind;
        return key + ".queue.name=" + PREFIX + kind + "," + key + ".exchange.name=" + PREFIX + kind + ".x,"
                + key + ".exchange.type=" + type + "," + key + ".binding.routing-key=" + routingKey;
    }

    private static ConfigurableApplicationContext start() {
        // Fanout and headers exchanges ignore the routing key, so their key is "unused".
        // shuffle-addresses=true is checked later as the RANDOM shuffle mode.
        return Broker.start(App.class, ("rabbitmq.connection.shuffle-addresses=true,"
                + binding("direct", "DIRECT", "rk.direct") + "," + binding("topic", "TOPIC", "orders.#") + ","
                + binding("fanout", "FANOUT", "unused") + "," + binding("headers", "HEADERS", "unused")).split(","));
    }

    @AfterAll
    static void cleanUp() {
        // Runs once after all tests. Closing a context does not remove what it declared on the
        // broker, so every queue and exchange is deleted here by name.
        for (String kind : new String[] {"direct", "topic", "fanout", "headers"}) {
            Broker.deleteQueues(PREFIX + kind);
            Broker.deleteExchanges(PREFIX + kind + ".x");
        }
        Broker.deleteQueues(CORRELATED, RETRIED);
    }

    @Test
    void configuredBindingsRouteMessagesIntoTheirQueues() {
        try (ConfigurableApplicationContext context = start()) {
            RabbitTemplate rabbitTemplate = context.getBean(RabbitTemplate.class);
            rabbitTemplate.convertAndSend(PREFIX + "direct.x", "rk.direct", "to-direct");
            // "orders.created.eu" matches the binding key "orders.#" because '#' in a topic key
            // matches any number of words.
            rabbitTemplate.convertAndSend(PREFIX + "topic.x", "orders.created.eu", "to-topic");
            rabbitTemplate.convertAndSend(PREFIX + "fanout.x", "anything", "to-fanout");
            // The test expects this message to arrive although "anything" matches no routing key.
            rabbitTemplate.convertAndSend(PREFIX + "headers.x", "anything", "to-headers");

            for (String kind : new String[] {"direct", "topic", "fanout", "headers"}) {
                // Each receive waits up to 5000 ms and yields null on timeout, which fails the
                // equality.
                assertThat(rabbitTemplate.receiveAndConvert(PREFIX + kind, 5000)).isEqualTo("to-" + kind);
            }
        }
    }

    @Test
    void correlationTravelsWithTheMessage() throws Exception {
        RequestContext.ValueMap.remove(); // so that the consumer threads inherit no context of this thread
        try (ConfigurableApplicationContext context = start()) {
            // The private field is read by reflection to confirm that the shuffle-addresses
            // property reached the CachingConnectionFactory.
            assertThat(ReflectionTestUtils.getField(context.getBean(CachingConnectionFactory.class), "addressShuffleMode"))
                    .isEqualTo(AbstractConnectionFactory.AddressShuffleMode.RANDOM);
            RequestCorrelation.setId("cid-amqp");
            RequestCorrelation.setUserId("user-amqp");
            context.getBean(RabbitTemplate.class).convertAndSend(CORRELATED, "hello");
            // This clears the test thread's context again so later tests do not start with these
            // ids.
            RequestContext.ValueMap.remove();

            // The third field shows that the consumer also placed the correlation id into its MDC.
            // poll returns null after 10 s.
            assertThat(seen.poll(10, TimeUnit.SECONDS)).isEqualTo("cid-amqp|user-amqp|cid-amqp");
        }
    }

    @Test
    void retryAdviceRunsTheAttemptsThenRejectsWithoutRequeue(CapturedOutput output) {
        try (ConfigurableApplicationContext context = start()) {
            context.getBean(RabbitTemplate.class).convertAndSend(RETRIED, "poison");

            // The exception name in the captured log marks the point where the retries ran out and
            // the message was rejected.
            await().atMost(Duration.ofSeconds(10)).until(() -> output.toString().contains("AmqpRejectAndDontRequeueException"));
            // during(500 ms) needs the count to stay at 3 for half a second, showing that no
            // redelivery started a fourth attempt.
            await().during(Duration.ofMillis(500)).atMost(Duration.ofSeconds(2)).until(() -> attempts.get() == 3);
            // An empty queue confirms that the rejected message was not requeued.
            assertThat(context.getBean(AmqpAdmin.class).getQueueInfo(RETRIED).getMessageCount()).isZero();
        }
    }
}
