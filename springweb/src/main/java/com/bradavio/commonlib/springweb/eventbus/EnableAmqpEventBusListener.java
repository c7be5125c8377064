package com.bradavio.commonlib.springweb.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * @ simple annotation for configure message queue based eventbus to listen from topics
 * <pre>
 *      eventbus:
 *          exchange: exchange.for.something                  //optional. default is exchange.event-bus
 *          concurrent-consumers: 10                          //optional. default is 5
 *          max-concurrent-consumers: 30                      //optional. default is 20
 *          bindingMap:
 *              something1:
 *                  queue: queuename1
 *                  topic: topic.on.queuename1
 *              someting2:
 *                  queue: queuename2
 *                  topic: topic.on.queuename2
 * </pre>
 * SimpleAMQPListener class for listening topics:
 * <pre>
 * {@code
 *   @Component
 *   public class SimpleAMQPListener {
 *         @RabbitListener(queues = "${eventbus.bindingMap.something1.queue}")
 *         public void subscribe(final @NonNull @Payload TopicEvent topicEvent) {
 *            //do some operation
 *         }
 *    }
 * }
 * </pre>
 * Notice carefully, EventBusProperties configuration is linked with your RabbitListener.
 * ***/
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({AmqpEventBusListenerConfig.class})
public @interface EnableAmqpEventBusListener {
}
