/*
 * One annotation that turns on the Redis setup: it imports RedisConfig for the template, key-value
 * store and cache manager beans, enables Spring caching, and applies EnableCacheRefreshOnStartup
 * so caches can be reloaded at boot when the property allows it.
 */
package com.bradavio.commonlib.springweb.redis;

import com.bradavio.commonlib.springweb.redis.config.RedisConfig;
import com.bradavio.commonlib.springweb.refreshablecache.EnableCacheRefreshOnStartup;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(value = { RedisConfig.class})
@EnableCaching
@EnableCacheRefreshOnStartup
public @interface KipCustomizedRedis {
}
