/*
 * Annotation for a configuration class that imports the Undertow factory whose handler chain
 * stamps every incoming request with an accept-time header.
 */
package com.bradavio.commonlib.springweb.config.undertow;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(RequestAcceptTimeAppenderConfig.class)
public @interface EnableRequestAcceptTimeAppender {
}
