package com.bradavio.commonlib.springweb.redis.service;

import com.fasterxml.jackson.core.JsonProcessingException;

/**
 * Key-value access to Redis for plain strings and for objects kept as JSON; the object methods
 * throw JsonProcessingException when mapping fails.
 */
public interface RedisKeyValueStore {

    String get(String key);

    void set(String key, String value);

    <T> T getObject(String key, Class<T> classType) throws JsonProcessingException;

    void setObject(String key, Object value) throws JsonProcessingException;

    void remove(String key);

}
