package cn.mirevo.customer.center.manager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.dubbo.config.ReferenceConfig;
import org.apache.dubbo.rpc.model.ModuleModel;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Starts the program and calls its services over Dubbo, as another service would. Its own ports
 * (Dubbo: test.dubbo.port, default 20890; HTTP: random) leave a running program alone.
 */
@SpringBootTest(classes = Main.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"dubbo.protocol.port=${test.dubbo.port:20890}", "dubbo.application.qos-enable=false",
                "logging.level.root=WARN"})
abstract class DubboTestBase {

    @Autowired
    private ModuleModel moduleModel;

    @Value("${dubbo.protocol.port}")
    private int dubboPort;

    /** A value no other run uses, starting with prefix. */
    static String fresh(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
    }

    static String freshMobile() {
        return "139" + String.format("%08d", ThreadLocalRandom.current().nextInt(100_000_000));
    }

    /** A user id no other test uses. */
    static long freshId() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    /** Reads until done or 20 s have passed; gives the last value read. */
    static <T> T poll(Supplier<T> read, Predicate<T> done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        T value = read.get();
        while (!done.test(value) && System.currentTimeMillis() < end) {
            Thread.sleep(300);
            value = read.get();
        }
        return value;
    }

    <T> T reference(Class<T> type) {
        ReferenceConfig<T> reference = new ReferenceConfig<>(moduleModel);
        reference.setInterface(type);
        reference.setUrl("dubbo://127.0.0.1:" + dubboPort);
        reference.setTimeout(30000);
        return reference.get();
    }

    /**
     * The values of the messages with this key on the topic, waiting up to 15 s for the first.
     */
    List<String> kafkaMessages(String topic, String key) {
        Map<String, Object> config = Map.of(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, "127.0.0.1:9092",
                ConsumerConfig.GROUP_ID_CONFIG, "test-" + UUID.randomUUID(),
                ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        List<String> values = new ArrayList<>();
        try (KafkaConsumer<String, String> consumer =
                     new KafkaConsumer<>(config, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(List.of(topic));
            long end = System.currentTimeMillis() + 15000;
            while (values.isEmpty() && System.currentTimeMillis() < end) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
                    if (key.equals(record.key())) {
                        values.add(record.value());
                    }
                }
            }
        }
        return values;
    }
}
