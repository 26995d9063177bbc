/*
 * Tests the big-screen statistics service. Each test creates paid orders of 300,000 through the
 * order service's addOrderManuel, either under a fresh owner id or, for the map, moved by SQL to a
 * random instant. The owner and time-window filters then pick out only this test's orders, so the
 * sums and counts are exact.
 */
package cn.mirevo.customer.center.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.mirevo.customer.center.dto.req.CcCustomerAreaReq;
import cn.mirevo.customer.center.dto.req.order.AmountStatisticsResp;
import cn.mirevo.customer.center.dto.req.order.BigScreenOrderReq;
import cn.mirevo.customer.center.dto.req.order.OrderAmountResp;
import cn.mirevo.customer.center.dto.resp.CcCustomerStatisticsResp;
import cn.mirevo.customer.center.dto.resp.OrderSkuResp;
import cn.mirevo.customer.center.service.CcOrderStatisticsService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The big screen over Dubbo, on orders of a fresh owner (or, for the map, orders moved to a time
 * of their own): 30 yuan paid of each.
 */
class CcOrderStatisticsServiceTest extends OrderTestBase {

    /**
     * One day in milliseconds, used to start the window a day back.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Selects one owner's orders from start to one minute past now, so orders created just before
     * the call fall inside the window.
     */
    private BigScreenOrderReq ownersOrders(long user, Date start) {
        BigScreenOrderReq req = new BigScreenOrderReq();
        req.setBizId(BIZ);
        // Owner ids are passed as strings, in a mutable list.
        req.setUserIds(new ArrayList<>(List.of(String.valueOf(user))));
        req.setStartTime(start);
        req.setEndTime(new Date(System.currentTimeMillis() + 60_000));
        return req;
    }

    @Test
    void orderListFeedsThePaidOrders() {
        long user = freshId();
        String paid = fresh("ORD-");
        orders.addOrderManuel(paidOrder(paid, freshMobile(), user, "Screen " + paid));
        // The same owner's unpaid order comes from order(...), and the single expected row shows
        // that only paid orders are listed.
        orders.addOrderManuel(order(fresh("ORD-"), freshMobile(), user, "Unpaid"));

        List<OrderSkuResp> list = reference(CcOrderStatisticsService.class)
                .orderList(ownersOrders(user, new Date(System.currentTimeMillis() - 3600_000)));
        assertEquals(1, list.size());
        // The row carries the order's 300,000 as the SKU amount and its SKU name.
        assertEquals(Arrays.asList(paid, 300_000L, "Screen " + paid),
                Arrays.asList(list.get(0).getOrderNo(), list.get(0).getSkuAmount(), list.get(0).getSkuName()));
    }

    /** From yesterday to now: the day without orders is filled with 0. */
    @Test
    void amountStatisticsGivesTheTotalsAndTheDailySeries() {
        long user = freshId();
        orders.addOrderManuel(paidOrder(fresh("ORD-"), freshMobile(), user, "Day"));
        orders.addOrderManuel(paidOrder(fresh("ORD-"), freshMobile(), user, "Day"));

        Date yesterday = new Date(System.currentTimeMillis() - DAY);
        AmountStatisticsResp resp = reference(CcOrderStatisticsService.class).amountStatistics(ownersOrders(user, yesterday));
        // Two paid orders give 2 × 300,000 = 600,000 and a count of 2.
        assertEquals(Arrays.asList(600_000L, 2L), Arrays.asList(resp.getTotalOrderAmount(), resp.getTotalOrderCount()));
        List<OrderAmountResp> days = resp.getOrderAmountList();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Days are compared as yyyy-MM-dd strings in the test JVM's default time zone; the first
        // entry is yesterday, and today's entry holds the whole 600,000.
        assertEquals(Arrays.asList(day.format(yesterday), 0L), Arrays.asList(days.get(0).getDateTime(), days.get(0).getOrderAmount()));
        assertEquals(600_000L, days.stream().filter(d -> d.getDateTime().equals(day.format(new Date())))
                .findFirst().orElseThrow().getOrderAmount());
    }

    /** Two paid orders of the CRM customers crm-cust-1001-1 (Shanghai, added WeChat) and -2 (Beijing). */
    @Test
    void orderMapStatisticsCountsThePayingCustomersPerProvince() {
        // A random whole-second offset of up to 600,000,000 seconds from a fixed base gives each
        // run its own order time, so the ±1 second window below is unlikely to catch other runs'
        // orders.
        Date at = new Date(946_684_800_000L + ThreadLocalRandom.current().nextLong(600_000_000L) * 1000);
        for (String customerNum : List.of("crm-cust-1001-1", "crm-cust-1001-2")) {
            String orderNo = fresh("ORD-");
            orders.addOrderManuel(paidOrder(orderNo, freshMobile(), freshId(), "Map"));
            // Reassigns each order by SQL to an existing CRM customer and to the shared instant.
            jdbc.update("UPDATE customer_order SET customer_num = ?, order_time = ? WHERE order_no = ?", customerNum, at, orderNo);
        }
        CcCustomerAreaReq req = new CcCustomerAreaReq();
        req.setBizId(BIZ);
        req.setStartTime(new Date(at.getTime() - 1000));
        req.setEndTime(new Date(at.getTime() + 1000));

        List<CcCustomerStatisticsResp> areas = reference(CcOrderStatisticsService.class).orderMapStatistics(req);
        // Each province has 1 of the 2 paying customers, 50.00%. Only the 310000 customer has
        // addWechatCount 1, giving 1 of 1, 100.00%, against 0.00% for 110000. Sorting by area code
        // fixes the order.
        assertEquals(List.of("110000 Beijing 1 50.00% 0 0.00%", "310000 Shanghai 1 50.00% 1 100.00%"), areas.stream()
                .sorted(Comparator.comparing(CcCustomerStatisticsResp::getAreaCode))
                .map(a -> a.getAreaCode() + " " + a.getAreaName() + " " + a.getCustomerCount() + " " + a.getTotalRate()
                        + " " + a.getAddWechatCount() + " " + a.getAddWechatRate())
                .collect(Collectors.toList()));
    }
}
