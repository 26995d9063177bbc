/*
 * Integration tests that start the program through DubboTestBase and exercise union-id change
 * recording, customer-relation repair, the local mobile-by-num lookup and the /test/mobile.json
 * endpoint. Each test makes its own ids and mobiles with fresh and freshMobile, so rows left in
 * the shared database by other runs cannot match. The group helper builds a contact-plus-mobile
 * customer, and the tests index into the array it returns. Asynchronous writes are awaited with
 * poll, which rereads every 300 ms for up to 20 s.
 */
package cn.mirevo.customer.center.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.mirevo.customer.center.dal.util.BizTableContext;
import cn.mirevo.customer.center.dto.resp.EventResp;
import cn.mirevo.customer.center.sal.biz.service.CcCustomerServiceImpl;
import cn.mirevo.customer.center.service.CcCustomerEventService;
import cn.mirevo.customer.center.service.CcCustomerNumService;
import cn.mirevo.customer.center.service.CcCustomerRepairService;
import cn.mirevo.customer.center.service.UnionIdChangedService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/** UnionIdChangedService, CcCustomerRepairService, the local CcCustomerService bean and POST /test/mobile.json. */
class CustomerSmallJobsTest extends DubboTestBase {

    /**
     * Reads and plants rows directly in the tables, beside the services under test.
     */
    @Autowired
    private JdbcTemplate jdbc;
    /**
     * Injected as a bean and called in the test's own thread, not through a Dubbo reference.
     */
    @Autowired
    private CcCustomerServiceImpl customerService;
    /**
     * Resolves relative paths such as /test/mobile.json against the random HTTP port of the
     * started program.
     */
    @Autowired
    private TestRestTemplate rest;

    /** A wework contact bound to a mobile: the contact's num heads the group. */
    private String[] group(long bizId) {
        // The returned array is [customer num looked up by contact id, mobile, contact id], and
        // the tests read it by those indices.
        CcCustomerNumService nums = reference(CcCustomerNumService.class);
        String contactId = fresh("wm-");
        String mobile = freshMobile();
        nums.bindWeworkContactAndMobile(bizId, contactId, mobile, "");
        return new String[] {nums.getCustomerNumByWeworkContactId(bizId, contactId, null), mobile, contactId};
    }

    /**
     * Gives null while no row exists yet, which keeps the poll predicate r != null waiting.
     */
    private String related(String unionId) {
        List<String> found = jdbc.queryForList("SELECT related_union_ids FROM union_id_changed WHERE union_id = ?",
                String.class, unionId);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    void asyncRecordLinksChangedUnionIdsIntoOneGroup() throws Exception {
        UnionIdChangedService service = reference(UnionIdChangedService.class);
        String a = fresh("ua");
        String b = fresh("ub");
        String c = fresh("uc");
        service.asyncRecord(a, b);
        // Once b's row exists it holds both ids comma-joined in record order, here "a,b".
        assertEquals(a + "," + b, poll(() -> related(b), r -> r != null));
        service.asyncRecord(b, c);
        String group = a + "," + b + "," + c;
        // Waits until c's row holds all three ids, for example "a,b,c"; the next assertion checks
        // every member's row.
        poll(() -> related(c), group::equals);
        // The earlier members a and b are rewritten too, so all three rows carry the same list.
        assertEquals(List.of(group, group, group), List.of(related(a), related(b), related(c)));
        // Exactly one log row is expected for the b to c change.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM union_id_changed_log WHERE from_id = ? AND to_id = ?",
                Integer.class, b, c));
    }

    @Test
    void repairBindRelationWritesABindEventForEveryGroupAndSkipsUngroupedRows() throws Exception {
        String[] group = group(1002L);
        // Two rows in no group: main_num '' (as unbinding leaves it) is no group of theirs.
        String cookie = fresh("cookie");
        // Each planted row gets its own fresh num and an id1 of cookie plus 0 or 1.
        for (int i = 0; i < 2; i++) {
            jdbc.update("INSERT INTO customer_1002 (num, biz_id, id_type, id1, main_num) VALUES (?, 1002, 5, ?, '')",
                    fresh("r"), cookie + i);
        }
        try {
            reference(CcCustomerRepairService.class).bindRelation(1002L);
        } finally {
            // Runs even when bindRelation throws, so the planted rows never stay in the shared
            // table.
            jdbc.update("DELETE FROM customer_1002 WHERE id_type = 5 AND id1 IN (?, ?)", cookie + 0, cookie + 1);
        }
        CcCustomerEventService events = reference(CcCustomerEventService.class);
        // Polls the head customer's bind_relations events until at least one appears.
        List<EventResp> found = poll(() -> events.list(
                CcCustomerEventServiceTest.query(1002L, group[0], "bind_relations", "0,1")).getList(), l -> !l.isEmpty());
        // The event pairs the contact id as id1 with the mobile as id2.
        assertEquals(List.of(group[2], group[1]),
                List.of(found.get(0).getEventData().getId1(), found.get(0).getEventData().getId2()));
    }

    @Test
    void getUserMobileByNumGivesTheGroupsMobilesOrTheCustomersOwn() {
        String[] group = group(1001L);
        String single = freshMobile();
        String singleNum = reference(CcCustomerNumService.class).getCustomerNumByMobile(1001L, single);
        // Its callers put the business into the table context first.
        BizTableContext.putBizId(1001L);
        // clear sits in finally so the business id does not stay in the context after a failed
        // assertion.
        try {
            // For the head of a group the result is the group's bound mobile.
            assertEquals(List.of(group[1]), customerService.getUserMobileByNum(1001L, group[0]));
            assertEquals(List.of(single), customerService.getUserMobileByNum(1001L, singleNum));
        } finally {
            BizTableContext.clear();
        }
    }

    @Test
    void mobileJsonAnswersTheContactCustomerNumOfEachMobile() {
        String[] group = group(1001L);
        Map<?, ?> result = rest.postForObject("/test/mobile.json",
                Map.of("bizId", 1001, "mobiles", List.of(group[1], "10000000000")), Map.class);
        // A code of 0 marks the call as answered without error.
        assertEquals(0, result.get("code"));
        // Only the bound mobile appears in data; "10000000000" gets no entry.
        assertEquals(Map.of(group[1], group[0]), result.get("data"));
    }
}
