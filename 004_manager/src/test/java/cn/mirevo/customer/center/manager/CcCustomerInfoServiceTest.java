/*
 * Checks the customer-page service against data created through the customer-number, order, stage
 * and follow-record services. Results are read either from the page service's responses or
 * directly from the customer_1001 and customer_detail_1001 tables. Each test makes fresh mobiles
 * or ids, gets or creates customer numbers for them, and then binds or records what the page
 * service should reflect. The timeline test writes five follow records of different types and
 * reads each back from its own log query; these reads are polled because the records do not appear
 * at once. The mobile tests trace how binding and unbinding change main_num and which row keeps
 * the detail.
 */
package cn.mirevo.customer.center.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.mirevo.customer.center.dto.req.CustomerInfoPageReq;
import cn.mirevo.customer.center.dto.req.ModMobileReq;
import cn.mirevo.customer.center.dto.req.QueryBindStatusReq;
import cn.mirevo.customer.center.dto.req.SetStageReq;
import cn.mirevo.customer.center.dto.req.follow.AllocateInfoDto;
import cn.mirevo.customer.center.dto.req.follow.CsTag;
import cn.mirevo.customer.center.dto.req.follow.FollowReq;
import cn.mirevo.customer.center.dto.req.follow.JsonContentDto;
import cn.mirevo.customer.center.dto.req.follow.LeadTransferDto;
import cn.mirevo.customer.center.dto.req.follow.RadarInfoDto;
import cn.mirevo.customer.center.dto.req.follow.TagInfoDto;
import cn.mirevo.customer.center.dto.resp.CustomerDetailResp;
import cn.mirevo.customer.center.dto.resp.CustomerRouteResp;
import cn.mirevo.customer.center.enums.CustomerFollowType;
import cn.mirevo.customer.center.service.CcCustomerFollowRecordService;
import cn.mirevo.customer.center.service.CcCustomerInfoService;
import cn.mirevo.customer.center.service.CcCustomerNumService;
import cn.mirevo.customer.center.service.CcCustomerStageService;

import com.google.common.collect.Lists;
import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The customer page over Dubbo: detail, stage, orders, the follow-record timelines, and changing
 * or looking up a customer's mobiles.
 */
class CcCustomerInfoServiceTest extends OrderTestBase {

    private CcCustomerInfoService info;
    private CcCustomerNumService nums;

    /**
     * The two services are looked up again before every test; no other state is held between
     * tests.
     */
    @BeforeEach
    void services() {
        info = reference(CcCustomerInfoService.class);
        nums = reference(CcCustomerNumService.class);
    }

    /**
     * Reads a number's group head straight from the table; the assertions below treat an empty
     * string as belonging to no group.
     */
    private String mainNum(String num) {
        return jdbc.queryForObject("SELECT main_num FROM customer_1001 WHERE num = ?", String.class, num);
    }

    /**
     * Default paging for one customer, shared by the order query and every timeline query.
     */
    private CustomerInfoPageReq page(String customerNum) {
        CustomerInfoPageReq req = new CustomerInfoPageReq();
        req.setBizId(BIZ);
        req.setCustomerNum(customerNum);
        req.setPageDto(new PageDto());
        return req;
    }

    @Test
    void queryCustomerDetailGathersTheGroupsMobiles() {
        String a = freshMobile();
        String b = freshMobile();
        String numA = nums.getCustomerNumByMobile(BIZ, a);
        String numB = nums.getCustomerNumByMobile(BIZ, b);
        // Binding a to b makes numA the head. The detail requested through numB therefore reports
        // numA as its main number and lists both mobiles in bind order.
        assertTrue(nums.bindMobile1AndMobile2(BIZ, a, b, "test"));

        CustomerDetailResp resp = info.queryCustomerDetail(BIZ, numB);
        assertEquals(numA, resp.getMainNum());
        assertEquals(List.of(a, b), List.of(resp.getMobile1(), resp.getMobile2()));
        // id1 is the mobile of the number that was queried (b), not the head's mobile.
        assertEquals(b, resp.getId1());
    }

    @Test
    void queryCustomerStageAndQueryOrderInfoShowTheLatestStageAndTheOrders() {
        String mobile = freshMobile();
        String orderNo = fresh("ORD-");
        orders.addOrderManuel(order(orderNo, mobile, freshId(), "Page"));
        String num = nums.getCustomerNumByMobile(BIZ, mobile);
        SetStageReq stage = new SetStageReq();
        stage.setBizId(BIZ);
        stage.setSource("scrm");
        stage.setCustomerNum(num);
        // Stage 41 and its remark are expected back unchanged as the customer's current stage.
        stage.setStageId(41L);
        stage.setRemark("interested");
        reference(CcCustomerStageService.class).setStage(stage);

        assertEquals(41L, info.queryCustomerStage(BIZ, num).getStageId());
        assertEquals("interested", info.queryCustomerStage(BIZ, num).getRemark());
        // The order page for this customer is expected to begin with the order added above for the
        // same mobile.
        assertEquals(orderNo, info.queryOrderInfo(page(num)).getOrderInfoResps().get(0).getOrderNo());
    }

    /**
     * Each record's view content is "viewed " plus the enum constant name; the basic-log check
     * below relies on this and expects "viewed MOD_CUSTOMER".
     */
    private static FollowReq follow(String customerNum, CustomerFollowType type, JsonContentDto content) {
        FollowReq req = new FollowReq();
        req.setBizId(BIZ);
        req.setSource("scrm");
        req.setCustomerNum(customerNum);
        req.setWeworkUserNum("zhangsan");
        req.setWeworkUserName("Zhang San");
        req.setFollowType(type.getValue());
        req.setViewContent("viewed " + type);
        req.setFollowTime(new Date());
        req.setJsonContent(content);
        return req;
    }

    @Test
    void routeAndLogTimelinesReadTheirFollowRecords() throws InterruptedException {
        // Each of the five follow types feeds one timeline: RADAR the route, MOD_CUSTOMER the
        // basic log, MOD_TAG the tag log, LEADS_BIND_OR_RELEASE the release log and INHERIT the
        // inherit log.
        String num = nums.getCustomerNumByMobile(BIZ, freshMobile());
        JsonContentDto radar = new JsonContentDto();
        radar.setRadarInfo(new RadarInfoDto());
        radar.getRadarInfo().setTitle("Brochure");
        JsonContentDto tag = new JsonContentDto();
        tag.setTagInfo(new TagInfoDto());
        CsTag vip = new CsTag();
        vip.setTagName("VIP");
        tag.getTagInfo().setNewTag(Lists.newArrayList(vip));
        JsonContentDto release = new JsonContentDto();
        release.setLeadTransfer(new LeadTransferDto());
        release.getLeadTransfer().setReleaseReason("no answer");
        JsonContentDto inherit = new JsonContentDto();
        inherit.setAllocateInfo(new AllocateInfoDto());
        // The takeover user id is passed as a string and is expected back from the inherit log as
        // the same string.
        inherit.getAllocateInfo().setTakeoverUserId("2002");
        CcCustomerFollowRecordService records = reference(CcCustomerFollowRecordService.class);
        records.add(follow(num, CustomerFollowType.RADAR, radar));
        records.add(follow(num, CustomerFollowType.MOD_CUSTOMER, new JsonContentDto()));
        records.add(follow(num, CustomerFollowType.MOD_TAG, tag));
        records.add(follow(num, CustomerFollowType.LEADS_BIND_OR_RELEASE, release));
        records.add(follow(num, CustomerFollowType.INHERIT, inherit));

        // Every query is polled until it returns non-null, and only the first entry of its list is
        // checked.
        CustomerRouteResp route = poll(() -> info.queryCustomerRouteInfo(page(num)), Objects::nonNull);
        assertEquals("Brochure", route.getRouteInfoResps().get(0).getRadarInfoResp().getRadarTitle());
        assertEquals("viewed MOD_CUSTOMER", poll(() -> info.queryBasicLog(page(num)), Objects::nonNull)
                .getInfoLogResps().get(0).getModContent());
        // The tag log's text is a fixed prefix, then the new tag name in double quotes, then a
        // newline.
        assertEquals("新增\"VIP\"\n", poll(() -> info.queryTagLog(page(num)), Objects::nonNull)
                .getRespList().get(0).getModContent());
        assertEquals("no answer", poll(() -> info.queryReleaseLog(page(num)), Objects::nonNull)
                .getRespList().get(0).getReleaseReason());
        assertEquals("2002", poll(() -> info.queryInheritLog(page(num)), Objects::nonNull)
                .getLogResps().get(0).getTakeoverUserId());
    }

    /**
     * Keeping mobile B of the group A (head), B, C unbinds A and C: B becomes the head and takes
     * A's detail, then C leaves B alone.
     */
    @Test
    void modCustomerMobilesUnbindsTheMobilesNotKeptAndHandsTheHeadsDetailOn() {
        String a = freshMobile();
        String b = freshMobile();
        String c = freshMobile();
        String numA = nums.getCustomerNumByMobile(BIZ, a);
        String numB = nums.getCustomerNumByMobile(BIZ, b);
        String numC = nums.getCustomerNumByMobile(BIZ, c);
        // Both binds use a as the first mobile, so A heads a group of A, B and C before the
        // change.
        nums.bindMobile1AndMobile2(BIZ, a, b, "test");
        nums.bindMobile1AndMobile2(BIZ, a, c, "test");

        ModMobileReq req = new ModMobileReq();
        req.setBizId(BIZ);
        req.setCustomerNum(numB);
        req.setMobile1(b);
        req.setName("Keeper " + b);
        req.setModuleType("test");
        // The request names B's number and keeps only b as a mobile, so a and c are the mobiles to
        // unbind.
        info.modCustomerMobiles(req);

        // All three rows end with an empty main_num, so no group remains. B has exactly one detail
        // row, and it holds the name from the request.
        assertEquals(List.of("", "", ""), List.of(mainNum(numA), mainNum(numB), mainNum(numC)));
        assertEquals(List.of("Keeper " + b), jdbc.queryForList("SELECT name FROM customer_detail_1001 WHERE customer_num = ?",
                String.class, numB));
    }

    @Test
    void updateMobileByCustomerNumRewritesTheMobile() {
        String num = nums.getCustomerNumByMobile(BIZ, freshMobile());
        String mobile = freshMobile();
        // The customer number stays the same; only the mobile in its id1 column is replaced.
        info.updateMobileByCustomerNum(BIZ, num, mobile);
        assertEquals(mobile, jdbc.queryForObject("SELECT id1 FROM customer_1001 WHERE num = ?", String.class, num));
    }

    @Test
    void queryContactIdByMobilesAndQueryBindStatusSeeTheGroup() {
        String contactId = fresh("wm-");
        String mobile = freshMobile();
        // This bind puts the contact and the mobile in one group; contactNum is the contact's own
        // number within it.
        nums.bindWeworkContactAndMobile(BIZ, contactId, mobile, "wework_auth");
        String contactNum = nums.getCustomerNumByWeworkContactId(BIZ, contactId, null);
        // The result is keyed by the mobile asked about, and its value is the contact id bound to
        // that mobile.
        assertEquals(Map.of(mobile, contactId), info.queryContactIdByMobiles(BIZ, Lists.newArrayList(mobile)));

        QueryBindStatusReq req = new QueryBindStatusReq();
        req.setBizId(BIZ);
        req.setMobile(mobile);
        // queryBindStatus is expected to be true when the mobile's group is unrelated to the given
        // customer, here a fresh number, and false when the customer is the contact already bound
        // to that mobile.
        req.setCustomerNum(nums.getCustomerNumByMobile(BIZ, freshMobile()));
        assertTrue(info.queryBindStatus(req));
        req.setCustomerNum(contactNum);
        assertFalse(info.queryBindStatus(req));
    }
}
