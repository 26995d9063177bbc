// Stand-in for the services that consume the app's Kafka messages: logs every message on every topic.
package stubs.servers;

import java.time.Duration;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.errors.WakeupException;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class KafkaMessageLogger {

    private static final Logger log = LoggerFactory.getLogger(KafkaMessageLogger.class);

    static final String GROUP = "stubs-log";

    private final KafkaConsumer<String, String> consumer;
    private final Thread thread;

    KafkaMessageLogger(String bootstrapServers) {
        Properties props = new Properties();
        props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers);
        props.put(ConsumerConfig.GROUP_ID_CONFIG, GROUP);
        props.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        props.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        // A new topic is seen within a second, and read from its start.
        props.put(ConsumerConfig.METADATA_MAX_AGE_CONFIG, "1000");
        props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        consumer = new KafkaConsumer<>(props);
        thread = new Thread(this::run, "kafka-message-logger");
    }

    void start() {
        consumer.subscribe(Pattern.compile(".*"));
        thread.start();
    }

    private void run() {
        try {
            while (true) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofSeconds(1))) {
                    log.info("kafka message topic:{} key:{} value:{}", record.topic(), record.key(), record.value());
                }
            }
        } catch (WakeupException e) {
            // stop() asked
        } catch (Exception e) {
            log.error("kafka message logger failed", e);
        } finally {
            consumer.close(Duration.ofSeconds(5));
        }
    }

    void stop() throws InterruptedException {
        consumer.wakeup();
        thread.join(10000);
    }
}
