/*
 * Declares the Redis beans used by the library: a string template, a key-value store that keeps
 * objects as JSON on top of that template, and a cache manager whose entries expire after a
 * configurable number of hours. KipCustomizedRedis imports this class.
 */
package com.bradavio.commonlib.springweb.redis.config;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradavio.commonlib.springweb.redis.service.RedisKeyValueStore;
import com.bradavio.commonlib.springweb.redis.service.RedisKeyValueStoreImpl;

import java.time.Duration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.cache.RedisCacheConfiguration;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

public class RedisConfig {

    /**
     * Hours before a cache entry expires, default 24; cacheManager turns it into seconds.
     */
    @Value("${app.redis.cache-manager.default.ttl-in-hour:24}")
    private long defaultRedisCacheManagerTtlInHour;

    @Bean("redisCacheObjectMapper")
    public ObjectMapper mapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        // Unknown JSON fields are ignored on read, so text written from a class with extra fields
        // still maps onto a class without them.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        return objectMapper;
    }

    @Bean
    StringRedisTemplate stringRedisTemplate(RedisConnectionFactory redisConnectionFactory) {
        return new StringRedisTemplate(redisConnectionFactory);
    }

    @Bean
    RedisKeyValueStore redisKeyValueStore(RedisConnectionFactory redisConnectionFactory) {
        // The store gets a string template for this connection factory and the mapper above, so
        // objects read back ignore unknown fields.
        return new RedisKeyValueStoreImpl(stringRedisTemplate(redisConnectionFactory), mapper());
    }

    @Bean
    public RedisCacheManager cacheManager(RedisConnectionFactory redisConnectionFactory) {
        // Hours become seconds: the default 24 gives 24 * 3600 = 86400 seconds, and every cache
        // built by this manager uses that TTL unless it is set up on its own.
        RedisCacheConfiguration cacheConfiguration = RedisCacheConfiguration.defaultCacheConfig().entryTtl(Duration.ofSeconds(defaultRedisCacheManagerTtlInHour * 3600));

        return RedisCacheManager.builder(redisConnectionFactory).cacheDefaults(cacheConfiguration).build();
    }

}
