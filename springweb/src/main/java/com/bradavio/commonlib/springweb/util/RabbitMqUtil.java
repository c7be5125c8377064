/*
 * Builds Spring AMQP listener retry advice from configured retry settings. Each entry point ends
 * in the two-argument getRetryAdvice. That method picks a back-off policy from the configured
 * retry policy and wraps it in a stateless retry interceptor, together with the maximum attempt
 * count and a message recoverer. It returns the interceptor as a one-element advice chain. A
 * policy with no matching case returns an empty chain, so the listener gets no retry. The event
 * bus overload first copies its settings into listener properties.
 */
package com.bradavio.commonlib.springweb.util;

import com.bradavio.commonlib.springweb.config.rabbitmq.properties.QueueListenerProperties;
import com.bradavio.commonlib.springweb.config.rabbitmq.recoverer.DoNothingRecoverer;
import com.bradavio.commonlib.springweb.config.rabbitmq.recoverer.FailedRabbitMessageLogger;
import com.bradavio.commonlib.springweb.eventbus.EventBusProperties;

import org.aopalliance.aop.Advice;
import org.springframework.amqp.rabbit.config.RetryInterceptorBuilder;
import org.springframework.amqp.rabbit.retry.MessageRecoverer;
import org.springframework.retry.backoff.BackOffPolicy;
import org.springframework.retry.backoff.ExponentialBackOffPolicy;
import org.springframework.retry.backoff.ExponentialRandomBackOffPolicy;
import org.springframework.retry.backoff.FixedBackOffPolicy;
import org.springframework.retry.backoff.UniformRandomBackOffPolicy;
import org.springframework.retry.interceptor.RetryOperationsInterceptor;

public class RabbitMqUtil {

    /**
     * For listener properties given directly, a DoNothingRecoverer receives the message once all
     * attempts fail.
     */
    public static Advice[] getRetryAdvice(QueueListenerProperties.ListenerProps listenerProps) {
        return getRetryAdvice(listenerProps, new DoNothingRecoverer());
    }

    /**
     * Copies the event bus settings field by field into ListenerProps, so both paths share one
     * builder. Here the recoverer is a FailedRabbitMessageLogger instead.
     */
    public static Advice[] getRetryAdvice(EventBusProperties rabbitMqConfig) {
        QueueListenerProperties.ListenerProps listenerProps = QueueListenerProperties.ListenerProps
                .builder()
                .retryPolicy(rabbitMqConfig.getRetryPolicy())
                .maxTryCount(rabbitMqConfig.getMaxTryCount())
                .concurrentConsumers(rabbitMqConfig.getConcurrentConsumers())
                .maxConcurrentConsumers(rabbitMqConfig.getMaxConcurrentConsumers())
                .initialInterval(rabbitMqConfig.getInitialInterval())
                .minInterval(rabbitMqConfig.getMinInterval())
                .maxInterval(rabbitMqConfig.getMaxInterval())
                .timeMultiplier(rabbitMqConfig.getTimeMultiplier())
                .build();
        return getRetryAdvice(listenerProps, new FailedRabbitMessageLogger());
    }

    public static Advice[] getRetryAdvice(QueueListenerProperties.ListenerProps listenerProps,
                                          MessageRecoverer recoverer) {
        BackOffPolicy backOffPolicy;
        // A null retry policy makes this enum switch throw NullPointerException. Policies with no
        // case below get an empty advice array.
        switch (listenerProps.getRetryPolicy()) {
            case FIXED_DELAY:
                backOffPolicy = getFixedBackOffPolicy(listenerProps);
                break;
            case EXPONENTIAL_BACKOFF:
                backOffPolicy = getExponentialBackOffPolicy(listenerProps);
                break;
            case UNIFORM_RANDOM_DELAY:
                backOffPolicy = getUniformRandomBackOffPolicy(listenerProps);
                break;
            case EXPONENTIAL_RANDOM_BACKOFF:
                backOffPolicy = getExponentialRandomBackOffPolicy(listenerProps);
                break;
            default:
                return new Advice[0];
        }
        // Stateless retry repeats the listener call on the same thread without redelivering the
        // message. maxAttempts includes the first try, so 3 means one try and two retries. After
        // the last failure, the recoverer is handed the message.
        RetryOperationsInterceptor retryOperationsInterceptor = RetryInterceptorBuilder
                .stateless()
                .maxAttempts(listenerProps.getMaxTryCount())
                .backOffPolicy(backOffPolicy)
                .recoverer(recoverer)
                .build();
        return new Advice[]{retryOperationsInterceptor};
    }

    private static BackOffPolicy getFixedBackOffPolicy(QueueListenerProperties.ListenerProps listenerProps) {
        FixedBackOffPolicy backOffPolicy = new FixedBackOffPolicy();
        // The fixed delay reuses initialInterval; minInterval, maxInterval and timeMultiplier are
        // not used.
        backOffPolicy.setBackOffPeriod(listenerProps.getInitialInterval());
        return backOffPolicy;
    }

    private static BackOffPolicy getExponentialBackOffPolicy(QueueListenerProperties.ListenerProps listenerProps) {
        ExponentialBackOffPolicy backOffPolicy = new ExponentialBackOffPolicy();
        backOffPolicy.setInitialInterval(listenerProps.getInitialInterval());
        // Delays grow from initialInterval by timeMultiplier and are capped at maxInterval. For
        // example, 1000, 2.0 and 5000 give 1000, 2000, 4000, 5000, 5000.
        backOffPolicy.setMultiplier(listenerProps.getTimeMultiplier());
        backOffPolicy.setMaxInterval(listenerProps.getMaxInterval());
        return backOffPolicy;
    }

    private static BackOffPolicy getUniformRandomBackOffPolicy(QueueListenerProperties.ListenerProps listenerProps) {
        UniformRandomBackOffPolicy backOffPolicy = new UniformRandomBackOffPolicy();
        // Each wait is drawn at random between minInterval and maxInterval; initialInterval and
        // timeMultiplier are not used.
        backOffPolicy.setMinBackOffPeriod(listenerProps.getMinInterval());
        backOffPolicy.setMaxBackOffPeriod(listenerProps.getMaxInterval());
        return backOffPolicy;
    }

    private static BackOffPolicy getExponentialRandomBackOffPolicy(QueueListenerProperties.ListenerProps listenerProps) {
        ExponentialRandomBackOffPolicy backOffPolicy = new ExponentialRandomBackOffPolicy();
        // Takes the same three settings as the exponential policy, but each computed delay is
        // randomly lengthened, so consumers that fail together retry at different times.
        backOffPolicy.setInitialInterval(listenerProps.getInitialInterval());
        backOffPolicy.setMultiplier(listenerProps.getTimeMultiplier());
        backOffPolicy.setMaxInterval(listenerProps.getMaxInterval());
        return backOffPolicy;
    }

}
