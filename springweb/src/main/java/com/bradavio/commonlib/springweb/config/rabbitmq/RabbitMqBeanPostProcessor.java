/*
 * Wires correlation-header message post processors and address shuffling into RabbitMQ beans as
 * Spring finishes creating them. After each bean initializes, three checks run in turn. Each acts
 * only when the bean's runtime class is exactly the expected type, so subclasses are left alone.
 * Listener containers get the getter processor, run on each received message. RabbitTemplates get
 * the setter processor, run before each publish. CachingConnectionFactory gets random address
 * order when shuffling is enabled in the connection properties. Every bean is returned as the same
 * instance, changed or not.
 */
package com.bradavio.commonlib.springweb.config.rabbitmq;

import com.bradavio.commonlib.springweb.annotations.CorrelationHeaderGetterMPP;
import com.bradavio.commonlib.springweb.annotations.CorrelationHeaderSetterMPP;
import com.bradavio.commonlib.springweb.config.rabbitmq.properties.ConnectionProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.MessagePostProcessor;
import org.springframework.amqp.rabbit.connection.AbstractConnectionFactory;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;

public class RabbitMqBeanPostProcessor implements BeanPostProcessor {

    private static final Logger log = LoggerFactory.getLogger(RabbitMqBeanPostProcessor.class);

    @CorrelationHeaderGetterMPP
    MessagePostProcessor correlationHeaderGetterMessagePostProcessor;

    @CorrelationHeaderSetterMPP
    MessagePostProcessor correlationHeaderSetterMessagePostProcessor;

    @Autowired
    ConnectionProperties connectionProperties;

    /**
     * Nothing is changed before initialization; all the work happens after it.
     */
    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        simpleMessageListenerContainerBeanPostProcessor(bean);
        rabbitTemplateBeanPostProcessor(bean);
        cachingConnectionFactoryBeanPostProcessor(bean);
        return bean;
    }

    private void simpleMessageListenerContainerBeanPostProcessor(Object bean) {
        if (bean.getClass()
                .equals(SimpleMessageListenerContainer.class)) {
            SimpleMessageListenerContainer simpleMessageListenerContainer = (SimpleMessageListenerContainer) bean;
            // This setter replaces any after-receive processors the container already had with the
            // single getter processor.
            simpleMessageListenerContainer.setAfterReceivePostProcessors(
                    correlationHeaderGetterMessagePostProcessor);
        }
    }

    private void rabbitTemplateBeanPostProcessor(Object bean) {
        if (bean.getClass()
                .equals(RabbitTemplate.class)) {
            RabbitTemplate rabbitTemplate = (RabbitTemplate) bean;
            rabbitTemplate.setBeforePublishPostProcessors(correlationHeaderSetterMessagePostProcessor);
        }
    }

    private void cachingConnectionFactoryBeanPostProcessor(Object bean) {
        // The property is read before the type test, so connectionProperties must be injected for
        // every bean processed, not just connection factories.
        if(connectionProperties.getConnection()
                .isShuffleAddresses() && bean.getClass()
                .equals(CachingConnectionFactory.class)) {
            CachingConnectionFactory cachingConnectionFactory = (CachingConnectionFactory) bean;
            // RANDOM shuffles the configured broker addresses before connecting, so connections
            // are spread over them rather than always trying them in listed order.
            cachingConnectionFactory.setAddressShuffleMode(AbstractConnectionFactory.AddressShuffleMode.RANDOM);
        }
    }
}
