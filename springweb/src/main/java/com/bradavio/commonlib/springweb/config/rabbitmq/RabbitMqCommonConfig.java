/*
 * Declares the two correlation message post processors under fixed bean names, plus the bean post
 * processor that applies them to RabbitMQ beans, and enables binding of ConnectionProperties.
 */
package com.bradavio.commonlib.springweb.config.rabbitmq;

import com.bradavio.commonlib.springweb.config.rabbitmq.properties.ConnectionProperties;
import com.bradavio.commonlib.springweb.correlation.headerpropagator.messagepostprocessor.CorrelationGetterMessagePostProcessor;
import com.bradavio.commonlib.springweb.correlation.headerpropagator.messagepostprocessor.CorrelationSetterMessagePostProcessor;

import org.springframework.amqp.core.MessagePostProcessor;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(ConnectionProperties.class)
public class RabbitMqCommonConfig {

    @Bean("correlation_header_getter_mpp")
    public MessagePostProcessor getMessagePostProcessorForGettingCorrelationHeaders() {
        return new CorrelationGetterMessagePostProcessor();
    }

    @Bean("correlation_header_setter_mpp")
    public MessagePostProcessor getMessagePostProcessorForSettingCorrelationHeaders() {
        return new CorrelationSetterMessagePostProcessor();
    }

    /**
     * The method is static so Spring can create this BeanPostProcessor early, without first
     * instantiating RabbitMqCommonConfig, which lets it process the other beans.
     */
    @Bean
    public static RabbitMqBeanPostProcessor rabbitMqBeanPostProcessor() {
        return new RabbitMqBeanPostProcessor();
    }
}
