// Stand-in for the servers around the app, in one process on 127.0.0.1: ZooKeeper (2181), Kafka (9092),
// Elasticsearch 7.10.2 (9200), the other company services over Dubbo (20881, registered in ZooKeeper),
// and the services that consume the app's Kafka messages (they are logged).
package stubs.servers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.dubbo.config.ApplicationConfig;
import org.apache.dubbo.config.ProtocolConfig;
import org.apache.dubbo.config.RegistryConfig;
import org.apache.dubbo.config.ServiceConfig;
import org.apache.dubbo.config.bootstrap.DubboBootstrap;
import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;
import org.elasticsearch.cluster.health.ClusterHealthStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

public class StubServers {

    private static final Logger log = LoggerFactory.getLogger(StubServers.class);

    static final String HOST = "127.0.0.1";
    static final int ZK_PORT = 2181;
    static final int KAFKA_PORT = 9092;
    static final int ES_HTTP_PORT = 9200;
    static final int DUBBO_PORT = 20881;
    static final String APPLICATION = "customer-center-stubs";

    private final CountDownLatch stopped = new CountDownLatch(1);
    private EmbeddedKafkaBroker kafka;
    private ElasticsearchClusterRunner es;
    private DubboBootstrap dubbo;
    private KafkaMessageLogger messageLogger;

    public static void main(String[] args) throws InterruptedException {
        // "ruok" and the other four-letter words answer on the ZooKeeper port.
        System.setProperty("zookeeper.4lw.commands.whitelist", "*");
        // stop() unexports from ZooKeeper before ZooKeeper stops; Dubbo's own hook would race it.
        System.setProperty("dubbo.shutdownHook.listenIgnore", "true");

        StubServers servers = new StubServers();
        Runtime.getRuntime().addShutdownHook(new Thread(servers::stop, "stub-servers-stop"));
        long start = System.currentTimeMillis();
        try {
            servers.start();
        } catch (Exception e) {
            log.error("stub servers failed to start", e);
            System.exit(1);
        }
        log.info("stub servers up in {} ms", System.currentTimeMillis() - start);
        System.out.println("STUB SERVERS READY");
        System.out.flush();
        servers.stopped.await();
    }

    void start() throws Exception {
        startKafka();
        startElasticsearch();
        startDubbo(StandIns.all());
        messageLogger = new KafkaMessageLogger(HOST + ":" + KAFKA_PORT);
        messageLogger.start();
    }

    private void startKafka() {
        String listener = "PLAINTEXT://" + HOST + ":" + KAFKA_PORT;
        // offsets.topic.num.partitions 1 and group.initial.rebalance.delay.ms 0 differ from
        // Kafka's defaults of 50 partitions and 3000 ms, so this one broker creates a single
        // offsets partition and a consumer group starts without the usual three-second wait for
        // more members.
        kafka = new EmbeddedKafkaBroker(1)
                .zkPort(ZK_PORT)
                .kafkaPorts(KAFKA_PORT)
                .brokerProperty("listeners", listener)
                .brokerProperty("advertised.listeners", listener)
                .brokerProperty("auto.create.topics.enable", "true")
                .brokerProperty("num.partitions", "1")
                .brokerProperty("offsets.topic.num.partitions", "1")
                .brokerProperty("group.initial.rebalance.delay.ms", "0");
        kafka.afterPropertiesSet();
        log.info("ZooKeeper on {}, Kafka on {}", kafka.getZookeeperConnectionString(), kafka.getBrokersAsString());
    }

    private void startElasticsearch() {
        es = new ElasticsearchClusterRunner();
        es.onBuild((number, settings) -> {
            settings.put("http.port", String.valueOf(ES_HTTP_PORT));
            settings.put("network.host", HOST);
            settings.put("discovery.type", "single-node");
            // One JVM holds ES, Kafka and Dubbo: ES must not count their heap as its own.
            settings.put("indices.breaker.total.use_real_memory", false);
            // Unlike Elasticsearch's default, which stops allocating shards to a node once its
            // disk passes the watermarks, this node allocates shards however full the disk is.
            settings.put("cluster.routing.allocation.disk.threshold_enabled", false);
        }).build(ElasticsearchClusterRunner.newConfigs()
                .numOfNode(1)
                .clusterName("customer-center-stubs")
                .useLogger()
                .disableESLogger());
        ClusterHealthStatus health = es.ensureYellow();
        log.info("Elasticsearch on {}:{}, cluster {}", HOST, ES_HTTP_PORT, health);
    }

    private void startDubbo(List<Object> standIns) {
        ApplicationConfig application = new ApplicationConfig(APPLICATION);
        application.setLogger("slf4j");
        // The app uses the QoS port 22222; nothing here needs one.
        application.setQosEnable(false);
        // Dubbo refuses 127.* as a host: it binds the port on all interfaces and registers the machine's
        // first non-loopback address, which callers on this machine reach as well.
        ProtocolConfig protocol = new ProtocolConfig("dubbo", DUBBO_PORT);
        dubbo = DubboBootstrap.getInstance()
                .application(application)
                .registry(new RegistryConfig("zookeeper://" + HOST + ":" + ZK_PORT))
                .protocol(protocol);
        for (Object standIn : standIns) {
            for (Class<?> type : interfacesOf(standIn.getClass())) {
                ServiceConfig<Object> service = new ServiceConfig<>();
                service.setInterface(type);
                service.setRef(standIn);
                dubbo.service(service);
                log.info("exporting {} as {}", standIn.getClass().getSimpleName(), type.getName());
            }
        }
        dubbo.start();
        log.info("Dubbo on port {}, registered in ZooKeeper, {} stand-ins", DUBBO_PORT, standIns.size());
    }

    /** The interfaces a stand-in implements, its superclasses' included, except the JDK's own. */
    static List<Class<?>> interfacesOf(Class<?> type) {
        List<Class<?>> interfaces = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (!i.getName().startsWith("java.") && !interfaces.contains(i)) {
                    interfaces.add(i);
                }
            }
        }
        return interfaces;
    }

    synchronized void stop() {
        if (stopped.getCount() == 0) {
            return;
        }
        log.info("stopping stub servers");
        if (messageLogger != null) {
            run("Kafka message logger", messageLogger::stop);
        }
        if (dubbo != null) {
            run("Dubbo", dubbo::stop);
        }
        if (es != null) {
            run("Elasticsearch", () -> {
                es.close();
                es.clean();
            });
        }
        if (kafka != null) {
            run("Kafka and ZooKeeper", kafka::destroy);
        }
        log.info("stub servers stopped");
        stopped.countDown();
    }

    private static void run(String what, Step step) {
        try {
            step.run();
        } catch (Exception e) {
            log.warn("stopping {} failed", what, e);
        }
    }

    private interface Step {
        void run() throws Exception;
    }
}
