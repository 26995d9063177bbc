/*
 * Checks the order read calls against live data. Each test first adds its own orders through the
 * write calls, using fresh ids, order numbers and mobiles. It then reads them back through the
 * list, lookup, statistics and report calls and compares counts and amounts. The refund helper and
 * the time window set at construction feed several tests. Amounts count 10_000 per yuan, so the
 * 300_000 paid on a fixture order shows as "30.00" in the tuition report.
 */
package cn.mirevo.customer.center.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.mirevo.customer.center.dto.req.CustomerInfoPageReq;
import cn.mirevo.customer.center.dto.req.OrderStatisticsResp;
import cn.mirevo.customer.center.dto.req.QueryOrderListReq;
import cn.mirevo.customer.center.dto.req.TuitionReportReq;
import cn.mirevo.customer.center.dto.req.order.OrderQueryReq;
import cn.mirevo.customer.center.dto.req.order.OrderReq;
import cn.mirevo.customer.center.dto.req.order.PayAmountReq;
import cn.mirevo.customer.center.dto.req.order.RefundReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderRefundInfoReq;
import cn.mirevo.customer.center.dto.resp.CustomerAndOrderResp;
import cn.mirevo.customer.center.dto.resp.CustomerOrderAmountResq;
import cn.mirevo.customer.center.dto.resp.CustomerOrderSimpleInfoResp;
import cn.mirevo.customer.center.dto.resp.CustomerOrderSkuList;
import cn.mirevo.customer.center.dto.resp.OrderListResp;
import cn.mirevo.customer.center.dto.resp.OrderTotalResp;
import cn.mirevo.customer.center.dto.resp.PageOrderListResp;
import cn.mirevo.customer.center.dto.resp.TuitionReportDto;
import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.enums.RefundStatusEnum;
import cn.mirevo.customer.center.enums.RefundTypeEnum;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Order reads over Dubbo: the back-office list and detail, the customer lookups, the sales
 * statistics and the tuition report.
 */
class CcCustomerOrderQueryTest extends OrderTestBase {

    /**
     * The window runs from an hour before to an hour after this object is built. Orders created
     * during a test therefore fall inside it for the time-filtered queries below.
     */
    private final Date from = new Date(System.currentTimeMillis() - 3600_000L);
    private final Date to = new Date(System.currentTimeMillis() + 3600_000L);

    /**
     * Records a refund of the given amount as already REFUNDED by the original route, with refund
     * number "R-" plus the order number. The tests call it after a paid order of 300_000, so a
     * 100_000 refund stays partial.
     */
    private void refund(String orderNo, long amount) {
        SetOrderRefundInfoReq req = new SetOrderRefundInfoReq();
        req.setBizId(BIZ);
        req.setOrderNo(orderNo);
        req.setRefundNo("R-" + orderNo);
        req.setRefundAmount(amount);
        req.setRefundStatus(RefundStatusEnum.REFUNDED.getValue());
        req.setRefundType(RefundTypeEnum.ORIGINAL_ROUTE.getValue());
        req.setRefundTime(new Date());
        orders.refundOrder(req);
    }

    /**
     * Copies the items into an ArrayList so request fields get a modifiable list rather than the
     * immutable List.of result. A null item makes List.of throw NullPointerException.
     */
    private static <T> List<T> list(T... items) {
        return new ArrayList<>(List.of(items));
    }

    @Test
    void backOfficeListTotalsAndDetail() {
        long user = freshId();
        String orderNo = fresh("ORD-");
        String mobile = freshMobile();
        OrderReq entered = paidOrder(orderNo, mobile, user, "List " + orderNo);
        entered.setCreateBy(2002L);
        entered.setShopId("shop-" + orderNo);
        String num = orders.addOrderManuel(entered);
        // This second order has the same owner but another mobile. The nameOrMobile filter has to
        // drop it, which is why every count and total below is 1.
        orders.addOrderManuel(paidOrder(fresh("ORD-"), freshMobile(), user, "Other customer"));

        QueryOrderListReq query = new QueryOrderListReq();
        query.setBizId(BIZ);
        query.setUserIds(list(user));
        query.setNameOrMobile(mobile);
        query.setPageDto(new PageDto());
        PageOrderListResp page = orders.orderList(query);
        assertEquals(1, page.getPageDto().getCount());
        OrderListResp listed = page.getList().get(0);
        assertEquals(orderNo, listed.getOrderNo());
        assertEquals(List.of("List " + orderNo), listed.getSkuNames());
        assertEquals(1, listed.getPayRecordList().size());

        // The totals reuse the same filtered query, so they cover only the first order: one order,
        // one customer and the 300_000 paid at ordering.
        OrderTotalResp total = orders.orderTotal(query);
        assertEquals(1, total.getOrderTotal());
        assertEquals(1, total.getCustomerTotal());
        assertEquals(300_000L, total.getPaidTotal());
        assertEquals(Map.of(user, 1), orders.orderCountGroupByUser(query).getUserOrderCount());
        // orderCountList groups by shop, and the shopId set above gives this order a group of its
        // own.
        OrderTotalResp shop = orders.orderCountList(query).get(0);
        assertEquals(List.of("shop-" + orderNo, 1), List.of(shop.getShopId(), shop.getOrderTotal()));

        // The detail is fetched by the num that addOrderManuel returned, not by the order number.
        OrderListResp detail = orders.customerOrdDetail(num);
        assertEquals(orderNo, detail.getOrderNo());
        assertEquals(List.of("List " + orderNo), detail.getSkuNames());
        assertEquals(mobile, detail.getCustomerMobile());
        // The expected customer name is "Buyer " followed by the mobile from index 7 on.
        assertEquals("Buyer " + mobile.substring(7), detail.getCustomerName());
        assertEquals(1, detail.getPayRecordList().size());
        // The entry user comes back as the name held for createBy 2002, not as the id.
        assertEquals("Li Si", detail.getEntryUser());
    }

    @Test
    void customerLookupsFindTheOrdersOfACustomer() {
        long user = freshId();
        String mobile = freshMobile();
        String sku = fresh("Lookup ");
        String first = fresh("ORD-");
        String second = fresh("ORD-");
        orders.addOrderManuel(paidOrder(first, mobile, user, sku));
        // The second order is built with order() rather than paidOrder() and stamped two seconds
        // later. It must therefore come out as the last order while the customer's paid total
        // stays at the first order's 300_000.
        OrderReq later = order(second, mobile, user, sku);
        later.setCreateTime(new Date(System.currentTimeMillis() + 2000));
        orders.addOrderManuel(later);
        // Both orders share one mobile, so they must get the same customer number. Every lookup
        // below keys on it.
        String customerNum = (String) orderRow(first).get("customer_num");
        assertEquals(customerNum, orderRow(second).get("customer_num"));

        CustomerInfoPageReq pageReq = new CustomerInfoPageReq();
        pageReq.setBizId(BIZ);
        pageReq.setCustomerNum(customerNum);
        pageReq.setPageDto(new PageDto());
        assertEquals(2, orders.queryCustomerOrderInfo(pageReq).getOrderInfoResps().size());
        assertEquals(user, orders.queryCustomerOrderList(BIZ, customerNum).get(0).getUserId());
        assertEquals(2, orders.queryByCustomerNum(BIZ, list(customerNum), new PageDto()).getList().size());
        assertEquals(2, orders.queryCustomerOrderList(BIZ, user, sku, list(customerNum), null, null, new PageDto()).getList().size());
        assertEquals(2, orders.queryOrderListByUserAndCustomerNums(BIZ, user, list(customerNum)).size());
        // Maps each customer number to its order count: both orders here.
        assertEquals(Map.of(customerNum, 2), orders.queryCustomerOrderSizeByCustomerNums(BIZ, list(customerNum)));

        // Counts both orders and sums 300_000 paid. It picks the second as the last order because
        // of its later create time.
        OrderStatisticsResp byNum = orders.queryByCustomerNums(BIZ, list(customerNum)).get(0);
        assertEquals(2, byNum.getOrderCount());
        assertEquals(300_000L, byNum.getTotalPaidAmount());
        assertEquals(second, byNum.getLastOrderNo());
        OrderStatisticsResp byMobile = orders.queryByMobile(BIZ, list(mobile)).get(0);
        assertEquals(mobile, byMobile.getMobile());
        assertEquals(second, byMobile.getLastOrderNo());

        // The first order is the earlier one. Its only SKU number is the fixture default "SKU-A",
        // which the tuition test overrides.
        CustomerOrderSimpleInfoResp firstOrder = orders.queryCustomerFirstOrderSimpleInfoByCustomerNums(BIZ, customerNum);
        assertEquals(first, firstOrder.getOrderNo());
        assertEquals(List.of("SKU-A"), firstOrder.getSkuNos());
        CustomerOrderSimpleInfoResp simple = orders.queryOrderSimpleInfoByOrderNo(BIZ, second);
        assertEquals(mobile, simple.getCustomerPhone());
        assertEquals("Buyer " + mobile.substring(7), simple.getCustomerName());

        assertEquals(2, orders.queryOrderByTime(BIZ, list(customerNum), list(PayStatusEnum.PAID), from, to).size());
        OrderReq all = new OrderReq();
        all.setBizId(BIZ);
        all.setOrderTimeStart(from);
        all.setOrderTimeEnd(to);
        all.setCustomerNums(list(customerNum));
        // One customer number comes back per order, without removing duplicates, so two orders
        // give the same number twice.
        assertEquals(List.of(customerNum, customerNum), orders.queryAllOrderCustomers(all));
        OrderQueryReq byOrder = new OrderQueryReq();
        byOrder.setBizId(BIZ);
        byOrder.setOrderNos(list(first));
        assertEquals(List.of(customerNum), orders.queryCustomerNumsByOrder(byOrder));

        assertTrue(orders.checkOrderExist(first));
        // A fresh number with another prefix has no row, so the check is false.
        assertFalse(orders.checkOrderExist(fresh("NONE-")));
        // Remaining on the first order: 1_000_000 ordered, less the 100_000 discount, less 300_000
        // paid, gives 600_000.
        assertEquals(600_000L, orders.getOrderRemainPayAmount(BIZ, first));
        assertEquals(BIZ, orders.getOrderBizIdByOrderNo(first));
        // The SKU name is unique to this test. The search returns a single SKU entry although both
        // orders carry it.
        List<CustomerOrderSkuList> skus = orders.searchOrderSkuList(BIZ, sku);
        assertEquals(1, skus.size());
        assertEquals("SKU-A", skus.get(0).getSkuNo());
    }

    @Test
    void salesStatisticsOfAnOwner() {
        long user = freshId();
        String orderNo = fresh("ORD-");
        orders.addOrderManuel(paidOrder(orderNo, freshMobile(), user, "Stats"));
        // After refunding 100_000 of the 300_000 paid, the paid sums below stay at 300_000 and the
        // refund shows only in refund figures.
        refund(orderNo, 100_000L);
        String customerNum = (String) orderRow(orderNo).get("customer_num");
        Set<Long> users = new HashSet<>(Set.of(user));

        // This call takes the window as epoch milliseconds, unlike the Date-based calls below.
        CustomerAndOrderResp counted = orders.countCustomerAndOrder(BIZ, user, null, from.getTime(), to.getTime());
        assertEquals(1, counted.getOrderCount());
        assertEquals(List.of(customerNum), counted.getCustomerNums());
        // The last argument acts as an inclusive minimum paid amount. 300_000 equals the paid
        // amount and keeps the customer; 300_001 is one over and leaves an empty map.
        assertEquals(Map.of(user, List.of(customerNum)), orders.countCustomers(BIZ, from, to, users, 300_000L));
        assertEquals(Map.of(), orders.countCustomers(BIZ, from, to, users, 300_001L));

        CustomerOrderAmountResq amounts = orders.sumAmountByCustomerNum(BIZ, list(customerNum)).get(0);
        assertEquals(1, amounts.getOrderCount());
        assertEquals(300_000L, amounts.getPaidAmount());
        assertEquals(100_000L, amounts.getRefundAmount());
        assertEquals(300_000L, orders.sumAmountByUserAndCustomerNum(BIZ, user, list(customerNum)).get(0).getPaidAmount());
        // A fresh owner id has no orders with this customer, so the list is empty.
        assertTrue(orders.sumAmountByUserAndCustomerNum(BIZ, freshId(), list(customerNum)).isEmpty());

        // The pay sum per owner is gross of the 100_000 refund.
        assertEquals(Map.of(user, 300_000L), orders.countPayAmount(BIZ, from, to, users, null));
        PayAmountReq payAmount = new PayAmountReq();
        payAmount.setBizId(BIZ);
        payAmount.setStartTime(from);
        payAmount.setEndTime(to);
        payAmount.setUserIds(users);
        assertEquals(Map.of(user, 300_000L), orders.countPayAmountByOrderTime(payAmount));
        RefundReq refund = new RefundReq();
        refund.setBizId(BIZ);
        refund.setStartTime(from);
        refund.setEndTime(to);
        refund.setUserIds(users);
        // Refunds are summed per owner apart from payments: the single 100_000 refund.
        assertEquals(Map.of(user, 100_000L), orders.countRefundAmount(refund));
    }

    @Test
    void tuitionReportListsPaymentAndRefundRowsAndTheMonthlySavesAddThemAgain() {
        String orderNo = fresh("ORD-");
        String skuNo = fresh("SKU-T-");
        OrderReq req = paidOrder(orderNo, freshMobile(), freshId(), "Tuition");
        // Gives the SKU a fresh number so the report query by SKU number sees only this order.
        req.getOrderSkuListReqs().get(0).setSkuNo(skuNo);
        orders.addOrderManuel(req);
        refund(orderNo, 100_000L);

        TuitionReportReq query = new TuitionReportReq();
        query.setBizId(BIZ);
        query.setSkuNos(list(skuNo));
        query.setPageDto(new PageDto());
        List<TuitionReportDto> rows = orders.tuitionReportList(query).getTuitionReportDtos();
        // Collectors.toMap throws IllegalStateException on a duplicate key. Two rows of one type
        // would therefore fail here, before the size check.
        Map<String, TuitionReportDto> byType = rows.stream().collect(Collectors.toMap(TuitionReportDto::getBusinessDataType, r -> r));
        assertEquals(2, rows.size());
        // Amounts turn into two-decimal yuan strings by dividing by 10_000: 300_000 paid gives
        // "30.00", the 100_000 refund gives "10.00", and the refund row carries the 1_000_000
        // order amount as "100.00".
        assertEquals("30.00", byType.get("收款").getRealAmount());
        assertEquals("微信支付", byType.get("收款").getChannelTypeName());
        assertEquals("10.00", byType.get("退款").getRealAmount());
        assertEquals("100.00", byType.get("退款").getOrderAmount());

        // Each save call writes its rows again. Each type then ends with the row from ordering or
        // refunding plus one from the save: two apiece.
        orders.tuitionReportSavePaymentOrder();
        orders.tuitionReportSaveRefundOrder();
        List<String> types = jdbc.queryForList("SELECT business_data_type FROM tuition_report WHERE order_no = ?", String.class, orderNo);
        assertEquals(2, types.stream().filter("收款"::equals).count());
        assertEquals(2, types.stream().filter("退款"::equals).count());
    }
}
