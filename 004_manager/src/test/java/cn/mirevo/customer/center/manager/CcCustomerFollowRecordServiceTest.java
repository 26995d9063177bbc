/*
 * Runs the follow-record service end to end: records are added one at a time or in a batch, then
 * read back through list, listBatch and countByUserIdOrWeworkNum. The single add is also checked
 * on the customer_center_follow_record Kafka topic. The follow builder gives every request the
 * same business, source, content text pattern and current time, so each test varies only the
 * customer, type and user. Reads go through poll because stored records reach the query side some
 * time after add returns. The Kafka check runs last, so the topic has had that time as well.
 */
package cn.mirevo.customer.center.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.mirevo.customer.center.dto.req.follow.FollowInfoDto;
import cn.mirevo.customer.center.dto.req.follow.FollowQueryParams;
import cn.mirevo.customer.center.dto.req.follow.FollowReq;
import cn.mirevo.customer.center.dto.req.follow.JsonContentDto;
import cn.mirevo.customer.center.dto.resp.FollowListResp;
import cn.mirevo.customer.center.dto.resp.FollowResp;
import cn.mirevo.customer.center.enums.CustomerFollowType;
import cn.mirevo.customer.center.service.CcCustomerFollowRecordService;

import com.google.common.collect.Lists;
import com.syrizo.common.sqlbuilder.dto.PageDto;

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
import org.junit.jupiter.api.Test;

class CcCustomerFollowRecordServiceTest extends CustomerJobsTestBase {

    /**
     * Builds a request whose content is "called " plus the customer number. followMessages later
     * searches the topic for that number, and the first test compares the listed content against
     * the same prefix. The JSON content starts empty so callers can fill in parts of it.
     */
    private static FollowReq follow(String customerNum, int type, Long userId, String weworkUserNum) {
        FollowReq req = new FollowReq();
        req.setBizId(BIZ);
        req.setSource("scrm");
        req.setCustomerNum(customerNum);
        req.setUserId(userId);
        req.setWeworkUserNum(weworkUserNum);
        req.setFollowType(type);
        req.setFollowContent("called " + customerNum);
        req.setFollowTime(new Date());
        req.setJsonContent(new JsonContentDto());
        return req;
    }

    /** The follow_record messages (they carry no key) that mention the text, waiting up to 15 s. */
    private static List<String> followMessages(String text) {
        // A random group id gives each call its own consumer group with no committed offsets. With
        // earliest reset it reads the topic from the start, so records from earlier runs are kept
        // out only by the text match.
        Map<String, Object> config = Map.of(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, "127.0.0.1:9092",
                ConsumerConfig.GROUP_ID_CONFIG, "test-" + UUID.randomUUID(),
                ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        List<String> values = new ArrayList<>();
        try (KafkaConsumer<String, String> consumer =
                     new KafkaConsumer<>(config, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(List.of("customer_center_follow_record"));
            // The loop stops as soon as one poll yields a match, so matches arriving in later
            // polls are never collected; an assertion of exactly one message checks only that
            // first matching batch. Each poll can block up to 500 ms past the deadline.
            long end = System.currentTimeMillis() + 15000;
            while (values.isEmpty() && System.currentTimeMillis() < end) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
                    if (record.value().contains(text)) {
                        values.add(record.value());
                    }
                }
            }
        }
        return values;
    }

    /** The follow info may be empty. */
    @Test
    void addStoresTheRecordListsItAndSendsTheUserFollowUp() throws InterruptedException {
        CcCustomerFollowRecordService service = reference(CcCustomerFollowRecordService.class);
        String customer = newCustomer();
        FollowReq req = follow(customer, CustomerFollowType.USER_FOLLOW.getValue(), 2001L, "zhangsan");
        // An empty follow info object inside the JSON content must still be accepted by add.
        req.getJsonContent().setFollowInfo(new FollowInfoDto());
        service.add(req);

        FollowQueryParams params = new FollowQueryParams();
        params.setBizId(BIZ);
        params.setCustomerNum(customer);
        params.setFollowTypes(Lists.newArrayList(CustomerFollowType.USER_FOLLOW.getValue()));
        params.setPageDto(new PageDto());
        // list is retried until a record appears; because the customer is new, exactly one
        // USER_FOLLOW record and a page count of 1 are expected.
        FollowListResp resp = poll(() -> service.list(params), r -> !r.getList().isEmpty());
        assertEquals(1, resp.getList().size());
        assertEquals("called " + customer, resp.getList().get(0).getFollowContent());
        assertEquals(1, resp.getPageDto().getCount());

        List<String> messages = followMessages(customer);
        assertEquals(1, messages.size());
        // The raw JSON text is searched for a followRecordMsgType of 1, and the whole message
        // becomes the failure text.
        assertTrue(messages.get(0).contains("\"followRecordMsgType\":1"), messages.get(0));
    }

    /** Eleven customers of one user: more than ES's default of ten buckets. */
    @Test
    void addBatchThenListBatchAndCountEveryCustomerOfAUser() throws InterruptedException {
        CcCustomerFollowRecordService service = reference(CcCustomerFollowRecordService.class);
        // A fresh user id and wework number keep records from other runs out of the expected count
        // of eleven.
        long userId = freshId();
        String weworkUserNum = fresh("ww-");
        List<FollowReq> list = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            list.add(follow(fresh("cn-"), CustomerFollowType.MOD_TAG.getValue(), userId, weworkUserNum));
        }
        // The twelfth request repeats the first customer, so the batch holds twelve records for
        // eleven customers. The counts below are therefore 11, one per distinct customer, while
        // listBatch returns two records for that first customer.
        list.add(follow(list.get(0).getCustomerNum(), CustomerFollowType.MOD_TAG.getValue(), userId, weworkUserNum));
        service.addBatch(BIZ, "scrm", list);

        FollowQueryParams count = new FollowQueryParams();
        count.setBizId(BIZ);
        count.setWeworkNums(Lists.newArrayList(weworkUserNum));
        // One hour on either side of now covers the follow times the builder stamped.
        count.setStartTime(new Date(System.currentTimeMillis() - 3600_000));
        count.setEndTime(new Date(System.currentTimeMillis() + 3600_000));
        // Polled until the wework count reaches exactly 11, since a smaller count can be returned
        // before all records are readable.
        FollowListResp counted = poll(() -> service.countByUserIdOrWeworkNum(count),
                r -> r != null && Long.valueOf(11).equals(r.getWeworkNumCount().get(weworkUserNum)));
        assertEquals(Map.of(weworkUserNum, 11L), counted.getWeworkNumCount());
        assertEquals(Map.of(userId, 11L), counted.getUserIdsCount());

        FollowQueryParams batch = new FollowQueryParams();
        batch.setBizId(BIZ);
        batch.setCustomerNums(Lists.newArrayList(list.get(0).getCustomerNum(), list.get(1).getCustomerNum()));
        batch.setFollowTypes(Lists.newArrayList(CustomerFollowType.MOD_TAG.getValue()));
        // Records come back grouped by customer number, with only the two requested customers as
        // keys.
        Map<String, List<FollowResp>> grouped = service.listBatch(batch);
        assertEquals(2, grouped.get(list.get(0).getCustomerNum()).size());
        assertEquals(1, grouped.get(list.get(1).getCustomerNum()).size());
        assertEquals(2, grouped.size());
    }
}
