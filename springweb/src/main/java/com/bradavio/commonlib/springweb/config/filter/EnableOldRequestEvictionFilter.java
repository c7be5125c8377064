/*
 * Annotation that, placed on a configuration type, imports OldRequestEvictionFilterConfig and so
 * registers the old-request filter.
 */
package com.bradavio.commonlib.springweb.config.filter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(OldRequestEvictionFilterConfig.class)
public @interface EnableOldRequestEvictionFilter {
}
