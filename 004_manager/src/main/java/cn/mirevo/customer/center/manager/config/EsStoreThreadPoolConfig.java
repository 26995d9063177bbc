/*
 * Provides the executor registered as esStoreThreadPool, with named threads whose uncaught
 * exceptions are logged.
 */
package cn.mirevo.customer.center.manager.config;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EsStoreThreadPoolConfig {

    private static final Logger log = LoggerFactory.getLogger(EsStoreThreadPoolConfig.class);

    @Bean("esStoreThreadPool")
    public ExecutorService getEsStoreThreadPool() {
        final int nProcessor = Runtime.getRuntime().availableProcessors();
        // Example: on 4 processors the pool keeps 4 core threads and can grow to 4 * 2 + 1 = 9.
        final int nThread = nProcessor * 2 + 1;
        // The handler only sees exceptions from tasks passed to execute; submit stores them in the
        // returned Future instead.
        ThreadFactory threadFactory = new ThreadFactoryBuilder()
                .setNameFormat("es-store-thread-%d")
                .setUncaughtExceptionHandler((t, e) -> log.error("es store error", e))
                .build();
        // Threads above the core count start only once the 10-slot queue is full. Idle extra
        // threads end after 10 seconds. When all nThread threads are busy and the queue is full,
        // the submitting thread runs the task itself.
        return new ThreadPoolExecutor(nProcessor,
                nThread, 10L, TimeUnit.SECONDS,
                new LinkedBlockingDeque<>(10), threadFactory, new ThreadPoolExecutor.CallerRunsPolicy());
    }
}
