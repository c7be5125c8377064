/*
 * Exposes small HTTP endpoints that each exercise one library service: reading the request's
 * correlation id, relaying a body to a configured base URL, publishing events, and storing and
 * reading strings in the Redis key-value store. The four collaborators come in through the
 * constructor and are held in final fields, and no endpoint keeps state of its own. A map posted
 * to /events/{topic} goes out through the EventBus, while onEvent logs whatever arrives on the
 * queue named by eventbus.bindingMap.example.queue.
 */
package com.bradavio.commonlib.example;

import com.bradavio.commonlib.springweb.correlation.RequestCorrelation;
import com.bradavio.commonlib.springweb.eventbus.EventBus;
import com.bradavio.commonlib.springweb.redis.service.RedisKeyValueStore;
import com.bradavio.commonlib.springweb.resttemplate.base.ApiGateway;
import com.bradavio.commonlib.springweb.resttemplate.config.BaseUrlConfig;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ExampleController {

    private static final Logger log = LoggerFactory.getLogger(ExampleController.class);

    private final ApiGateway apiGateway;
    private final BaseUrlConfig baseUrlConfig;
    private final EventBus eventBus;
    private final RedisKeyValueStore redisKeyValueStore;

    public ExampleController(ApiGateway apiGateway, BaseUrlConfig baseUrlConfig, EventBus eventBus,
                             RedisKeyValueStore redisKeyValueStore) {
        this.apiGateway = apiGateway;
        this.baseUrlConfig = baseUrlConfig;
        this.eventBus = eventBus;
        this.redisKeyValueStore = redisKeyValueStore;
    }

    @GetMapping("/correlation")
    public String correlation() {
        // Returns the id that RequestCorrelation holds for the current request; this method
        // computes nothing itself.
        return RequestCorrelation.getId();
    }

    @PostMapping("/relay")
    public String relay(@RequestBody String body) {
        // Posts the raw body unchanged to the URL from getCpBaseUrl() and returns the answer body
        // as a String.
        return apiGateway.post(baseUrlConfig.getCpBaseUrl(), body, String.class);
    }

    @PostMapping("/events/{topic}")
    public void publish(@PathVariable String topic, @RequestBody Map<String, Object> event) {
        eventBus.publish(topic, event);
    }

    /**
     * The queue name is not fixed here; it is resolved from this property when the listener is
     * registered.
     */
    @RabbitListener(queues = "${eventbus.bindingMap.example.queue}")
    public void onEvent(Map<String, Object> event) {
        log.info("Event received: {}", event);
    }

    @PutMapping("/store/{key}")
    public void store(@PathVariable String key, @RequestBody String value) {
        // Stores the raw request body under the key taken from the path.
        redisKeyValueStore.set(key, value);
    }

    @GetMapping("/store/{key}")
    public String read(@PathVariable String key) {
        return redisKeyValueStore.get(key);
    }
}
