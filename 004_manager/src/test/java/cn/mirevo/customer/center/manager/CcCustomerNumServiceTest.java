/*
 * Tests the customer-number service on business 1001: getting or creating a number for each kind
 * of identity, batch and read-only lookups, and grouping identities under a main number through
 * binds. It also covers reading attributes across a group, the union-id Kafka sync and concurrent
 * creation. Results are checked in several places: the customer_1001 rows (id_type, id1, id2,
 * main_num) and customer_detail_1001 through JdbcTemplate, the customer_event_1001 Elasticsearch
 * index for bind events, and a Kafka topic for the union-id message. Every test uses fresh
 * identities, so rows from earlier runs or other tests cannot match. The helpers at the end read
 * these stores without going through the service.
 */
package cn.mirevo.customer.center.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.mirevo.customer.center.dto.resp.CustomerDetailResp;
import cn.mirevo.customer.center.service.CcCustomerNumService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * CcCustomerNumService over Dubbo, on business 1001 with fresh identities per run. id types:
 * 0 contact, 1 mobile, 2 official account, 3 mini program, 5 H5 cookie, 6 WeCom open id.
 */
class CcCustomerNumServiceTest extends DubboTestBase {

    /**
     * BIZ is the business id passed to the service; the raw queries below spell out the matching
     * 1001 table and index suffixes.
     */
    private static final long BIZ = 1001L;
    /**
     * The app ids are fixed and shared by all tests; the open ids and union ids paired with them
     * are fresh in each test.
     */
    private static final String OFFICIAL = "wx-official-1001";
    private static final String MINI = "wx-mini-1001";
    /** The stand-in CRM knows this mobile, as net-school user ns-user-1. */
    private static final String CRM_MOBILE = "13800001001";

    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private RestHighLevelClient es;
    /**
     * Injected from the kafka.topic.netschool.unionIdUpdate property, so the sync test reads
     * whichever topic that property names.
     */
    @Value("${kafka.topic.netschool.unionIdUpdate}")
    private String unionIdTopic;

    private CcCustomerNumService service;

    @BeforeEach
    void connect() {
        service = reference(CcCustomerNumService.class);
    }

    @Test
    void identitiesGetOneNumberEachAndAUnionIdGroupsThem() {
        String mobile = freshMobile();
        String num = service.getCustomerNumByMobile(BIZ, mobile);
        // Type 1 with the mobile as the first identifier must resolve to the number already
        // created for that mobile rather than a new one.
        assertEquals(num, service.getCustomerNumByType(BIZ, 1, mobile, null, null));
        assertEquals(List.of(num), service.getCustomerNumsByMobile(BIZ, mobile));
        // A mobile is stored in id1 with an empty id2, and exactly one detail row is created for
        // the new number.
        assertRow(num, 1, mobile, "");
        assertEquals(1, detailCount(num));
        String contact = fresh("wm"), cookie = fresh("ck"), openId = fresh("wo");
        // Contact ids, H5 cookies and WeCom open ids are stored like mobiles, with the identifier
        // in id1 and an empty id2, under id types 0, 5 and 6.
        assertRow(service.getCustomerNumByWeworkContactId(BIZ, contact, null), 0, contact, "");
        assertRow(service.getCustomerNumByH5Cookie(BIZ, cookie), 5, cookie, "");
        assertRow(service.getCustomerNumByWeworkOpenId(BIZ, openId), 6, openId, "");
        assertEquals(1, service.getCustomerNumsByH5Cookie(BIZ, cookie).size());
        assertEquals(1, service.getCustomerNumsByWeworkOpenId(BIZ, openId).size());

        String union = fresh("un"), officialOpen = fresh("oo"), miniOpen = fresh("mo"), contact2 = fresh("wm");
        // App-scoped identities store the app id in id1 and the open id in id2; this one and the
        // mini-program identity share one union id.
        String official = service.getCustomerNumByOfficialFans(BIZ, OFFICIAL, officialOpen, union);
        assertRow(official, 2, OFFICIAL, officialOpen);
        String mini = service.getCustomerNumByMiniProgram(BIZ, MINI, miniOpen, union);
        assertRow(mini, 3, MINI, miniOpen);
        // The shared union id puts the mini-program number in the official-account number's group,
        // and the official number is listed first.
        assertEquals(List.of(official, mini), service.getCustomerNumsByMiniProgram(BIZ, MINI, miniOpen, union));
        // A new contact with the same union id joins too, giving three numbers. Every one of them
        // has the official-account number as main_num, because that number was created first with
        // this union id.
        List<String> group = service.getCustomerNumsByWeworkContactId(BIZ, contact2, union);
        assertEquals(3, group.size());
        assertEquals(group, service.getCustomerNumsByOfficialFans(BIZ, OFFICIAL, officialOpen, union));
        group.forEach(n -> assertEquals(official, mainNum(n)));
        // The merge is expected to index at least one event under the mini-program number.
        assertFalse(events(mini).isEmpty());
    }

    @Test
    void batchOfMobilesGetsNumbersAndCreatesOnlyTheMissing() {
        String known = freshMobile(), fresh = freshMobile();
        String knownNum = service.getCustomerNumByMobile(BIZ, known);
        // The input holds a duplicate and an empty string; the result is keyed by the two real
        // mobiles only, and the new mobile ends up with a single row.
        Map<String, String> nums = service.batchGetCustomerNumByMobile(BIZ, Arrays.asList(known, fresh, fresh, ""));
        assertEquals(Set.of(known, fresh), nums.keySet());
        assertEquals(knownNum, nums.get(known));
        assertRow(nums.get(fresh), 1, fresh, "");
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM customer_1001 WHERE id1 = ?", Integer.class, fresh));
    }

    @Test
    void lookupsAndExistenceChecksReadWithoutCreating() {
        String contact = fresh("wm"), mobile = freshMobile(), lone = freshMobile(), miniOpen = fresh("mo");
        // The existence check and the contact lookup must not create anything, as the zero row
        // count confirms. An unknown mobile yields an empty string rather than null.
        assertFalse(service.mobileIsExist(BIZ, lone));
        assertEquals("", service.getContactCustomerNumByMobile(BIZ, lone));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM customer_1001 WHERE id1 = ?", Integer.class, lone));
        assertTrue(service.bindWeworkContactAndMobile(BIZ, contact, mobile, "wework_auth"));
        String contactNum = service.getCustomerNumByWeworkContactId(BIZ, contact, null);
        assertTrue(service.mobileIsExist(BIZ, mobile));
        assertEquals(contactNum, service.getContactCustomerNumByMobile(BIZ, mobile));
        // lone now has a number but no contact, so the batch contact lookup leaves it out.
        // Likewise the unknown contact id is absent from the butchGetCustomerNumByContactId map.
        service.getCustomerNumByMobile(BIZ, lone);
        assertEquals(Map.of(mobile, contactNum), service.batchGetContactCustomerNumByMobile(BIZ, Arrays.asList(mobile, lone)));
        assertEquals(Map.of(contact, contactNum), service.butchGetCustomerNumByContactId(BIZ, Arrays.asList(contact, fresh("wm"))));
        // The check is false before the mini-program number exists and true afterwards, and it
        // becomes false again when a union id is passed that does not match.
        assertFalse(service.appIdAndOpenIdIsExistByMiniProgram(BIZ, MINI, miniOpen, null));
        service.getCustomerNumByMiniProgram(BIZ, MINI, miniOpen, null);
        assertTrue(service.appIdAndOpenIdIsExistByMiniProgram(BIZ, MINI, miniOpen, null));
        assertFalse(service.appIdAndOpenIdIsExistByMiniProgram(BIZ, MINI, miniOpen, fresh("un")));
    }

    @Test
    void groupHasAMainNumberAndMembers() {
        String mobile1 = freshMobile(), mobile2 = freshMobile(), contact = fresh("wm");
        assertTrue(service.bindWeworkContactAndMobile(BIZ, contact, mobile1, "wework_auth"));
        // mobile1 is already grouped under the contact, so binding mobile2 to it adds mobile2 to
        // that same group.
        assertTrue(service.bindMobile1AndMobile2(BIZ, mobile1, mobile2, "1"));
        String contactNum = service.getCustomerNumByWeworkContactId(BIZ, contact, null);
        String num1 = service.getCustomerNumByMobile(BIZ, mobile1), num2 = service.getCustomerNumByMobile(BIZ, mobile2);
        // The contact's number is the head. getCustomerNums lists all three members, while
        // getLeadsCustomerNum lists only the two mobile numbers and not the head.
        assertEquals(contactNum, service.getMainNum(BIZ, num2));
        assertEquals(Set.of(contactNum, num1, num2), Set.copyOf(service.getCustomerNums(BIZ, num1)));
        assertEquals(Set.of(num1, num2), Set.copyOf(service.getLeadsCustomerNum(BIZ, contactNum)));
        String lone = service.getCustomerNumByMobile(BIZ, freshMobile());
        // A number in no group comes back as a one-element list holding itself.
        assertEquals(List.of(lone), service.getCustomerNums(BIZ, lone));
    }

    @Test
    void groupAttributesComeFromAllItsRows() {
        String contact = fresh("wm"), mobile = freshMobile(), union = fresh("un"), officialOpen = fresh("oo"), miniOpen = fresh("mo");
        assertTrue(service.bindWeworkContactAndMobile(BIZ, contact, mobile, "wework_auth"));
        assertTrue(service.bindOfficialAccountAndMobile(BIZ, OFFICIAL, officialOpen, union, mobile));
        assertTrue(service.bindMiniProgramAndMobile(BIZ, MINI, miniOpen, mobile));
        String mobileNum = service.getCustomerNumByMobile(BIZ, mobile);
        String contactNum = service.getCustomerNumByWeworkContactId(BIZ, contact, null);
        // The group's head, which the last assertion maps to the group's mobile just as it maps
        // the mobile's own number.
        String head = mainNum(mobileNum);
        String lone = service.getCustomerNumByMobile(BIZ, freshMobile());

        // Attributes are read across the whole group: asking with the mobile's number returns the
        // contact id, app ids and union id that were bound to other rows in the group.
        assertEquals(contact, service.getWeworkContactId(BIZ, mobileNum));
        // Per-number maps contain every number asked for, with "" where a lone number has no
        // value. getUnionIds is the exception: its map leaves the lone number out.
        assertEquals(Map.of(mobileNum, contact, contactNum, contact, lone, ""),
                service.getWeworkContactId(BIZ, Arrays.asList(mobileNum, contactNum, lone)));
        assertEquals(List.of(OFFICIAL), service.getOfficialAppId(BIZ, mobileNum));
        assertEquals(Map.of(mobileNum, OFFICIAL, lone, ""), service.getOfficialAppId(BIZ, Arrays.asList(mobileNum, lone)));
        assertEquals(List.of(MINI), service.getMiniAppId(BIZ, mobileNum));
        assertEquals(Map.of(mobileNum, MINI, lone, ""), service.getMiniAppId(BIZ, Arrays.asList(mobileNum, lone)));
        assertEquals(List.of(union), service.getUnionIds(BIZ, mobileNum));
        assertEquals(Map.of(mobileNum, List.of(union)), service.getUnionIds(BIZ, Arrays.asList(mobileNum, lone)));
        assertEquals(List.of(mobile), service.getMobileByUnionId(BIZ, union, null));
        assertEquals(mobile, service.getMobileByContactId(BIZ, contact));
        assertEquals(List.of(mobile), service.getMobilesByContactId(BIZ, contact));
        assertEquals(Map.of(mobileNum, mobile, head, mobile), service.getMobileByCustomerNums(BIZ, Arrays.asList(mobileNum, head)));
    }

    @Test
    void bindsMergeIdentitiesIntoOneGroup() {
        String contact = fresh("wm"), wecomOpen = fresh("wo"), mobile1 = freshMobile(), mobile2 = freshMobile();
        String miniOpen = fresh("mo"), officialOpen = fresh("oo"), union = fresh("un");
        assertTrue(service.bindWeworkContactAndMobile(BIZ, contact, mobile1, "wework_auth"));
        String contactNum = service.getCustomerNumByWeworkContactId(BIZ, contact, null);
        assertEquals(contactNum, mainNum(service.getCustomerNumByMobile(BIZ, mobile1)));
        // The bind event is indexed under the contact's number, and its eventData holds the
        // contact as id1 and the mobile as id2.
        assertTrue(events(contactNum).stream().anyMatch(e -> contact.equals(((Map<?, ?>) e.get("eventData")).get("id1"))
                && mobile1.equals(((Map<?, ?>) e.get("eventData")).get("id2"))));
        assertTrue(service.bindContactIdAndOpenId(BIZ, wecomOpen, contact, "wework_auth"));
        assertTrue(service.bindMobile1AndMobile2(BIZ, mobile2, mobile1, "2"));
        assertTrue(service.bindMiniProgramAndMobile(BIZ, MINI, miniOpen, mobile2));
        assertTrue(service.bindOfficialAccountAndMobile(BIZ, OFFICIAL, officialOpen, union, mobile1));
        List<String> group = service.getCustomerNums(BIZ, contactNum);
        // The six numbers are the contact, the WeCom open id, both mobiles and the mini-program
        // and official-account identities. All of them point at one head, which has a single
        // detail row.
        assertEquals(6, group.size());
        String head = mainNum(contactNum);
        group.forEach(n -> assertEquals(head, mainNum(n)));
        assertEquals(1, detailCount(head));
    }

    @Test
    void touchSyncIsAssociateSendsTheGroupsUnionIdForACrmCustomer() throws Exception {
        String union = fresh("un"), officialOpen = fresh("oo");
        String official = service.getCustomerNumByOfficialFans(BIZ, OFFICIAL, officialOpen, union);
        // Binding the official account to CRM_MOBILE brings a mobile the CRM knows into the
        // union-id group.
        assertTrue(service.bindOfficialAccountAndMobile(BIZ, OFFICIAL, officialOpen, union, CRM_MOBILE));
        service.touchSyncIsAssociate(BIZ, official, 2);
        // Exactly one message mentioning the official number is expected. Its JSON must name
        // business 1001, the CRM user id and one of the group's union ids.
        List<String> messages = kafkaMessages(unionIdTopic, official);
        assertEquals(1, messages.size());
        Map<?, ?> message = new ObjectMapper().readValue(messages.get(0), Map.class);
        // Jackson reads small JSON numbers as Integer, so bizId is compared with the int 1001 and
        // not with the long BIZ.
        assertEquals(1001, message.get("bizId"));
        assertEquals("ns-user-1", message.get("userId"));
        assertTrue(service.getUnionIds(BIZ, official).contains((String) message.get("unionId")));
    }

    @Test
    void oneIdentityAskedForAtOnceGetsOneNumber() throws Exception {
        String mobile = freshMobile();
        // Eight threads ask for the same new mobile at once, and invokeAll waits for all of them
        // to finish. The table must then hold one row for that mobile, and every caller must have
        // received the same number.
        ExecutorService callers = Executors.newFixedThreadPool(8);
        try {
            List<Future<String>> nums = callers.invokeAll(Collections.nCopies(8, () -> service.getCustomerNumByMobile(BIZ, mobile)));
            assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM customer_1001 WHERE id1 = ?", Integer.class, mobile));
            for (Future<String> num : nums) {
                assertEquals(service.getCustomerNumByMobile(BIZ, mobile), num.get());
            }
        } finally {
            callers.shutdown();
        }
    }

    @Test
    void mergingKeepsTheCompanyNames() {
        String contact = fresh("wm");
        String contactNum = service.getCustomerNumByWeworkContactId(BIZ, contact, null);
        // The company names are written straight onto the contact's detail row before the bind;
        // afterwards the head's detail row is expected to still carry both names.
        jdbc.update("UPDATE customer_detail_1001 SET corp_name = 'Acme', corp_full_name = 'Acme Ltd' WHERE customer_num = ?", contactNum);
        assertTrue(service.bindWeworkContactAndMobile(BIZ, contact, freshMobile(), "wework_auth"));
        Map<String, Object> detail = detail(mainNum(contactNum));
        assertEquals(Arrays.asList("Acme", "Acme Ltd"), Arrays.asList(detail.get("corp_name"), detail.get("corp_full_name")));
    }

    @Test
    void aContactJoiningAGroupWithoutMobileGetsItsDetailAndTheDetailByContactIdReadsIt() {
        String union = fresh("un"), contact = fresh("wm");
        // No mobile is ever bound here: the contact joins the official account's group only
        // through the shared union id, yet it still gets its own detail row.
        String official = service.getCustomerNumByOfficialFans(BIZ, OFFICIAL, fresh("oo"), union);
        String contactNum = service.getCustomerNumByWeworkContactId(BIZ, contact, union);
        assertEquals(1, detailCount(contactNum));
        // Looked up by the contact id alone, the detail reports the contact's own number and gives
        // the official-account number as its main number.
        CustomerDetailResp resp = service.getCustomerDetailByType(BIZ, contact);
        assertEquals(List.of(contactNum, official), Arrays.asList(resp.getCustomerNum(), resp.getMainNum()));
    }

    /**
     * Compares id_type, id1 and id2 of one row at once. List.of rejects nulls, so a null column
     * fails with an exception instead of an assertion mismatch.
     */
    private void assertRow(String num, int type, String id1, String id2) {
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM customer_1001 WHERE num = ?", num);
        assertEquals(List.of(type, id1, id2), List.of(row.get("id_type"), row.get("id1"), row.get("id2")));
    }

    private String mainNum(String num) {
        return jdbc.queryForObject("SELECT main_num FROM customer_1001 WHERE num = ?", String.class, num);
    }

    private Map<String, Object> detail(String customerNum) {
        return jdbc.queryForMap("SELECT * FROM customer_detail_1001 WHERE customer_num = ?", customerNum);
    }

    /**
     * Counting rather than reading lets tests assert that exactly one detail row exists for a
     * number.
     */
    private int detailCount(String num) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM customer_detail_1001 WHERE customer_num = ?", Integer.class, num);
    }

    /** The bind events indexed for the customer num, waiting up to 10 s for the first. */
    private List<Map<String, Object>> events(String customerNum) {
        // 40 tries with a 250 ms sleep between them make up the 10 s wait. Only the first page of
        // hits from the customerNum match is returned, and any search or interrupt failure is
        // rethrown unchecked.
        try {
            for (int i = 0; i < 40; i++) {
                SearchHit[] hits = es.search(new SearchRequest("customer_event_" + BIZ).source(new SearchSourceBuilder()
                        .query(QueryBuilders.matchQuery("customerNum", customerNum)))).getHits().getHits();
                if (hits.length > 0) {
                    return Arrays.stream(hits).map(SearchHit::getSourceAsMap).collect(Collectors.toList());
                }
                Thread.sleep(250);
            }
            // After 40 empty searches the result is an empty list, so callers check for emptiness
            // instead of handling a timeout.
            return List.of();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
