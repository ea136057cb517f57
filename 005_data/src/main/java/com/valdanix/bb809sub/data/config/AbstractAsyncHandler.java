/*
 * Runs work items asynchronously on a thread pool that each subclass sizes for itself. After the
 * bean is built, init lets the subclass fill in a HandlerConfig through config and then creates
 * the pool from it. asyncHandle queues each item so that handle runs on a pool thread, and
 * shutdown stops the pool when the bean is destroyed. Exceptions thrown by handle are logged and
 * are not passed back to the caller.
 */
package com.valdanix.bb809sub.data.config;

import com.valdanix.device.util.thread.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAsyncHandler<T> implements AsyncHandler<T> {

    private Logger log = LoggerFactory.getLogger(getClass());

    private ExecutorService executor;

    private HandlerConfig config = new HandlerConfig();

    @PostConstruct
    protected void init() {
        // config must run before the executor is built because pool and queue sizes are read from
        // it. With the defaults the pool has one thread and a queue bounded only by
        // Integer.MAX_VALUE.
        this.config(config);
        // Core and maximum sizes are equal, so the pool stays at a fixed size. When the queue is
        // full, CallerRunsPolicy runs the task on the submitting thread instead of rejecting it.
        this.executor = new ThreadPoolExecutor(config.getPoolSize(),
                config.getPoolSize(),
                120L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(config.getQueueSize()),
                new NamedThreadFactory("async handler"),
                new ThreadPoolExecutor.CallerRunsPolicy());
    }

    @PreDestroy
    protected void shutdown() {
        // Skips the call if init never created the executor. shutdown refuses new tasks but lets
        // tasks already queued finish.
        if (executor != null) {
            this.executor.shutdown();
        }
    }

    protected abstract void config(HandlerConfig config);

    protected abstract void handle(T t);

    @Override
    public void asyncHandle(final T t) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Catching here means a failing item is logged through this class's logger instead
                // of escaping the task, and the next queued item still runs.
                try {
                    handle(t);
                } catch (Exception e) {
                    log.error("async handle error", e);
                }
            }
        });
    }

    public static class HandlerConfig {
        private int poolSize = 1;
        private int queueSize = Integer.MAX_VALUE;
        private String poolName;

        public int getPoolSize() {
            return poolSize;
        }

        public void setPoolSize(int poolSize) {
            this.poolSize = poolSize;
        }

        public int getQueueSize() {
            return queueSize;
        }

        public void setQueueSize(int queueSize) {
            this.queueSize = queueSize;
        }

        public String getPoolName() {
            return poolName;
        }

        public void setPoolName(String poolName) {
            this.poolName = poolName;
        }
    }
}
