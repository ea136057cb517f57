/*
 * Stores values as fastjson strings; each read parses a new object.
 */
package com.valdanix.util.redis;

import com.alibaba.fastjson.JSON;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the central cache server: keys, hashes and sets of JSON values in this process's
 * memory.
 */
@Component
public class InMemoryCentralCacheService implements ICentralCacheService {
    private final Map<String, String> values = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> maps = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> sets = new ConcurrentHashMap<>();

    @Override
    public void putObject(String key, Object value) {
        values.put(key, JSON.toJSONString(value));
    }

    @Override
    public <T> T getObject(String key, Class<T> clazz) {
        return JSON.parseObject(values.get(key), clazz);
    }

    @Override
    public void putMapValue(String key, String field, Object value) {
        maps.computeIfAbsent(key, k -> new ConcurrentHashMap<>()).put(field, JSON.toJSONString(value));
    }

    @Override
    public <T> T getMapField(String key, String field, Class<T> clazz) {
        return JSON.parseObject(maps.getOrDefault(key, Map.of()).get(field), clazz);
    }

    @Override
    public <T> Set<T> getObjectsFromSet(String key, Class<T> clazz) {
        // No method here fills sets, so this always returns an empty set.
        Set<T> result = new HashSet<>();
        for (String json : sets.getOrDefault(key, Set.of())) {
            result.add(JSON.parseObject(json, clazz));
        }
        return result;
    }
}
