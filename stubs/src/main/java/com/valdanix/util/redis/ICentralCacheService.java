package com.valdanix.util.redis;

import java.util.Set;

/**
 * Replaces the maker's central cache (a Redis client); values are kept as JSON.
 */
public interface ICentralCacheService {
    void putObject(String key, Object value);

    <T> T getObject(String key, Class<T> clazz);

    void putMapValue(String key, String field, Object value);

    <T> T getMapField(String key, String field, Class<T> clazz);

    <T> Set<T> getObjectsFromSet(String key, Class<T> clazz);
}
