/*
 * Tests the asynchronous customer selections of the operator service. Each call returns a
 * 32-character request id at once; the result is later written to the operator_result
 * Elasticsearch index and announced by one Kafka notice keyed by that id. finishedResult polls the
 * index until the status reaches 2 or more, checks the notice, and reduces the result to
 * customer/member pairs. Each test compares these pairs with the customers it set up through the
 * tag and stage services or through direct binding inserts. Fresh ids and tags keep each run's
 * data apart from other rows of business 1001.
 */
package cn.mirevo.customer.center.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.mirevo.customer.center.dto.req.SetStageReq;
import cn.mirevo.customer.center.dto.req.SetTagReq;
import cn.mirevo.customer.center.dto.req.operator.CustomerStageQueryReq;
import cn.mirevo.customer.center.dto.req.operator.CustomerTagQueryReq;
import cn.mirevo.customer.center.dto.req.operator.NewCustomerQueryReq;
import cn.mirevo.customer.center.service.CcCustomerStageService;
import cn.mirevo.customer.center.service.CcCustomerTagService;
import cn.mirevo.customer.center.service.CcOperatorService;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.scrm.common.dto.OperatorResult;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.client.RestHighLevelClient;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class CcOperatorServiceTest extends CustomerJobsTestBase {

    /**
     * Client for reading the stored result documents straight from Elasticsearch.
     */
    @Autowired
    private RestHighLevelClient es;

    /** The stored result once it has ended, and the notice sent for it; as "customer/member" pairs. */
    private Set<String> finishedResult(String requestId) throws InterruptedException {
        // The request id is both the document id and the notice key.
        assertEquals(32, requestId.length());
        // A missing document or a read error yields null, so the poll keeps waiting. The stop
        // check accepts any status of 2 or more, and the next assertion then requires exactly 2,
        // showing the fail reason otherwise.
        OperatorResult result = poll(() -> {
            try {
                GetResponse doc = es.get(new GetRequest("operator_result", "doc", requestId));
                return doc.isExists() ? JacksonUtil.str2Obj(doc.getSourceAsString(), OperatorResult.class) : null;
            } catch (IOException | RuntimeException e) {
                return null; // not indexed yet
            }
        }, r -> r != null && r.getStatus() >= 2);
        assertEquals(2, result.getStatus(), "FINISH, fail reason: " + result.getFailReason());
        assertEquals(BIZ, result.getBizId());
        List<String> notices = kafkaMessages("customer_center_operator_result_notice", requestId);
        // Exactly one notice per request, with status 2 in its body.
        assertEquals(1, notices.size());
        assertTrue(notices.get(0).contains("\"status\":2"), notices.get(0));
        // Pairs are customer id, then member id, collected into a set so order and duplicates do
        // not matter.
        return result.getList().stream().map(i -> i.getCustomerId() + "/" + i.getMemberId()).collect(Collectors.toSet());
    }

    /**
     * Builds a setTags request in which either userId or weworkUserNum names the scope and the
     * other is null.
     */
    private static SetTagReq tags(String customerNum, String source, Long userId, String weworkUserNum,
                                  String... tagIds) {
        SetTagReq req = new SetTagReq();
        req.setBizId(BIZ);
        req.setSource(source);
        req.setCustomerNum(customerNum);
        req.setUserId(userId);
        req.setWeworkUserNum(weworkUserNum);
        req.setTagIds(Lists.newArrayList(tagIds));
        return req;
    }

    /** Customers carrying a tag of every group, by userId or by WeWork user, in any source. */
    @Test
    void customerTagAsyncSelectsCustomersWithATagOfEveryGroup() throws InterruptedException {
        long userId = freshId();
        String weworkUserNum = fresh("ww-");
        String a = fresh("tag-");
        String b = fresh("tag-");
        String both = fresh("cn-");
        String onlyA = fresh("cn-");
        String byWework = fresh("cn-");
        CcCustomerTagService tagService = reference(CcCustomerTagService.class);
        // both holds a and b under userId, and onlyA holds only a. byWework holds a and b under
        // weworkUserNum, split over two sources.
        tagService.setTags(tags(both, "crm", userId, null, a, b));
        tagService.setTags(tags(onlyA, "scrm", userId, null, a));
        tagService.setTags(tags(byWework, "scrm", null, weworkUserNum, a));
        tagService.setTags(tags(byWework, "crm", null, weworkUserNum, b));

        CustomerTagQueryReq req = new CustomerTagQueryReq();
        req.setBizId(BIZ);
        // The map ties userId to weworkUserNum, so tags set under either one count for the same
        // member.
        req.setUserId2WeworkUserNumMap(Maps.newHashMap(Map.of(userId, weworkUserNum)));
        // Two groups of one tag each: a customer must hold a tag from [a] and a tag from [b].
        req.setTagGroups(Lists.newArrayList(Lists.newArrayList(a), Lists.newArrayList(b)));
        String requestId = reference(CcOperatorService.class).customerTagAsync(req);
        // onlyA lacks b and drops out. byWework is reported under member userId, although its tags
        // were set by weworkUserNum.
        assertEquals(Set.of(both + "/" + userId, byWework + "/" + userId), finishedResult(requestId));

        // a third group that no customer has leaves none
        req.getTagGroups().add(Lists.newArrayList(fresh("tag-")));
        assertEquals(Set.of(), finishedResult(reference(CcOperatorService.class).customerTagAsync(req)));
    }

    /** Bound customers whose latest stage is selected, or without a stage when the first stage is. */
    @Test
    void customerStageAsyncSelectsBoundCustomersInTheStages() throws InterruptedException {
        long userId = freshId();
        long first = freshId();
        long chosen = freshId();
        long other = freshId();
        String inChosen = fresh("cn-");
        String noStage = fresh("cn-");
        String inOther = fresh("cn-");
        // userId is bound to three customers; only inChosen and inOther get stages below.
        for (String customerNum : List.of(inChosen, noStage, inOther)) {
            jdbc.update("INSERT INTO customer_binding_1001 (biz_id, user_id, customer_num, source, is_deleted)"
                    + " VALUES (1001, ?, ?, 'scrm', 0)", userId, customerNum);
        }
        // a WeWork user bound to two customers without a stage
        long weworkUser = freshId();
        String weworkUserNum = fresh("ww-");
        String byWework1 = fresh("cn-");
        String byWework2 = fresh("cn-");
        for (String customerNum : List.of(byWework1, byWework2)) {
            jdbc.update("INSERT INTO customer_binding_1001 (biz_id, wework_user_num, customer_num, source, is_deleted)"
                    + " VALUES (1001, ?, ?, 'scrm', 0)", weworkUserNum, customerNum);
        }
        CcCustomerStageService stageService = reference(CcCustomerStageService.class);
        // Each pair is a customer and the stage set for it under userId.
        for (Object[] stage : new Object[][] {{inChosen, chosen}, {inOther, other}}) {
            SetStageReq req = new SetStageReq();
            req.setBizId(BIZ);
            req.setSource("scrm");
            req.setCustomerNum((String) stage[0]);
            req.setUserId(userId);
            req.setStageId((Long) stage[1]);
            stageService.setStage(req);
        }

        CustomerStageQueryReq req = new CustomerStageQueryReq();
        req.setBizId(BIZ);
        // userId maps to an empty weworkUserNum, so its customers are found by userId;
        // weworkUser's customers are found only through weworkUserNum.
        req.setUserIdWeworkUserNumMap(Maps.newHashMap(Map.of(userId, "", weworkUser, weworkUserNum)));
        // Selecting chosen and the first stage traces as follows: inChosen matches by its stage,
        // and noStage and both byWework customers match because having no stage counts as the
        // first stage. inOther is left out.
        req.setStageIds(Sets.newHashSet(first, chosen));
        req.setFirstStageId(first);
        String requestId = reference(CcOperatorService.class).customerStageAsync(req);
        assertEquals(Set.of(inChosen + "/" + userId, noStage + "/" + userId, byWework1 + "/" + weworkUser,
                byWework2 + "/" + weworkUser), finishedResult(requestId));
    }

    /** Type 2: the customers the CRM bound to the users in the time range (stand-in data). */
    @Test
    void newCustomerAsyncSelectsNewlyBoundCustomers() throws InterruptedException {
        NewCustomerQueryReq req = new NewCustomerQueryReq();
        req.setBizId(BIZ);
        req.setUserIds(Lists.newArrayList(2001L, 2002L));
        req.setCustomerType(2);
        // The test inserts no bindings, so the single expected pair comes from data already
        // present for user 2001 in this window with customer type 2.
        req.setBindStart(Date.from(OffsetDateTime.parse("2024-03-01T00:00:00+08:00").toInstant()));
        req.setBindEnd(Date.from(OffsetDateTime.parse("2024-03-31T00:00:00+08:00").toInstant()));
        String requestId = reference(CcOperatorService.class).newCustomerAsync(req);
        assertEquals(Set.of("crm-cust-1001-1/2001"), finishedResult(requestId));
    }
}
