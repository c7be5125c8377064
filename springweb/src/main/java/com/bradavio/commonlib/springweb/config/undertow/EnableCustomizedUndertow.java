/*
 * Annotation that, placed on a configuration class, imports the Undertow factory setup with its
 * timeouts and graceful-shutdown wrapper, along with the listener that drains requests when the
 * Spring context closes.
 */
package com.bradavio.commonlib.springweb.config.undertow;

import com.bradavio.commonlib.springweb.config.undertow.gracefulShutdown.GracefulShutdownEventListener;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({UndertowConfig.class, GracefulShutdownEventListener.class})
public @interface EnableCustomizedUndertow {
}
