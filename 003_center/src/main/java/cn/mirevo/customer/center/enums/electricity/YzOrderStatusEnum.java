/*
 * Youzan order status ids, each paired with the internal OrderStatusEnum value it maps to, with
 * lookups in both directions. The static block fills CACHE, which get uses to find a constant by
 * id. It also fills statusCache, which maps an internal value to its Youzan ids for
 * getYzOrderStatus. getPaidStatus builds on that reverse map by gathering the Youzan ids of three
 * internal statuses into one new list.
 */
package cn.mirevo.customer.center.enums.electricity;

import com.google.common.collect.Lists;
import com.syrizo.common.enums.EnumService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 有赞订单状态：每个状态带着它对应的内部 OrderStatusEnum 值
 */
public enum YzOrderStatusEnum implements EnumService {

    WAIT_BUYER_PAY(1, "等待买家付款", OrderStatusEnum.WAIT_PAY.getValue()),
    TRADE_PAID(2, "买家已付款", OrderStatusEnum.HAD_PAY.getValue()),
    WAIT_SELLER_SEND_GOODS(3, "等待卖家发货", OrderStatusEnum.WAIT_DELIVERY.getValue()),
    /**
     * Both shipping-stage states map to WAIT_DELIVERY, so the WAIT_DELIVERY lookup returns [3, 4].
     */
    WAIT_BUYER_CONFIRM_GOODS(4, "等待买家确认收货", OrderStatusEnum.WAIT_DELIVERY.getValue()),
    TRADE_SUCCESS(5, "交易成功", OrderStatusEnum.SUCCESSED.getValue()),
    TRADE_CLOSED(6, "交易关闭", OrderStatusEnum.CLOSED.getValue());

    private final int id;

    private final String desc;

    private final int orderStatus;

    YzOrderStatusEnum(int id, String desc, int orderStatus) {
        this.id = id;
        this.desc = desc;
        this.orderStatus = orderStatus;
    }

    @Override
    public int getValue() {
        return id;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    public Integer getOrderStatus() {
        return orderStatus;
    }

    /**
     * Returns null for any id outside 1 to 6.
     */
    public static YzOrderStatusEnum get(int id) {
        return CACHE.get(id);
    }

    /**
     * The Youzan ids for one internal status, or null when none maps to it. The list is the
     * cached one, so callers must not modify it.
     */
    public static List<Integer> getYzOrderStatus(Integer orderStatus) {
        return statusCache.get(orderStatus);
    }

    private static final Map<Integer, YzOrderStatusEnum> CACHE = new HashMap<>();

    private static final Map<Integer, List<Integer>> statusCache = new HashMap<>();

    static {
        for (YzOrderStatusEnum item : YzOrderStatusEnum.values()) {
            CACHE.put(item.getValue(), item);
            statusCache.computeIfAbsent(item.orderStatus, k -> Lists.newArrayList()).add(item.getValue());
        }
    }

    /**
     * 已支付的Youzan订单状态（内部状态为已支付、待发货、已成功的）
     */
    public static List<Integer> getPaidStatus() {
        // A new list is built on each call, so unlike the lists from getYzOrderStatus, callers may
        // change this one.
        List<Integer> statusList = Lists.newArrayList();
        for (OrderStatusEnum paid : new OrderStatusEnum[]{OrderStatusEnum.HAD_PAY, OrderStatusEnum.WAIT_DELIVERY,
                OrderStatusEnum.SUCCESSED}) {
            // An internal status with no Youzan id gives null, which is why the empty check is
            // needed. The lists are appended in the order HAD_PAY, WAIT_DELIVERY, SUCCESSED. When
            // those three internal values differ, the result is [2] then [3, 4] then [5], giving
            // [2, 3, 4, 5].
            List<Integer> list = getYzOrderStatus(paid.getValue());
            if (CollectionUtils.isNotEmpty(list)) {
                statusList.addAll(list);
            }
        }
        return statusList;
    }
}
