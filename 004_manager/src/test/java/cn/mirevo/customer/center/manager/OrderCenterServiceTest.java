/*
 * Tests of OrderCenterService called over Dubbo, each with a fresh "EC-" order number. The submit
 * test sends one full bundle (leads, address, order, payment, logistics and refund) and then
 * checks each table by SQL; the dispatch test sends a single logistic event with no prior submit.
 * Orders come from OrderTestBase.order for business BIZ, and the logistics rows are read back
 * through trackingNo.
 */
package cn.mirevo.customer.center.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.mirevo.customer.center.dto.req.CustomerDetailReq;
import cn.mirevo.customer.center.dto.req.order.AddressReq;
import cn.mirevo.customer.center.dto.req.order.LogisticsReq;
import cn.mirevo.customer.center.dto.req.order.OrderDispatchReq;
import cn.mirevo.customer.center.dto.req.order.OrderRecordReq;
import cn.mirevo.customer.center.dto.req.order.OrderReq;
import cn.mirevo.customer.center.dto.req.order.OrderSubmitReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderRefundInfoReq;
import cn.mirevo.customer.center.enums.OrderEventEnum;
import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.enums.RefundStatusEnum;
import cn.mirevo.customer.center.enums.RefundTypeEnum;
import cn.mirevo.customer.center.enums.electricity.PlatformEnum;
import cn.mirevo.customer.center.service.CcCustomerNumService;
import cn.mirevo.customer.center.service.OrderCenterService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The order center over Dubbo: an e-commerce order bundle, and one event on its own.
 */
class OrderCenterServiceTest extends OrderTestBase {

    /**
     * The tracking number is derived from the order number, so a check can rebuild it: order
     * EC-abc gets YT-EC-abc.
     */
    private static LogisticsReq logistics(String orderNo) {
        LogisticsReq req = new LogisticsReq();
        req.setBizId(BIZ);
        req.setOrderNo(orderNo);
        req.setTrackingNo("YT-" + orderNo);
        req.setCompany("yto");
        req.setCompanyName("YTO Express");
        return req;
    }

    /**
     * JdbcTemplate.queryForObject throws when no row or several rows match, so a missing logistics
     * row fails the test with an exception.
     */
    private String trackingNo(String orderNo) {
        return jdbc.queryForObject("SELECT tracking_no FROM order_logistic WHERE order_no = ?", String.class, orderNo);
    }

    /**
     * A new buyer: the customer made from the leads mobile (the leads take the request's bizId)
     * owns the order, which goes to the receiver's address.
     */
    @Test
    void submitStoresTheBuyerTheOrderItsPaymentLogisticsAndRefund() {
        String orderNo = fresh("EC-");
        String mobile = freshMobile();
        CustomerDetailReq leads = new CustomerDetailReq();
        leads.setMobile(mobile);
        leads.setName("Shop buyer");
        AddressReq address = new AddressReq();
        address.setReceiveName("Receiver");
        address.setReceiveTel("13700000000");
        address.setDeliveryAddress("1 Market Road");
        // The order carries its own fresh mobile, different from the leads mobile; the asserted
        // owner comes from the leads mobile.
        OrderReq order = order(orderNo, freshMobile(), freshId(), "Shop");
        OrderRecordReq pay = new OrderRecordReq();
        pay.setSource("scrm");
        pay.setOrderNo(orderNo);
        pay.setPayNo("PAY-" + orderNo);
        // Amounts use 10,000 units per yuan, as in OrderTestBase, so 200_000 is 20 yuan and the
        // refund of 50_000 below is 5 yuan.
        pay.setPayAmount(200_000L);
        pay.setPayStatus(PayStatusEnum.PAID.getValue());
        pay.setChannelType(1);
        SetOrderRefundInfoReq refund = new SetOrderRefundInfoReq();
        refund.setOrderNo(orderNo);
        refund.setRefundNo("R-" + orderNo);
        refund.setRefundAmount(50_000L);
        refund.setRefundStatus(RefundStatusEnum.REFUNDING.getValue());
        refund.setRefundType(RefundTypeEnum.ORIGINAL_ROUTE.getValue());
        OrderSubmitReq req = new OrderSubmitReq();
        req.setBizId(BIZ);
        req.setPlatformCode(PlatformEnum.TAO_BAO.getValue());
        req.setLeadsReq(leads);
        req.setAddressReq(address);
        // Each list is a mutable ArrayList copy rather than the immutable list List.of gives.
        req.setOrderReqs(new ArrayList<>(List.of(order)));
        req.setOrderRecordReqs(new ArrayList<>(List.of(pay)));
        req.setLogisticsReqs(new ArrayList<>(List.of(logistics(orderNo))));
        req.setOrderRefundInfoReqs(new ArrayList<>(List.of(refund)));
        // The checks that follow read the tables right away, with no poll, so they rely on submit
        // having written everything before it returns.
        reference(OrderCenterService.class).submit(req);

        // Arrays.asList, unlike List.of, accepts nulls, so an empty column shows up as an
        // assertion mismatch and not as a NullPointerException.
        Map<String, Object> row = orderRow(orderNo);
        // Asking again by the leads mobile is expected to give the num that submit already created
        // for the buyer.
        String buyer = reference(CcCustomerNumService.class).getCustomerNumByMobile(BIZ, mobile);
        assertEquals(Arrays.asList(buyer, "Receiver", "13700000000", "1 Market Road"), Arrays.asList(row.get("customer_num"),
                row.get("receive_name"), row.get("receive_tel"), row.get("delivery_address")));
        assertEquals(200_000L, jdbc.queryForObject("SELECT pay_amount FROM customer_order_pay_record WHERE pay_no = ?",
                Long.class, "PAY-" + orderNo));
        assertEquals("YT-" + orderNo, trackingNo(orderNo));
        // The refund is stored under the order and refund numbers together, with the status in the
        // status column.
        assertEquals(RefundStatusEnum.REFUNDING.getValue(), jdbc.queryForObject(
                "SELECT status FROM customer_refund_order WHERE order_no = ? AND refund_no = ?", Integer.class, orderNo, "R-" + orderNo));
    }

    @Test
    void dispatchRunsOneEvent() {
        String orderNo = fresh("EC-");
        // Only the event type and the data list are set; the logistic entry itself carries the
        // business id.
        reference(OrderCenterService.class).dispatch(OrderDispatchReq.builder().eventType(OrderEventEnum.LOGISTIC.getValue())
                .data(new ArrayList<>(List.of(logistics(orderNo)))).build());
        assertEquals("YT-" + orderNo, trackingNo(orderNo));
    }
}
