package com.bradavio.commonlib.springweb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Injects the message post processor that reads correlation headers from a received message
 * (the bean "correlation_header_getter_mpp" of RabbitMqCommonConfig).
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Autowired
@Qualifier("correlation_header_getter_mpp")
public @interface CorrelationHeaderGetterMPP {
}
