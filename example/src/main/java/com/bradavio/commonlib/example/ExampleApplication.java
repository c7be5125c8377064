/*
 * Starts a Spring Boot service that switches on the library features named by the Enable
 * annotations and KipCustomizedRedis. It also imports the library's RestTemplate and RabbitMQ
 * configuration classes, so this service gets their beans in addition to those of its own package.
 */
package com.bradavio.commonlib.example;

import com.bradavio.commonlib.springweb.config.filter.EnableOldRequestEvictionFilter;
import com.bradavio.commonlib.springweb.config.rabbitmq.QueueExchangeBindingConfig;
import com.bradavio.commonlib.springweb.config.rabbitmq.RabbitMqCommonConfig;
import com.bradavio.commonlib.springweb.config.undertow.EnableRequestAcceptTimeAppender;
import com.bradavio.commonlib.springweb.correlation.EnableCorrelationFilter;
import com.bradavio.commonlib.springweb.cors.EnableCorsFilter;
import com.bradavio.commonlib.springweb.eventbus.EnableAmqpEventBus;
import com.bradavio.commonlib.springweb.redis.KipCustomizedRedis;
import com.bradavio.commonlib.springweb.resttemplate.config.RestTemplateConfig;
import com.bradavio.commonlib.springweb.resttemplate.monitor.EnableScheduledPoolLog;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * A service using the common library the way its users do.
 */
@SpringBootApplication
@EnableCorrelationFilter
@EnableCorsFilter
@EnableRequestAcceptTimeAppender
@EnableOldRequestEvictionFilter
@EnableAmqpEventBus
@KipCustomizedRedis
@EnableScheduledPoolLog
@Import({RestTemplateConfig.class, RabbitMqCommonConfig.class, QueueExchangeBindingConfig.class})
public class ExampleApplication {

    public static void main(String[] args) {
        // Boots the context with this class as primary source, so component scanning starts from
        // this package and picks up ExampleController.
        SpringApplication.run(ExampleApplication.class, args);
    }
}
