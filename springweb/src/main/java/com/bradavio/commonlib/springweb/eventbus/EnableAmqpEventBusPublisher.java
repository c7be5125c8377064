package com.bradavio.commonlib.springweb.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * EventBus instance will be available for autowire.
 * publish:
 * <pre>
 * {@code
 *
 * }
 *      @AutoWired
 *      private EventBus eventBus;
 *
 *      public void publishEvent(){
 *            eventBus.publish(routingkey, message)
 *      }
 *
 *  </pre>
 * ***/

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({AmqpEventBusPublisherConfig.class})
public @interface EnableAmqpEventBusPublisher {
}
