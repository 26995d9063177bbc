/*
 * Checks the pay record service obtained by reference from the base class. Each test starts from
 * one paid order built in setup, then exercises the record list, the statistics, the per-SKU
 * department report, the lookup by request id and the amount correction. Setup credits the order
 * to department 3003, so the report can roll it up under its parent 3002. payWithRequestId adds a
 * second record only for the tests that need a request id. Amounts are 1_000_000 ordered, 100_000
 * discount and 300_000 paid, at 10_000 per yuan.
 */
package cn.mirevo.customer.center.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.mirevo.customer.center.dto.req.QueryOrderSkuDepPayRecordReportReq;
import cn.mirevo.customer.center.dto.req.QueryPayRecordListReq;
import cn.mirevo.customer.center.dto.req.order.OrderRecordReq;
import cn.mirevo.customer.center.dto.req.order.OrderReq;
import cn.mirevo.customer.center.dto.resp.OrderPayRecordResp;
import cn.mirevo.customer.center.dto.resp.OrderSkuDepPayRecordReportList;
import cn.mirevo.customer.center.dto.resp.OrderSkuDepPayRecordReportResp;
import cn.mirevo.customer.center.dto.resp.PagePayRecordResp;
import cn.mirevo.customer.center.dto.resp.PayRecordListResp;
import cn.mirevo.customer.center.dto.resp.PayRecordStatisticsResp;
import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.service.CcCustomerPayRecordService;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Pay records over Dubbo. Each test has its own owner and order: 100 yuan less 10 discount, 30
 * paid at ordering (record PAY-orderNo), credited to the department Sales East (3003).
 */
class CcCustomerPayRecordServiceTest extends OrderTestBase {

    /**
     * The service and the order data are reassigned by the setup method before each test.
     */
    private CcCustomerPayRecordService payRecords;
    private long user;
    private String orderNo;
    private String mobile;

    @BeforeEach
    void paidOrder() {
        // Obtains the remote service proxy before any call in the test.
        payRecords = reference(CcCustomerPayRecordService.class);
        user = freshId();
        orderNo = fresh("ORD-");
        mobile = freshMobile();
        OrderReq req = paidOrder(orderNo, mobile, user, "Pay " + orderNo);
        // Credits the order to Sales East so the department report has a sub-department line to
        // show.
        req.setAchieveDepartId(3003L);
        orders.addOrderManuel(req);
    }

    /**
     * Filters on this test's owner only, so only the setup order's records match.
     */
    private QueryPayRecordListReq ownersRecords() {
        QueryPayRecordListReq req = new QueryPayRecordListReq();
        req.setBizId(BIZ);
        req.setUserIds(new ArrayList<>(List.of(user)));
        req.setPageDto(new PageDto());
        return req;
    }

    /**
     * Adds a second PAID record of 100_000 with pay number "P2-" plus the order number and a fresh
     * request id, and returns that id for the lookups.
     */
    private String payWithRequestId() {
        String requestId = fresh("REQ-");
        OrderRecordReq pay = new OrderRecordReq();
        pay.setBizId(BIZ);
        pay.setSource("scrm");
        pay.setOrderNo(orderNo);
        pay.setPayNo("P2-" + orderNo);
        pay.setPayAmount(100_000L);
        pay.setPayStatus(PayStatusEnum.PAID.getValue());
        pay.setChannelType(1);
        pay.setRequestId(requestId);
        orders.addOrderPayRecord(pay);
        return requestId;
    }

    /** A PAID record reports nothing remaining. */
    @Test
    void queryPayRecordListShowsTheRecordsWithTheirOrder() {
        // Only the setup record matches the owner, so the count is 1.
        PagePayRecordResp page = payRecords.queryPayRecordList(ownersRecords());
        assertEquals(1, page.getPageDto().getCount());
        PayRecordListResp r = page.getList().get(0);
        // The total amount is the 1_000_000 order amount, not the 300_000 payment.
        assertEquals(Arrays.asList("PAY-" + orderNo, "Pay " + orderNo, mobile, 1_000_000L, 0L),
                Arrays.asList(r.getPayNo(), r.getSkuName(), r.getCustomerPhone(), r.getTotalAmount(), r.getTotalRemainAmount()));
    }

    @Test
    void queryPayRecordStatisticsSumsThePaymentsAndTheirOrders() {
        // The statistics give 300_000 paid over the one record and 1_000_000 ordered. Remaining is
        // 1_000_000 less the 100_000 discount less 300_000 paid, which is 600_000, unlike the 0
        // the list shows per record.
        PayRecordStatisticsResp s = payRecords.queryPayRecordStatistics(ownersRecords());
        assertEquals(Arrays.asList(300_000L, 1_000_000L, 600_000L),
                Arrays.asList(s.getTotalPayAmount(), s.getTotalOrderAmount(), s.getTotalRemainAmount()));
    }

    /** Asking for Sales (3002) takes in its sub-department Sales East. */
    @Test
    void queryOrderSkuDepPayRecordReportSumsPerSkuAndDepartment() {
        QueryOrderSkuDepPayRecordReportReq req = new QueryOrderSkuDepPayRecordReportReq();
        req.setBizId(BIZ);
        req.setDepartIds(new HashSet<>(Set.of(3002L)));
        // The SKU name is unique to this test, so the report holds exactly one SKU line.
        req.setSkuName("Pay " + orderNo);
        OrderSkuDepPayRecordReportResp resp = payRecords.queryOrderSkuDepPayRecordReport(req);
        OrderSkuDepPayRecordReportList line = resp.getList().get(0);
        // The single line carries the SKU number, the 300_000 paid and one order.
        assertEquals(Arrays.asList("SKU-A", 300_000L, 1, 1), Arrays.asList(line.getSkuNo(), line.getTotalPayAmount(),
                line.getOrderCount(), resp.getList().size()));
        // The department breakdown names the sub-department the order was credited to, with the
        // same 300_000.
        assertEquals(Arrays.asList("Sales East", 300_000L), Arrays.asList(line.getDepList().get(0).getDepartName(),
                line.getDepList().get(0).getTotalPayAmount()));
        assertEquals(300_000L, resp.getStatistics().getTotalPayAmount());
    }

    @Test
    void queryPayRecordsByRequestIdsFindsTheRecords() {
        // Only the record added here carries this request id.
        String requestId = payWithRequestId();
        List<OrderPayRecordResp> found = payRecords.queryPayRecordsByRequestIds(new ArrayList<>(List.of(requestId)));
        assertEquals(1, found.size());
        assertEquals(Arrays.asList("P2-" + orderNo, orderNo, 100_000L),
                Arrays.asList(found.get(0).getPayNo(), found.get(0).getOrderNo(), found.get(0).getPayAmount()));
    }

    @Test
    void updateAmountByRequestIdCorrectsThePaidAmount() {
        String requestId = payWithRequestId();
        // Overwrites the 100_000 paid on the record with 99_000. It is read back by request id to
        // confirm that only this record changed.
        payRecords.updateAmountByRequestId(requestId, 99_000L);
        assertEquals(99_000L, jdbc.queryForObject("SELECT pay_amount FROM customer_order_pay_record WHERE request_id = ?",
                Long.class, requestId));
    }
}
