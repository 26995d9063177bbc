/*
 * Converts between store order status ids and the internal order status values they correspond to.
 * Two static maps are filled once when the class loads. One maps each id to its constant. The
 * other groups ids under their internal status, so a query by internal status returns every
 * matching store id.
 */
package cn.mirevo.customer.center.enums.electricity;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum WxStoreOrderStatusEnum {

    /** 状态 */
    UNPAID(10, "待付款", OrderStatusEnum.WAIT_PAY.getValue()),
    PAID(20,"待发货", OrderStatusEnum.WAIT_DELIVERY.getValue()),
    PART_DELIVERY(21, "部分发货", OrderStatusEnum.WAIT_DELIVERY.getValue()),
    DELIVERY(30, "待收货", OrderStatusEnum.HAD_PAY.getValue()),
    COMPLETED(100, "已完成", OrderStatusEnum.SUCCESSED.getValue()),
    /**
     * Several ids share one internal status: 190, 200 and 250 all map to the closed status.
     */
    UNPAID_CANCEL(190, "已取消", OrderStatusEnum.CLOSED.getValue()),
    ALL_AFTER_SALE(200, "已取消", OrderStatusEnum.CLOSED.getValue()),
    CANCEL(250, "已取消", OrderStatusEnum.CLOSED.getValue());

    private final int id;
    private final String name;
    private final int orderStatus;
    private static final Map<Integer, WxStoreOrderStatusEnum> CACHE = new HashMap<>(8);

    static {
        for (WxStoreOrderStatusEnum item : WxStoreOrderStatusEnum.values()) {
            CACHE.put(item.getId(), item);
        }
    }

    WxStoreOrderStatusEnum(int id, String name, int orderStatus) {
        this.id = id;
        this.name = name;
        this.orderStatus = orderStatus;
    }


    /**
     * 状态缓存：订单状态 -> 对应的微信小店订单状态ID列表
     */
    private static final Map<Integer, List<Integer>> statusCache = new HashMap<>();

    static {
        for (WxStoreOrderStatusEnum item : WxStoreOrderStatusEnum.values()) {
            // The first id seen for a status starts a new list. Later ids append in declaration
            // order, so the wait-delivery status ends with [20, 21].
            List<Integer> statusList = statusCache.getOrDefault(item.getOrderStatus(), Lists.newArrayList());
            statusList.add(item.getId());
            statusCache.put(item.getOrderStatus(), statusList);
        }
    }

    /**
     * 根据订单状态查询对应的微信小店订单状态列表
     *
     * @param orderStatus 订单状态
     */
    public static List<Integer> getWxStoreOrderStatus(Integer orderStatus) {
        // Returns null when no constant maps to the given status.
        return statusCache.get(orderStatus);
    }


    public static WxStoreOrderStatusEnum get(int id) {
        // Returns null for an unknown id.
        return CACHE.get(id);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOrderStatus() {
        return orderStatus;
    }


}
