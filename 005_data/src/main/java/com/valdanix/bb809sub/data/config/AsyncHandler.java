/*
 * Contract for handing one item of type T off to be processed asynchronously.
 */
package com.valdanix.bb809sub.data.config;

/**
 * 异步操作接口
 */
public interface AsyncHandler<T> {
    void asyncHandle(T t);
}
