/*
 * Shared base of the order tests: it builds order requests, reads back the newest order row and
 * reads Kafka topics from their start. Each test gets a new CcCustomerOrderService reference in a
 * @BeforeEach method, so orders is set before any test body runs. Amounts use 10,000 units per
 * yuan: 1_000_000 is 100 yuan and 100_000 is 10.
 */
package cn.mirevo.customer.center.manager;

import cn.mirevo.customer.center.dto.req.order.OrderReq;
import cn.mirevo.customer.center.dto.req.order.OrderSkuListReq;
import cn.mirevo.customer.center.enums.OrderEntryMethodEnum;
import cn.mirevo.customer.center.enums.electricity.OrderStatusEnum;
import cn.mirevo.customer.center.service.CcCustomerOrderService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Orders of business 1001 with fresh order numbers, mobiles and owners (the database is shared):
 * a manual order of 100 yuan less 10 discount, one SKU of the test's own name, school 5001 (which
 * has a finance code, so a YonYou contract is saved), valid for a year from now.
 */
abstract class OrderTestBase extends DubboTestBase {

    static final long BIZ = 1001L;
    /**
     * Topic names passed to kafkaValuesUntil.
     */
    static final String TRADE_ORDER_TOPIC = "customer_center_trade_order";
    static final String SALE_STATE_TOPIC = "customer_center_sale_state_calculate";

    @Autowired
    JdbcTemplate jdbc;

    /**
     * Set again before each test by orderService.
     */
    CcCustomerOrderService orders;

    @BeforeEach
    void orderService() {
        orders = reference(CcCustomerOrderService.class);
    }

    static OrderReq order(String orderNo, String mobile, long userId, String skuName) {
        OrderReq req = new OrderReq();
        req.setBizId(BIZ);
        req.setSource("scrm");
        req.setOrderNo(orderNo);
        req.setCustomerMobile(mobile);
        // mobile.substring(7) keeps the last four digits of an 11-digit mobile, so 13912345678
        // gives "Buyer 5678"; a mobile shorter than 7 characters throws.
        req.setCustomerName("Buyer " + mobile.substring(7));
        req.setUserId(userId);
        req.setCreateBy(userId);
        // 1_000_000 less a 100_000 discount is 100 yuan less 10.
        req.setOrderAmount(1_000_000L);
        req.setDiscountAmount(100_000L);
        req.setCreateTime(new Date());
        req.setStatus(OrderStatusEnum.HAD_PAY.getValue());
        req.setEntryMethod(OrderEntryMethodEnum.MANUAL.getValue());
        req.setSchoolId(5001L);
        req.setValidateDateBegin(new Date());
        // 365L makes the product long: 365 * 24 * 3600 * 1000 is 31,536,000,000, which is past the
        // int maximum of 2,147,483,647.
        req.setValidateDateEnd(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
        OrderSkuListReq sku = new OrderSkuListReq();
        sku.setSkuNo("SKU-A");
        sku.setSkuName(skuName);
        sku.setSkuAmount(1_000_000L);
        sku.setGoodsNum(1L);
        // A mutable list holding the one SKU.
        List<OrderSkuListReq> skus = new ArrayList<>();
        skus.add(sku);
        req.setOrderSkuListReqs(skus);
        return req;
    }

    /** The order, paid 30 yuan at ordering (pay number PAY-orderNo, WeChat). */
    static OrderReq paidOrder(String orderNo, String mobile, long userId, String skuName) {
        OrderReq req = order(orderNo, mobile, userId, skuName);
        // 300_000 is 30 yuan of the 90 yuan the order costs after the discount.
        req.setPaidAmount(300_000L);
        req.setPaidChannelType(1);
        req.setPayNo("PAY-" + orderNo);
        return req;
    }

    Map<String, Object> orderRow(String orderNo) {
        // When an order number has several rows, ORDER BY id DESC LIMIT 1 picks the newest;
        // queryForMap throws when there is none.
        return jdbc.queryForMap("SELECT * FROM customer_order WHERE biz_id = ? AND order_no = ? ORDER BY id DESC LIMIT 1",
                BIZ, orderNo);
    }

    /**
     * The values on the topic from its start up to the first that contains text (all read in 15 s
     * when none does).
     */
    List<String> kafkaValuesUntil(String topic, String text) {
        // A random group id means no offsets are committed for it, so earliest makes each call
        // read the topic from its start.
        Map<String, Object> config = Map.of(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, "127.0.0.1:9092",
                ConsumerConfig.GROUP_ID_CONFIG, "test-" + UUID.randomUUID(),
                ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        List<String> values = new ArrayList<>();
        try (KafkaConsumer<String, String> consumer =
                     new KafkaConsumer<>(config, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(List.of(topic));
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
                    // Every value is kept, null ones included, but a null value never ends the
                    // read.
                    values.add(record.value());
                    if (record.value() != null && record.value().contains(text)) {
                        // Returns as soon as a value contains text, with that value last in the
                        // list.
                        return values;
                    }
                }
            }
        }
        // On timeout, everything read in the 15 s is returned.
        return values;
    }
}
