/*
 * Put on a configuration class, this imports ScheduledPoolLogConfig, which enables scheduling and
 * registers the periodic pool-statistics logger bean.
 */
package com.bradavio.commonlib.springweb.resttemplate.monitor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(ScheduledPoolLogConfig.class)
public @interface EnableScheduledPoolLog {

}
