/*
 * Builds one shared ZooKeeper client that is started before it is handed out and closed when the
 * Spring context shuts down.
 */
package cn.mirevo.customer.center.manager.config;

import org.apache.curator.RetryPolicy;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryForever;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Curator连接zk的配置
 */
@Configuration
public class CuratorFrameworkConfig {

    /**
     * Two minutes in milliseconds: 2 * 60 * 1000 = 120000.
     */
    private int sessionTimeoutMs = 2 * 60 * 1000;

    private int connectionTimeoutMs = 30 * 1000;

    @Value("${spring.cloud.zookeeper.connect-string}")
    String zkHostConnectString;

    @Bean(destroyMethod = "close")
    public CuratorFramework curatorFramework() {
        // 重试机制，重试间隔3秒，一直重试
        RetryPolicy retryPolicy = new RetryForever(3000);
        // RetryForever retries a failed operation every 3000 ms with no cap on attempts.
        CuratorFramework curatorFramework = CuratorFrameworkFactory.builder()
                .connectString(zkHostConnectString)
                .sessionTimeoutMs(sessionTimeoutMs)
                .connectionTimeoutMs(connectionTimeoutMs)
                .retryPolicy(retryPolicy)
                .build();
        // Curator rejects operations on a client that was never started, so start() must come
        // before the bean is returned.
        curatorFramework.start();
        return curatorFramework;
    }
}
