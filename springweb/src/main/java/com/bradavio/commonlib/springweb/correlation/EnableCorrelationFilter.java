/*
 * Annotation that imports CorrelationFilterConfig, which registers the correlation-ID filter and
 * binds its properties.
 */
package com.bradavio.commonlib.springweb.correlation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(CorrelationFilterConfig.class)
public @interface EnableCorrelationFilter {
}
