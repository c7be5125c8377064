/*
 * Marker annotation for a configuration class; putting it on a type imports
 * LettuceRedisConfiguration, which adds read-from and cluster topology refresh settings to the
 * Lettuce client.
 */
package com.bradavio.commonlib.springweb.redis;

import com.bradavio.commonlib.springweb.redis.config.LettuceRedisConfiguration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(LettuceRedisConfiguration.class)
public @interface EnableCustomizedLettuce {
}
