package com.bradavio.commonlib.springweb.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @ simple annotation for configure message queue based eventbus
 * to publish message: EventBus instance will be available for autowire.
 * <li/> publish:
 *      <pre>
 *          {@code
 *               @AutoWired
 *                private EventBus eventBus;
 *
 *              public void publishEvent(){
 *                eventBus.publish(routingkey, message)
 *              }
 *          }
 *
 *       </pre>
 * to listen to topics: <p/>
 * steps:-<p/>
 *      1. add "eventbus" config to yml
 *         eventbus:
 *              exchange: exchange.for.something                  //optional. default is exchange.event-bus
 *              concurrent-consumers: 10                          //optional. default is 5
 *              max-concurrent-consumers: 30                      //optional. default is 20
 *              bindingMap:
 *                  something1:
 *                      queue: queuename1
 *                      topic: topic.on.queuename1
 *                  someting2:
 *                      queue: queuename2
 *                      topic: topic.on.queuename2
 *      2. create a component class for listening topics:
 *      <pre>
 *          {@code
 *              @Component
 *              public class TopicListener {
 *                      @RabbitListener(queues = "${eventbus.bindingMap.something1.queue}")
 *                      public void subscribe(final @NonNull @Payload TopicEvent topicEvent) {
 *                         //do some operation
 *                      }
 *              }
 *          }
 *      </pre>
 *      Notice carefully, EventBusProperties configuration is linked with your RabbitListener.
 * ***/
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@EnableAmqpEventBusPublisher
@EnableAmqpEventBusListener
public @interface EnableAmqpEventBus {
}
