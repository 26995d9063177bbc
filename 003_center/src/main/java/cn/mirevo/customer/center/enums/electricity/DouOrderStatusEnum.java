/*
 * Maps Doudian order statuses to internal OrderStatusEnum values and back. At class load the
 * static block fills CACHE for lookup by Doudian id, and fills statusCache to group Doudian ids by
 * internal value. getPaidStatus then gathers the ids whose internal status counts as paid.
 */
package cn.mirevo.customer.center.enums.electricity;

import com.google.common.collect.Lists;
import com.syrizo.common.enums.EnumService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 抖店订单状态：每个状态带着它对应的内部 OrderStatusEnum 值
 */
public enum DouOrderStatusEnum implements EnumService {

    WAIT_PAY(1, "待支付", OrderStatusEnum.WAIT_PAY.getValue()),
    PAID(105, "已支付", OrderStatusEnum.HAD_PAY.getValue()),
    STOCK_UP(2, "备货中", OrderStatusEnum.WAIT_DELIVERY.getValue()),
    PART_SHIPPED(101, "部分发货", OrderStatusEnum.WAIT_DELIVERY.getValue()),
    SHIPPED(3, "已发货", OrderStatusEnum.WAIT_DELIVERY.getValue()),
    CANCELED(4, "已取消", OrderStatusEnum.CLOSED.getValue()),
    COMPLETED(5, "已完成", OrderStatusEnum.SUCCESSED.getValue());

    private final int id;

    private final String desc;

    /**
     * Internal OrderStatusEnum value; several Doudian states can share one, as the three shipping
     * stages all map to WAIT_DELIVERY.
     */
    private final int orderStatus;

    DouOrderStatusEnum(int id, String desc, int orderStatus) {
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
     * Boxes the id for the map; an unlisted id such as 6 gives null.
     */
    public static DouOrderStatusEnum get(int id) {
        return CACHE.get(id);
    }

    /**
     * The Doudian ids for one internal status, or null when none maps to it. The list is the
     * cached one, so callers must not modify it.
     */
    public static List<Integer> getDouOrderStatus(Integer orderStatus) {
        return statusCache.get(orderStatus);
    }

    /**
     * Both maps are declared before the static block, so they already exist when it runs, even
     * though the constants are built first.
     */
    private static final Map<Integer, DouOrderStatusEnum> CACHE = new HashMap<>();

    private static final Map<Integer, List<Integer>> statusCache = new HashMap<>();

    static {
        for (DouOrderStatusEnum item : DouOrderStatusEnum.values()) {
            CACHE.put(item.getValue(), item);
            // Declaration order fixes list order, so the WAIT_DELIVERY value collects 2, 101, then
            // 3.
            statusCache.computeIfAbsent(item.orderStatus, k -> Lists.newArrayList()).add(item.getValue());
        }
    }

    /**
     * 已支付的Doudian订单状态（内部状态为已支付、待发货、已成功的）
     */
    public static List<Integer> getPaidStatus() {
        List<Integer> statusList = Lists.newArrayList();
        // Each call builds a new list, walking the three paid internal states in this order. A
        // state with no Doudian id is skipped, and callers may change the result, unlike the
        // cached lists.
        for (OrderStatusEnum paid : new OrderStatusEnum[]{OrderStatusEnum.HAD_PAY, OrderStatusEnum.WAIT_DELIVERY,
                OrderStatusEnum.SUCCESSED}) {
            List<Integer> list = getDouOrderStatus(paid.getValue());
            if (CollectionUtils.isNotEmpty(list)) {
                statusList.addAll(list);
            }
        }
        return statusList;
    }
}
