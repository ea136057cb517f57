/*
 * Thin wrapper over a Guava in-memory cache that maps a key string to a ConnStation, shared as a
 * single Spring component.
 */
package com.valdanix.bb809sub.data.config;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.valdanix.bb809sub.data.dto.ConnStation;

import org.springframework.stereotype.Component;

/**
 * 用于缓存连接标识
 */
@Component
public class ParamCache {
    /**
     * Size-bounded to 500 entries. Beyond that Guava evicts entries, so a connection record can
     * vanish and later get calls return null.
     */
    private Cache<String, ConnStation> cache = CacheBuilder.newBuilder().maximumSize(500L).concurrencyLevel(4).build();

    public ConnStation get(String key) {
        return cache.getIfPresent(key);
    }

    public void put(String key, ConnStation params) {
        cache.put(key, params);
    }

    public void remove(String key) {
        cache.invalidate(key);
    }

    @Override
    public String toString() {
        return "ParamCache{" + "cache=" + cache.asMap() + '}';
    }
}
