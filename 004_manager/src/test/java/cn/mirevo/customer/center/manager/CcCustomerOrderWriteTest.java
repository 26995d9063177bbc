/*
 * Drives the order write calls and checks their effects directly in the tables through the jdbc
 * helper. The checks cover the order row, SKU and pay record rows, refund rows, tuition report
 * rows, the finance sync columns and the message topics. Each test creates its own orders with
 * fresh numbers, calls add, pay, refund, edit, delete or sync, and reads the stored columns back.
 * Amounts count 10_000 per yuan. One test calls the Redis lock directly with a key of its own.
 */
package cn.mirevo.customer.center.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.mirevo.customer.center.common.service.RedisDistributedLock;
import cn.mirevo.customer.center.dto.req.order.OrderPeriodsReq;
import cn.mirevo.customer.center.dto.req.order.OrderRecordReq;
import cn.mirevo.customer.center.dto.req.order.OrderReq;
import cn.mirevo.customer.center.dto.req.order.PushOrder2YyReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderPayStatusReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderRefundInfoReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderReq;
import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.enums.RefundStatusEnum;
import cn.mirevo.customer.center.enums.RefundTypeEnum;
import cn.mirevo.customer.center.enums.electricity.OrderStatusEnum;
import cn.mirevo.customer.center.enums.electricity.PayOrderStatusEnum;
import com.syrizo.common.exception.BusinessException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Order writes over Dubbo: adding, paying, refunding, editing and deleting orders, the finance
 * sync and the sale-state message.
 */
class CcCustomerOrderWriteTest extends OrderTestBase {

    /**
     * Injected so the lock test can take and release a key without going through an order call.
     */
    @Autowired
    RedisDistributedLock lock;

    /**
     * Reads one column of the order's earliest pay record, lowest id first. The column name is
     * joined into the SQL text, so callers pass only fixed column literals.
     */
    private Object payRecord(String orderNo, String column) {
        return jdbc.queryForObject("SELECT " + column + " FROM customer_order_pay_record WHERE order_no = ? ORDER BY id LIMIT 1",
                Object.class, orderNo);
    }

    /**
     * Counts the tuition report rows of an order for one business type and one deleted flag, with
     * 0 meaning live and 1 meaning flagged deleted.
     */
    private int tuitionRows(String orderNo, String type, int deleted) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM tuition_report WHERE order_no = ? AND business_data_type = ? AND is_deleted = ?",
                Integer.class, orderNo, type, deleted);
    }

    /**
     * Builds an original-route refund request with the given number, amount and status. Callers
     * set isDeleted, num or the refund type afterwards to turn it into a delete or a transfer.
     */
    private static SetOrderRefundInfoReq refund(String orderNo, String refundNo, long amount, RefundStatusEnum status) {
        SetOrderRefundInfoReq req = new SetOrderRefundInfoReq();
        req.setBizId(BIZ);
        req.setOrderNo(orderNo);
        req.setRefundNo(refundNo);
        req.setRefundAmount(amount);
        req.setRefundStatus(status.getValue());
        req.setRefundType(RefundTypeEnum.ORIGINAL_ROUTE.getValue());
        req.setRefundTime(new Date());
        req.setReason("test refund");
        return req;
    }

    @Test
    void addedOrdersKeepOrderSkuAndPayRecordSyncYonYouAndSendTheMessages() {
        String orderNo = fresh("ORD-");
        String mobile = freshMobile();
        long user = freshId();
        // butchAdd returns the nums of the added orders in list order. The single num returned
        // must match the stored num column.
        String num = orders.butchAdd(new ArrayList<>(List.of(paidOrder(orderNo, mobile, user, "Course " + orderNo)))).get(0);

        Map<String, Object> row = orderRow(orderNo);
        assertEquals(num, row.get("num"));
        assertTrue(((String) row.get("customer_num")).length() > 0);
        assertEquals("Buyer " + mobile.substring(7), row.get("customer_name"));
        assertEquals(PayStatusEnum.PAID.getValue(), row.get("pay_status"));
        assertEquals(300_000L, row.get("paid_amount"));
        assertNotNull(row.get("yy_customer_code"));
        // A sync_yy_status of 1 marks the contract as accepted, and the stored response must echo
        // the order number as its code.
        assertEquals(1, row.get("sync_yy_status"));
        assertTrue(((String) row.get("yy_revenue_contract_resp")).contains("\"code\":\"" + orderNo + "\""));
        assertEquals("SKU-A", jdbc.queryForObject("SELECT sku_no FROM order_sku_list WHERE order_no = ?", String.class, orderNo));
        assertEquals("PAY-" + orderNo, payRecord(orderNo, "pay_no"));
        assertEquals(300_000L, payRecord(orderNo, "pay_amount"));
        // the collection was accepted: it points at the contract the finance stand-in keeps
        assertEquals(1, payRecord(orderNo, "sync_yy_status"));
        // Ordering with a payment also writes one live payment row to the tuition report.
        assertEquals(1, tuitionRows(orderNo, "收款", 0));

        // The first message for the order must carry both the customer mobile and the SKU name.
        List<String> messages = kafkaMessages(TRADE_ORDER_TOPIC, orderNo);
        assertTrue(messages.get(0).contains(mobile) && messages.get(0).contains("Course " + orderNo), messages.get(0));
        // The owner's sale-state message is the last value read from that topic.
        List<String> saleState = kafkaValuesUntil(SALE_STATE_TOPIC, String.valueOf(user));
        assertTrue(saleState.get(saleState.size() - 1).contains(String.valueOf(user)));
    }

    @Test
    void ordersFromTheTradeCenterSendNoOrderMessage() {
        String tradeNo = fresh("TRD-");
        OrderReq trade = order(tradeNo, freshMobile(), freshId(), "Trade");
        // Setting the source to "tradeOrder" is the only difference from the other order, and it
        // is what suppresses the order message.
        trade.setSource("tradeOrder");
        orders.addOrderManuel(trade);
        String otherNo = fresh("ORD-");
        orders.addOrderManuel(order(otherNo, freshMobile(), freshId(), "Other"));

        // Reads the order topic up to the later order's message. The trade order was added first,
        // so any message for it would fall inside what was read; none may mention it.
        List<String> messages = kafkaValuesUntil(TRADE_ORDER_TOPIC, otherNo);
        assertTrue(messages.get(messages.size() - 1).contains(otherNo));
        assertTrue(messages.stream().noneMatch(m -> m.contains(tradeNo)));
    }

    @Test
    void payRecordsSetThePaidTotalAndCanBeDeletedCancelledOrTimedOut() {
        String orderNo = fresh("ORD-");
        // Uses addOrder with an order built by order(), so the paid amount comes only from the two
        // pay records below.
        orders.addOrder(order(orderNo, freshMobile(), freshId(), "Pay"));
        for (String payNo : List.of("P1-" + orderNo, "P2-" + orderNo)) {
            OrderRecordReq pay = new OrderRecordReq();
            pay.setBizId(BIZ);
            pay.setSource("scrm");
            pay.setOrderNo(orderNo);
            pay.setPayNo(payNo);
            // Pays 200_000 and then 100_000, which sum to the 300_000 checked after the loop.
            pay.setPayAmount(payNo.startsWith("P1") ? 200_000L : 100_000L);
            pay.setPayStatus(PayStatusEnum.PAID.getValue());
            pay.setChannelType(1);
            orders.addOrderPayRecord(pay);
        }
        assertEquals(300_000L, orderRow(orderNo).get("paid_amount"));
        assertEquals(2, tuitionRows(orderNo, "收款", 0));

        // A pay record request with isDeleted 1 and the record's num deletes P2. The paid amount
        // drops to 200_000, and its tuition row is flagged deleted rather than removed.
        OrderRecordReq delete = new OrderRecordReq();
        delete.setBizId(BIZ);
        delete.setSource("scrm");
        delete.setOrderNo(orderNo);
        delete.setIsDeleted(1);
        delete.setNum(jdbc.queryForObject("SELECT num FROM customer_order_pay_record WHERE pay_no = ?", String.class, "P2-" + orderNo));
        orders.addOrderPayRecord(delete);
        assertEquals(200_000L, orderRow(orderNo).get("paid_amount"));
        assertEquals(1, tuitionRows(orderNo, "收款", 1));

        // payRecord reads the lowest id, which is P1, so both status checks see P1.
        orders.cancelPay("P1-" + orderNo);
        assertEquals(PayStatusEnum.CANCELED.getValue(), payRecord(orderNo, "pay_status"));
        // The timeout call takes pay numbers in its second list; the first list is left empty.
        orders.setOrderPayTimeoutStatus(new ArrayList<>(), new ArrayList<>(List.of("P1-" + orderNo)));
        assertEquals(PayStatusEnum.TIMEOUT.getValue(), payRecord(orderNo, "pay_status"));

        // setOrderPayStatus writes the given paid amount, pay status and order status straight
        // onto the order. This overrides the 200_000 derived from the records.
        SetOrderPayStatusReq status = new SetOrderPayStatusReq();
        status.setBizId(BIZ);
        status.setOrderNo(orderNo);
        status.setPaidAmount(0L);
        status.setPayStatus(PayStatusEnum.UNPAID.getValue());
        status.setOrderStatus(OrderStatusEnum.CLOSED.getValue());
        orders.setOrderPayStatus(status);
        Map<String, Object> row = orderRow(orderNo);
        assertEquals(0L, row.get("paid_amount"));
        assertEquals(PayStatusEnum.UNPAID.getValue(), row.get("pay_status"));
        assertEquals(OrderStatusEnum.CLOSED.getValue(), row.get("status"));
    }

    @Test
    void anInterruptedWaitForATakenOrderLockThrowsAndLeavesTheHoldersKey() {
        // The key is shaped like the order lock keys but is unique to this test.
        String key = BIZ + "_order_" + fresh("LOCK-");
        lock.lock(key, 0, 5, 100);
        try {
            // With the interrupt flag set, an attempt that would wait on the held key throws
            // BusinessException instead of waiting.
            Thread.currentThread().interrupt();
            assertThrows(BusinessException.class, () -> lock.lock(key, 3, 5, 100));
            // Thread.interrupted() returning true shows the flag was kept. The call also clears
            // the flag, so the next attempt and the rest of the run are not interrupted.
            assertTrue(Thread.interrupted());
            // An attempt without waiting still fails, so the interrupted caller did not remove the
            // holder's key.
            assertThrows(BusinessException.class, () -> lock.lock(key, 0, 5, 100));
        } finally {
            // Releases the key taken at the start, whichever check failed.
            lock.unlock(key);
        }
    }

    @Test
    void refundOrderStoresTheRefundRecomputesTheOrderAndSendsTheRefundContract() {
        String orderNo = fresh("ORD-");
        orders.addOrderManuel(paidOrder(orderNo, freshMobile(), freshId(), "Refund"));
        // Refunding 100_000 of the 300_000 paid sets PARTIAL_REFUND. It also marks the refund row
        // synced and writes one live refund row to the tuition report.
        orders.refundOrder(refund(orderNo, "R-" + orderNo, 100_000L, RefundStatusEnum.REFUNDED));

        Map<String, Object> refund = jdbc.queryForMap("SELECT * FROM customer_refund_order WHERE order_no = ?", orderNo);
        assertEquals(100_000L, refund.get("refund_amount"));
        assertEquals(1, refund.get("sync_yy_status"));
        Map<String, Object> row = orderRow(orderNo);
        assertEquals(100_000L, row.get("refund_amount"));
        assertEquals(PayOrderStatusEnum.PARTIAL_REFUND.getValue(), row.get("status"));
        assertEquals(1, tuitionRows(orderNo, "退款", 0));

        SetOrderRefundInfoReq info = refund(orderNo, "R2-" + orderNo, 300_000L, RefundStatusEnum.REFUNDED);
        // setOrderRefundInfo writes the refund number, amount and status straight onto the order
        // row, even a 300_000 that no refund row backs.
        orders.setOrderRefundInfo(info);
        row = orderRow(orderNo);
        assertEquals("R2-" + orderNo, row.get("refund_no"));
        assertEquals(300_000L, row.get("refund_amount"));
        assertEquals(RefundStatusEnum.REFUNDED.getValue(), row.get("refund_status"));

        // deleting the only refund row leaves the order paid
        SetOrderRefundInfoReq delete = refund(orderNo, "R-" + orderNo, 100_000L, RefundStatusEnum.REFUNDED);
        delete.setIsDeleted(1);
        delete.setNum((String) refund.get("num"));
        // Deleting the refund row by its num recomputes the order from the refund rows left, which
        // are none. Refund amount returns to 0 and status to PAID, overwriting the values set just
        // above.
        orders.refundOrder(delete);
        row = orderRow(orderNo);
        assertEquals(List.of(0L, PayOrderStatusEnum.PAID.getValue()), List.of(row.get("refund_amount"), row.get("status")));
    }

    @Test
    void theContractCarriesTheExactAmountAndOrdersWithoutValidityOrAmountAreStored() {
        String orderNo = fresh("ORD-");
        OrderReq large = paidOrder(orderNo, freshMobile(), freshId(), "Large");
        // The extra 100_000 offsets the fixture's 10-yuan discount. The net is then
        // 123_456_789_000 / 10_000 = 12345678.90, and the contract must carry exactly that
        // decimal.
        large.setOrderAmount(123_456_789_000L + 100_000L);
        orders.addOrderManuel(large);
        String contract = (String) orderRow(orderNo).get("yy_revenue_contract_req");
        assertTrue(contract.contains("\"orimnyNotax\":12345678.90"), contract);

        String noValidity = fresh("ORD-");
        OrderReq req = paidOrder(noValidity, freshMobile(), freshId(), "No validity");
        // With both validity dates cleared, neither storing the order nor building its contract
        // may fail.
        req.setValidateDateBegin(null);
        req.setValidateDateEnd(null);
        orders.addOrderManuel(req);
        String noAmount = fresh("ORD-");
        req = paidOrder(noAmount, freshMobile(), freshId(), "No amount");
        req.setOrderAmount(null);
        orders.addOrderManuel(req);
        // Both orders with missing fields must still have been stored.
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM customer_order WHERE order_no IN (?, ?)", Integer.class,
                noValidity, noAmount));
    }

    @Test
    void refundOfAnOrderWithoutFinanceContractIsStored() {
        String orderNo = fresh("ORD-");
        OrderReq req = paidOrder(orderNo, freshMobile(), freshId(), "No contract");
        // School 5003 orders get no stored contract request, yet the refund must still be written
        // to the order.
        req.setSchoolId(5003L);
        orders.addOrderManuel(req);
        orders.refundOrder(refund(orderNo, "R-" + orderNo, 100_000L, RefundStatusEnum.REFUNDED));
        assertEquals(100_000L, orderRow(orderNo).get("refund_amount"));
    }

    @Test
    void aTransferRefundWritesItsSerialNumberToTheTransferRecord() {
        String orderNo = fresh("ORD-");
        orders.addOrderManuel(paidOrder(orderNo, freshMobile(), freshId(), "Transfer"));
        SetOrderRefundInfoReq req = refund(orderNo, "R-" + orderNo, 100_000L, RefundStatusEnum.REFUNDING);
        req.setRefundType(RefundTypeEnum.TRANSFER.getValue());
        orders.refundOrder(req);
        String refundNum = jdbc.queryForObject("SELECT num FROM customer_refund_order WHERE order_no = ?", String.class, orderNo);
        // The test writes the transfer record itself, keyed by the refund's num.
        jdbc.update("INSERT INTO refund_transfer_record (biz_id, refund_num, create_time) VALUES (?, ?, NOW())", BIZ, refundNum);

        // Sending the same refund again with a serial number copies that number into the transfer
        // record's transfer_no.
        req.setRefundSerialNo("TX-" + orderNo);
        orders.refundOrder(req);
        assertEquals("TX-" + orderNo, jdbc.queryForObject("SELECT transfer_no FROM refund_transfer_record WHERE refund_num = ?",
                String.class, refundNum));
    }

    @Test
    void editAssignAndDeleteAManualOrder() {
        String orderNo = fresh("ORD-");
        orders.addOrderManuel(paidOrder(orderNo, freshMobile(), freshId(), "Edit"));
        long owner = freshId();
        SetOrderReq set = new SetOrderReq();
        set.setBizId(BIZ);
        set.setOrderNo(orderNo);
        // setOrder with only belongUserId set reassigns the owner column user_id.
        set.setBelongUserId(owner);
        orders.setOrder(set);
        assertEquals(owner, orderRow(orderNo).get("user_id"));

        orders.setOrderStatus(BIZ, orderNo, OrderStatusEnum.SUCCESSED);
        // batchUpdate sets owner 2002 and credited department 3003 on every listed order,
        // overwriting the owner set above.
        orders.batchUpdate(BIZ, new ArrayList<>(List.of(orderNo)), 2002L, 3003L);
        orders.updateOrderCustomerNum(BIZ, orderNo, "CN-" + orderNo);
        orders.updateOrderContractSignStatus(orderNo, 1);
        Map<String, Object> row = orderRow(orderNo);
        assertEquals(OrderStatusEnum.SUCCESSED.getValue(), row.get("status"));
        assertEquals(2002L, row.get("user_id"));
        assertEquals(3003L, row.get("achieve_depart_id"));
        assertEquals("CN-" + orderNo, row.get("customer_num"));
        assertEquals(1, row.get("contract_sign_status"));

        OrderPeriodsReq periods = new OrderPeriodsReq();
        periods.setBizId(BIZ);
        periods.setOrderNo(orderNo);
        periods.setPeriodsCount(new BigDecimal("12"));
        periods.setSurplusPeriodsCount(new BigDecimal("9.5"));
        periods.setCreateTime(new Date());
        orders.addSaveOrderPeriods(periods);
        // compareTo ignores scale, so 9.5 matches whatever scale the column stores it with.
        assertEquals(0, new BigDecimal("9.5").compareTo(jdbc.queryForObject(
                "SELECT surplus_periods_count FROM order_periods WHERE order_no = ?", BigDecimal.class, orderNo)));

        // delOrder gets only the order number. It flags the order, its pay record and its payment
        // tuition row as deleted.
        OrderReq del = new OrderReq();
        del.setOrderNo(orderNo);
        orders.delOrder(del);
        assertEquals(1, orderRow(orderNo).get("is_deleted"));
        assertEquals(1, payRecord(orderNo, "is_deleted"));
        assertEquals(1, tuitionRows(orderNo, "收款", 1));
    }

    /** An order earlier in the batch without a stored contract request (school 5003) does not stop it. */
    @Test
    void syncOrder2YyResendsAFailedContractWithItsPayRecordsAndRefunds() {
        // One fresh id with the prefixes ORD-0-, ORD-A- and ORD-B- ties the three orders of the
        // batch together.
        String id = fresh("");
        String noSku = "ORD-0-" + id;
        String noContract = "ORD-A-" + id;
        String orderNo = "ORD-B-" + id;
        orders.addOrderManuel(paidOrder(noSku, freshMobile(), freshId(), "No SKU"));
        // Removes the SKU rows of the first order so it reaches the sync without any SKU.
        jdbc.update("DELETE FROM order_sku_list WHERE order_no = ?", noSku);
        OrderReq school5003 = paidOrder(noContract, freshMobile(), freshId(), "No contract");
        school5003.setSchoolId(5003L);
        orders.addOrderManuel(school5003);
        orders.addOrderManuel(paidOrder(orderNo, freshMobile(), freshId(), "Sync"));
        orders.refundOrder(refund(orderNo, "R-" + orderNo, 100_000L, RefundStatusEnum.REFUNDED));
        // Resets the order, pay record and refund sync columns to unsynced, as after a failed
        // push. The sync must then redo the customer, contract, collection and refund.
        jdbc.update("UPDATE customer_order SET sync_yy_status = 0, yy_revenue_contract_resp = NULL, yy_customer_code = NULL WHERE order_no = ?", orderNo);
        jdbc.update("UPDATE customer_order_pay_record SET sync_yy_status = 0, yy_collection_save_resp = NULL WHERE order_no = ?", orderNo);
        jdbc.update("UPDATE customer_refund_order SET sync_yy_status = 0 WHERE order_no = ?", orderNo);

        PushOrder2YyReq req = new PushOrder2YyReq();
        // The two problem orders come first in the list. The checks on the last order show that
        // they did not halt the batch.
        req.setOrderNos(new ArrayList<>(List.of(noSku, noContract, orderNo)));
        orders.syncOrder2Yy(req);
        Map<String, Object> row = orderRow(orderNo);
        assertEquals(1, row.get("sync_yy_status"));
        assertNotNull(row.get("yy_customer_code"));
        assertEquals(1, payRecord(orderNo, "sync_yy_status"));
        assertEquals(1, jdbc.queryForObject("SELECT sync_yy_status FROM customer_refund_order WHERE order_no = ?", Integer.class, orderNo));
    }

    @Test
    void sendSaleStateMessageAsksToRecountTheUsers() {
        long user = freshId();
        Set<Long> users = new HashSet<>(Set.of(user));
        // The corp id passed here must appear in the message beside the user id.
        orders.sendSaleStateMessage(BIZ, "ww-corp-1001", users);
        List<String> values = kafkaValuesUntil(SALE_STATE_TOPIC, String.valueOf(user));
        String message = values.get(values.size() - 1);
        assertTrue(message.contains(String.valueOf(user)) && message.contains("ww-corp-1001"), message);
    }
}
