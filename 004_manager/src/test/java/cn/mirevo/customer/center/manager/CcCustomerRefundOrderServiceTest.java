/*
 * Exercises the refund service against one freshly paid order per test. Results are checked by
 * direct SQL on customer_refund_order, refund_transfer_record and refund_approval_record, and by
 * Kafka messages on the approval topic. Each test starts with refundOrder on a request built by
 * apply, and the refund num it returns keys every later call, query and message lookup. Status
 * changes the refund service does not make itself come from the order service's refundOrder
 * callback or from plain SQL updates. The refund no "RF-" plus the order number links the
 * application, the callback, setRefundRecord and the finance push.
 */
package cn.mirevo.customer.center.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.mirevo.customer.center.dto.req.ApprovalReq;
import cn.mirevo.customer.center.dto.req.PushRefund2YyReq;
import cn.mirevo.customer.center.dto.req.QueryRefundOrderListReq;
import cn.mirevo.customer.center.dto.req.order.OrderReq;
import cn.mirevo.customer.center.dto.req.order.RefundOrderReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderRefundInfoReq;
import cn.mirevo.customer.center.dto.resp.RefundOrderInfo;
import cn.mirevo.customer.center.dto.resp.RefundOrderListResp;
import cn.mirevo.customer.center.dto.resp.RefundOrderTotalResp;
import cn.mirevo.customer.center.enums.ApprovalStatus;
import cn.mirevo.customer.center.enums.RefundStatusEnum;
import cn.mirevo.customer.center.enums.RefundTypeEnum;
import cn.mirevo.customer.center.service.CcCustomerRefundOrderService;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Refund applications over Dubbo on paid orders of 1001: approval by the users 2001 (zhangsan),
 * 2002 (lisi) and 2003 (wangwu), transfers, lookups, the back-office list and the finance push.
 */
class CcCustomerRefundOrderServiceTest extends OrderTestBase {

    /**
     * Approval notifications arrive on this topic keyed by "inner:" plus the refund num, which
     * approvalMessagesUntil polls.
     */
    private static final String APPROVAL_TOPIC = "customer_center_approval_msg";

    private CcCustomerRefundOrderService refunds;
    private String orderNo;
    private String mobile;

    /**
     * Runs before each test, so every test owns a distinct order number and mobile. The order
     * belongs to user 2001, and its SKU name, "Refund " plus the order number, is what the list
     * assertions expect back.
     */
    @BeforeEach
    void paidOrder() {
        refunds = reference(CcCustomerRefundOrderService.class);
        orderNo = fresh("ORD-");
        mobile = freshMobile();
        orders.addOrderManuel(paidOrder(orderNo, mobile, 2001L, "Refund " + orderNo));
    }

    /** A refund of 10 yuan of the order; approvalType 1 with approvers, else 0. */
    private RefundOrderReq apply(RefundTypeEnum type, Long... approvers) {
        // Asks back 100,000 of an order amount of 1,000,000; the update test raises it to 200,000
        // through the same builder.
        RefundOrderReq req = new RefundOrderReq();
        req.setBizId(BIZ);
        // The applicant is 2003, who is also the sole approver in the pending-approval test.
        req.setUserId(2003L);
        req.setOrderNo(orderNo);
        // The refund no is derived from the order number, so setByCallback, setRefundRecord and
        // syncRefund2Yy reach this refund without knowing its num.
        req.setRefundNo("RF-" + orderNo);
        req.setRefundAmount(100_000L);
        req.setOrderAmount(1_000_000L);
        req.setRefundType(type.getValue());
        req.setTransferType("alipayTransfer");
        req.setAccount("acc-" + orderNo);
        req.setAccountName("Buyer");
        req.setReason("changed mind");
        // With no approvers the type is 0; the list test shows such a refund reported as approved
        // straight away.
        req.setApprovalType(approvers.length == 0 ? 0 : 1);
        // Copied into an ArrayList so the request holds a mutable list rather than the immutable
        // one List.of returns.
        req.setApprovalUsers(new ArrayList<>(List.of(approvers)));
        return req;
    }

    /**
     * Reads the single refund row by num; queryForMap throws when no row matches, so a missing
     * refund fails at the lookup.
     */
    private Map<String, Object> refund(String num) {
        return jdbc.queryForMap("SELECT * FROM customer_refund_order WHERE num = ?", num);
    }

    /** approver id -> approval status of the refund's records. */
    private Map<Long, Integer> approvals(String num) {
        // Records are read in id order into a LinkedHashMap, so if a user had two records the
        // later status would win; the assertions compare with Map.of, which ignores order.
        return jdbc.query("SELECT user_id, approval_status FROM refund_approval_record WHERE refund_num = ? ORDER BY id",
                rs -> {
                    Map<Long, Integer> map = new LinkedHashMap<>();
                    while (rs.next()) {
                        map.put(rs.getLong(1), rs.getInt(2));
                    }
                    return map;
                }, num);
    }

    /**
     * Polls the approval topic for this refund's key until some message contains the text, and
     * returns the message list that satisfied the check.
     */
    private List<String> approvalMessagesUntil(String num, String text) throws InterruptedException {
        return poll(() -> kafkaMessages(APPROVAL_TOPIC, "inner:" + num),
                m -> m.stream().anyMatch(v -> v.contains(text)));
    }

    /**
     * Plays the order-side refund callback for this refund: entry 1 with the num set, the shared
     * refund no, 100,000 and the given status. This is how a transfer reaches FAIL before it is
     * retried.
     */
    private void setByCallback(String num, RefundStatusEnum status) {
        SetOrderRefundInfoReq req = new SetOrderRefundInfoReq();
        req.setBizId(BIZ);
        req.setOrderNo(orderNo);
        req.setNum(num);
        req.setEntry(1);
        req.setRefundNo("RF-" + orderNo);
        req.setRefundAmount(100_000L);
        req.setRefundType(RefundTypeEnum.TRANSFER.getValue());
        req.setRefundStatus(status.getValue());
        orders.refundOrder(req);
    }

    @Test
    void refundOrderStoresTheRefundItsTransferAccountAndApprovalsAndTellsEachApprover() throws InterruptedException {
        // Two approvers give two approval records and a message for each.
        String num = refunds.refundOrder(apply(RefundTypeEnum.TRANSFER, 2001L, 2002L));

        Map<String, Object> row = refund(num);
        // Arrays.asList holds the actual values because it accepts nulls, so a missing column
        // fails the comparison instead of throwing as List.of would.
        assertEquals(List.of(RefundStatusEnum.WAIT_REFUND.getValue(), ApprovalStatus.APPROVAL_DOING.getValue(), 100_000L),
                Arrays.asList(row.get("status"), row.get("approval_status"), row.get("refund_amount")));
        assertEquals("acc-" + orderNo, jdbc.queryForObject("SELECT account FROM refund_transfer_record WHERE refund_num = ?",
                String.class, num));
        assertEquals(Map.of(2001L, 1, 2002L, 1), approvals(num));
        // Waits for the second approver's message, then checks that the first approver's message
        // carries the transfer account.
        List<String> messages = approvalMessagesUntil(num, "\"approvalUserId\":2002");
        assertTrue(messages.stream().anyMatch(m -> m.contains("\"approvalUserId\":2001") && m.contains("\"account\":\"acc-")));
    }

    @Test
    void updateRefundOrderChangesTheRefundAndAsksTheNewApprover() {
        String num = refunds.refundOrder(apply(RefundTypeEnum.ORIGINAL_ROUTE, 2001L));
        RefundOrderReq edit = apply(RefundTypeEnum.ORIGINAL_ROUTE, 2002L);
        edit.setRefundOrderNum(num);
        edit.setRefundAmount(200_000L);
        refunds.updateRefundOrder(edit);

        assertEquals(200_000L, refund(num).get("refund_amount"));
        // Changing the approver keeps the first approver's record, so after the update both 2001
        // and 2002 have a record with value 1.
        assertEquals(Map.of(2001L, 1, 2002L, 1), approvals(num));
    }

    @Test
    void aRejectedRefundGoesBackToApprovalWithApprovalAgain() throws InterruptedException {
        String num = refunds.refundOrder(apply(RefundTypeEnum.ORIGINAL_ROUTE, 2001L));
        // 2001 rejects with a remark, which is stored on the refund row.
        refunds.updateRefundOrderSpStatus(BIZ, 2001L, num, ApprovalStatus.APPROVAL_REJECT.getValue(), "too late");
        assertEquals("too late", refund(num).get("approval_remark"));

        RefundOrderReq again = apply(RefundTypeEnum.ORIGINAL_ROUTE, 2002L);
        again.setRefundOrderNum(num);
        // approvalAgain with a new approver restarts approval: the refund goes back to
        // APPROVAL_DOING, the rejecting record keeps value 3 and the new approver gets a record
        // with value 1.
        refunds.approvalAgain(again);
        assertEquals(ApprovalStatus.APPROVAL_DOING.getValue(), refund(num).get("approval_status"));
        assertEquals(Map.of(2001L, 3, 2002L, 1), approvals(num));
        assertTrue(approvalMessagesUntil(num, "\"approvalUserId\":2002").stream()
                .anyMatch(m -> m.contains("\"approvalUserId\":2002")), "the new approver is asked");
    }

    @Test
    void anApproverApprovingSetsTheRefundAndTheirRecordAndSendsTheApproval() throws InterruptedException {
        String num = refunds.refundOrder(apply(RefundTypeEnum.ORIGINAL_ROUTE, 2001L, 2002L));
        // Only 2002 of the two approvers approves, yet the refund becomes APPROVAL_SUCCESS while
        // 2001's record stays at 1, so one approval decides the refund.
        refunds.updateRefundOrderSpStatus(BIZ, 2002L, num, ApprovalStatus.APPROVAL_SUCCESS.getValue(), "ok");

        assertEquals(ApprovalStatus.APPROVAL_SUCCESS.getValue(), refund(num).get("approval_status"));
        assertEquals(Map.of(2001L, 1, 2002L, 2), approvals(num));
        // Waits for the approval message that carries approvalStatus 2.
        approvalMessagesUntil(num, "\"approvalStatus\":2");
    }

    @Test
    void getNeedApprovalRefundOrderListsTheApproversWaitingRefunds() {
        // The applicant 2003 is also the only approver. The query filters by weworkUserNum and
        // refund num, and the item is picked by num because the result is a list.
        String num = refunds.refundOrder(apply(RefundTypeEnum.ORIGINAL_ROUTE, 2003L));
        ApprovalReq req = new ApprovalReq();
        req.setWeworkUserNum("wangwu");
        req.setRefundOrderNum(num);
        RefundOrderListResp item = refunds.getNeedApprovalRefundOrder(req).stream()
                .filter(r -> num.equals(r.getNum())).findFirst().orElseThrow();
        // The item joins data from the order: its number, the customer mobile and the approval
        // description, with the SKU names checked next.
        assertEquals(List.of(orderNo, mobile, "审批中"), Arrays.asList(item.getOrderNo(), item.getCustomerMobile(), item.getAuditStatusDesc()));
        assertEquals(List.of("Refund " + orderNo), item.getSkuNames());
    }

    @Test
    void transferFixesTheAccountOfAFailedTransferAndResendsIt() throws InterruptedException {
        // With no approvers the transfer needs no approval; the callback marks it FAIL before the
        // account is corrected.
        String num = refunds.refundOrder(apply(RefundTypeEnum.TRANSFER));
        setByCallback(num, RefundStatusEnum.FAIL);
        RefundOrderReq fix = apply(RefundTypeEnum.TRANSFER);
        fix.setRefundOrderNum(num);
        fix.setAccount("acc2-" + orderNo);
        refunds.transfer(fix);

        // queryForList returning exactly one account shows the transfer record was replaced rather
        // than joined by a second one.
        assertEquals(List.of("acc2-" + orderNo), jdbc.queryForList("SELECT account FROM refund_transfer_record WHERE refund_num = ?",
                String.class, num));
        // The resend shows up as an approval-topic message flagged updateTransferAccount true.
        approvalMessagesUntil(num, "\"updateTransferAccount\":true");
    }

    @Test
    void setRefundRecordKeepsTheFailureReason() {
        // The request below carries only the business and the refund no, so the reason landing on
        // the row for this num shows the refund is found by refund no.
        String num = refunds.refundOrder(apply(RefundTypeEnum.ORIGINAL_ROUTE));
        RefundOrderReq req = new RefundOrderReq();
        req.setBizId(BIZ);
        req.setRefundNo("RF-" + orderNo);
        req.setRefundFailReason("card closed");
        refunds.setRefundRecord(req);
        assertEquals("card closed", refund(num).get("refund_fail_reason"));
    }

    @Test
    void theOrdersRefundLookups() {
        String num = refunds.refundOrder(apply(RefundTypeEnum.ORIGINAL_ROUTE, 2001L));
        assertEquals(num, refunds.queryRefundByOrderNo(BIZ, orderNo));
        assertEquals(List.of("RF-" + orderNo), refunds.queryRefundOrder(BIZ, orderNo, num).stream()
                .map(r -> r.getRefundNo()).collect(Collectors.toList()));
        // The info's user id is 2001, the order's owner, not the applicant 2003.
        RefundOrderInfo info = refunds.getRefundInfoByRefundNum(BIZ, num);
        assertEquals(List.of(orderNo, 100_000L, mobile, 2001L),
                Arrays.asList(info.getOrderNo(), info.getRefundAmount(), info.getMobile(), info.getUserId()));
    }

    /**
     * The applied refund (approved without approvers, waiting) and a refunded one from the order
     * callback whose audit status (4) is not an approval status: it is listed without a description.
     */
    @Test
    void refundOrderListAndTotalsShowTheOrdersRefunds() {
        String num = refunds.refundOrder(apply(RefundTypeEnum.ORIGINAL_ROUTE));
        SetOrderRefundInfoReq done = new SetOrderRefundInfoReq();
        done.setBizId(BIZ);
        done.setOrderNo(orderNo);
        done.setRefundNo("CB-" + orderNo);
        done.setRefundAmount(50_000L);
        done.setRefundStatus(RefundStatusEnum.REFUNDED.getValue());
        done.setAuditStatus(4);
        done.setRefundTime(new Date());
        // This refund row comes from the callback alone, with its own refund no and 50,000 already
        // REFUNDED.
        orders.refundOrder(done);
        // business 1002 has an order of the same number; 1001's list shows nothing of it
        OrderReq other = paidOrder(orderNo, freshMobile(), 2101L, "Other business");
        other.setBizId(1002L);
        orders.addOrderManuel(other);

        QueryRefundOrderListReq query = new QueryRefundOrderListReq();
        query.setBizId(BIZ);
        query.setOrderNo(orderNo);
        query.setPageDto(new PageDto());
        List<RefundOrderListResp> list = refunds.refundOrderList(query).getList();
        assertEquals(2, list.size());
        RefundOrderListResp applied = list.stream().filter(r -> num.equals(r.getNum())).findFirst().orElseThrow();
        RefundOrderListResp callback = list.stream().filter(r -> !num.equals(r.getNum())).findFirst().orElseThrow();
        // The applied refund shows refunding, approved, and its creator as a display name rather
        // than the applicant id.
        assertEquals(List.of("退款中", "审批通过", "Wang Wu"),
                Arrays.asList(applied.getRefundStatusDesc(), applied.getAuditStatusDesc(), applied.getCreateUser()));
        assertNull(callback.getAuditStatusDesc());
        assertEquals(List.of(List.of("Refund " + orderNo), mobile), List.of(applied.getSkuNames(), applied.getCustomerMobile()));

        RefundOrderTotalResp total = refunds.refundOrderTotal(query);
        // Totals trace as follows: 2 refunds; refund total 100,000 + 50,000 = 150,000; approved
        // total only the applied 100,000; refunded total only the callback's 50,000. getOrderTotal
        // is cast to long so the list equals the Long literals.
        assertEquals(List.of(2L, 150_000L, 100_000L, 50_000L), Arrays.asList((long) total.getOrderTotal(), total.getRefundTotal(),
                total.getApprovalSuccessTotal(), total.getRefundSuccessTotal()));

        // Filtering to REFUNDING keeps only the applied refund, and the total's count follows the
        // same filter as the list.
        query.setRefundStatus(RefundStatusEnum.REFUNDING.getValue());
        assertEquals(List.of(1, 1), List.of(refunds.refundOrderList(query).getList().size(),
                refunds.refundOrderTotal(query).getOrderTotal()));
    }

    @Test
    void syncRefund2YyPushesARefundedRefundToTheFinanceSystem() {
        String num = refunds.refundOrder(apply(RefundTypeEnum.ORIGINAL_ROUTE));
        // The refund is forced to REFUNDED by SQL because no callback runs here; the push request
        // names it only by refund no.
        jdbc.update("UPDATE customer_refund_order SET status = ? WHERE num = ?", RefundStatusEnum.REFUNDED.getValue(), num);
        PushRefund2YyReq req = new PushRefund2YyReq();
        req.setRefundNos(new ArrayList<>(List.of("RF-" + orderNo)));
        refunds.syncRefund2Yy(req);
        // sync_yy_status 1 on the row records that the push was taken.
        assertTrue(Objects.equals(1, refund(num).get("sync_yy_status")), "the finance stand-in took the refund contract");
    }
}
