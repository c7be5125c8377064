/*
 * Implements the store on a RedisTemplate with String keys and values. Plain strings are written
 * and read as they are; objects are turned into JSON text with the given ObjectMapper before set
 * and parsed back into the requested class on get.
 */
package com.bradavio.commonlib.springweb.redis.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class RedisKeyValueStoreImpl implements RedisKeyValueStore {

    private final RedisTemplate<String, String> stringRedisTemplate;
    private final ObjectMapper objectMapper;

    public RedisKeyValueStoreImpl(RedisTemplate<String, String> stringRedisTemplate, ObjectMapper objectMapper) {
        this.stringRedisTemplate = stringRedisTemplate;
        this.objectMapper = objectMapper;
    }

    @Override
    public String get(final String key) {
        return stringRedisTemplate.opsForValue().get(key);
    }

    @Override
    public void set(final String key, String value) {
        // Overwrites any value already at the key and sets no expiry on it.
        stringRedisTemplate.opsForValue().set(key, value);
    }

    @Override
    public <T> T getObject(final String key, Class<T> classType) throws JsonProcessingException {

        // A missing key gives null, as get does.
        String objectInString = stringRedisTemplate.opsForValue().get(key);
        if (objectInString == null) return null;

        // Throws JsonProcessingException if the stored text is not JSON that fits classType;
        // unknown fields are handled as the injected mapper is set up.
        return objectMapper.readValue(objectInString, classType);
    }

    @Override
    public void setObject(final String key, Object value) throws JsonProcessingException {

        // A value that cannot be serialized throws here before anything is written, so the key
        // keeps its old value.
        String data = objectMapper.writeValueAsString(value);

        stringRedisTemplate.opsForValue().set(key, data);
    }

    @Override
    public void remove(String key) {
        // Deleting a key that does not exist is not an error in Redis.
        stringRedisTemplate.delete(key);
    }
}
