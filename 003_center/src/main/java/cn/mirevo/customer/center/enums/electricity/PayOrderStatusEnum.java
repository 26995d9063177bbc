/*
 * Maps the status ids of scrm internal pay orders to internal OrderStatusEnum values, in both
 * directions. Each constant carries an id, a description and an internal value. The static block
 * fills CACHE, which get uses to look up a constant by id. It also fills statusCache, which
 * getScrmStatus uses for the reverse, many-to-one lookup. PAID and PARTIAL_REFUND share HAD_PAY,
 * so asking for the HAD_PAY value returns [2, 8].
 */
package cn.mirevo.customer.center.enums.electricity;

import com.google.common.collect.Lists;
import com.syrizo.common.enums.EnumService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * scrm 内部订单（platformType 为 SCRM）的状态：每个状态带着它对应的内部 OrderStatusEnum 值
 */
public enum PayOrderStatusEnum implements EnumService {

    WAIT_PAY(1, "待支付", OrderStatusEnum.WAIT_PAY.getValue()),
    PAID(2, "已支付", OrderStatusEnum.HAD_PAY.getValue()),
    CLOSED(5, "已关闭", OrderStatusEnum.CLOSED.getValue()),
    PARTIAL_PAY(6, "部分支付", OrderStatusEnum.PARTIAL_PAY.getValue()),
    REFUNDED(7, "已退款", OrderStatusEnum.REFUNDED.getValue()),
    /**
     * PARTIAL_REFUND maps to HAD_PAY rather than REFUNDED, so a partly refunded order shows the
     * internal paid status.
     */
    PARTIAL_REFUND(8, "部分退款", OrderStatusEnum.HAD_PAY.getValue());

    private final int id;

    private final String desc;

    private final int orderStatus;

    PayOrderStatusEnum(int id, String desc, int orderStatus) {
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
     * Returns null for an id that no constant has, such as 3 or 4.
     */
    public static PayOrderStatusEnum get(int id) {
        return CACHE.get(id);
    }

    /**
     * The scrm ids for one internal status, or null when none maps to it. The list is the cached
     * one, so callers must not modify it.
     */
    public static List<Integer> getScrmStatus(Integer orderStatus) {
        return statusCache.get(orderStatus);
    }

    /**
     * Static fields are initialized after the constants and in text order, so the static block
     * placed below these declarations finds both maps already created.
     */
    private static final Map<Integer, PayOrderStatusEnum> CACHE = new HashMap<>();

    private static final Map<Integer, List<Integer>> statusCache = new HashMap<>();

    static {
        for (PayOrderStatusEnum item : PayOrderStatusEnum.values()) {
            CACHE.put(item.getValue(), item);
            // Ids are appended in declaration order, so the HAD_PAY list gets 2 and then 8.
            statusCache.computeIfAbsent(item.orderStatus, k -> Lists.newArrayList()).add(item.getValue());
        }
    }
}
