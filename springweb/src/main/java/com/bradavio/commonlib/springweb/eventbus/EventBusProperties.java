/*
 * Holds the eventbus configuration, bound by Spring from properties under the eventbus prefix
 * through the Lombok setters; fields not set keep the defaults written here.
 */
package com.bradavio.commonlib.springweb.eventbus;

import com.bradavio.commonlib.models.enums.RetryPolicyType;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Setter
@ConfigurationProperties(prefix = "eventbus")
public class EventBusProperties {
    private String exchange = "exchange.event-bus";

    public String getExchange() {
        return this.exchange;
    }

    /**
     * Keys only label the entries; the listener config reads just each TopicBinding's queue and
     * topic.
     */
    private Map<String, TopicBinding> bindingMap = new HashMap<>();

    public Map<String, TopicBinding> getBindingMap() {
        return this.bindingMap;
    }

    private int concurrentConsumers = 5;

    public int getConcurrentConsumers() {
        return concurrentConsumers;
    }

    private int maxConcurrentConsumers = 20;

    public int getMaxConcurrentConsumers() {
        return maxConcurrentConsumers;
    }

    //retry properties
    private RetryPolicyType retryPolicy = RetryPolicyType.NONE;

    /**
     * Together with the interval, multiplier and try-count fields below, passed whole to
     * RabbitMqUtil.getRetryAdvice for the listener container; the default policy is NONE.
     */
    public RetryPolicyType getRetryPolicy() {
        return retryPolicy;
    }

    private long initialInterval = 5000L;

    public long getInitialInterval() {
        return initialInterval;
    }

    private long minInterval = 5000L;

    public long getMinInterval() {
        return minInterval;
    }

    private double timeMultiplier = 1.5;

    public double getTimeMultiplier() {
        return timeMultiplier;
    }

    private long maxInterval = 86400L;

    public long getMaxInterval() {
        return maxInterval;
    }

    private int maxTryCount = 5;

    public int getMaxTryCount() {
        return maxTryCount;
    }

    /**
     * One queue-to-topic pairing; an entry whose queue is null or empty is skipped by the listener
     * config, so it gets neither queue nor binding.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class TopicBinding {
        private String queue;
        private String topic;
    }

}
