/*
 * Wraps ListenerProps, the settings of one listener container: how many consumers it runs and
 * which retry policy and intervals it uses.
 */
package com.bradavio.commonlib.springweb.config.rabbitmq.properties;

import com.bradavio.commonlib.models.enums.RetryPolicyType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Only a holder for the nested ListenerProps; it has no fields of its own.
 */
public class QueueListenerProperties {

    /**
     * Consumer counts and the retry policy of one listener container; see RabbitMqUtil.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ListenerProps {
        private RetryPolicyType retryPolicy;
        private int maxTryCount;
        private int concurrentConsumers;
        private int maxConcurrentConsumers;
        private long initialInterval;
        private long minInterval;
        private long maxInterval;
        private double timeMultiplier;
    }
}
