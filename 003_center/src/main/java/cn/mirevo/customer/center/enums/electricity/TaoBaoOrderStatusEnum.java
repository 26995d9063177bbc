/*
 * Taobao trade statuses. Each carries its own id, a short name, a longer description and the
 * OrderStatusEnum id it maps to. Two maps are filled at class load: one from id to constant, and
 * one grouping Taobao ids by internal status. getPaidStatus reads the grouped map to gather the
 * Taobao ids counted as paid. Lombok supplies getName and getOrderStatus; getValue and getDesc are
 * written out to satisfy EnumService.
 */
package cn.mirevo.customer.center.enums.electricity;

import com.google.common.collect.Lists;
import com.syrizo.common.enums.EnumService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 *  淘宝订单状态
 */
@Getter
public enum TaoBaoOrderStatusEnum implements EnumService {
    WAIT_BUYER_PAY(1,
            "等待买家付款",
            "等待买家付款",
            OrderStatusEnum.WAIT_PAY.getValue()),

    /**
     * 等待买家付款
     */
    WAIT_PRE_AUTH_CONFIRM(2,
            "余额宝0元购合约中",
            "余额宝0元购合约中",
            OrderStatusEnum.WAIT_PAY.getValue()),
    PAY_PENDING(3,
            "外卡支付付款确认中",
            "外卡支付付款确认中",
            OrderStatusEnum.WAIT_PAY.getValue()),
    ALL_WAIT_PAY(4,
            "所有买家未付款的交易",
            "所有买家未付款的交易",
            OrderStatusEnum.WAIT_PAY.getValue()),
    TRADE_NO_CREATE_PAY(5,
            "没有创建外部交易（支付宝交易）",
            "没有创建支付宝交易",
            OrderStatusEnum.WAIT_PAY.getValue()),

    /**
     * 等待卖家发货
     */
    WAIT_SELLER_SEND_GOODS(6,
            "等待卖家发货",
            "等待卖家发货,即:买家已付款",
            OrderStatusEnum.WAIT_DELIVERY.getValue()),

    /**
     * 禁止发货
     */
    PAID_FORBID_CONSIGN(7,
            "该状态代表订单已付款但是处于禁止发货状态",
            "",
            OrderStatusEnum.WAIT_DELIVERY.getValue()),
    SELLER_CONSIGNED_PART(8,
            "卖家部分发货",
            "卖家部分发货",
            OrderStatusEnum.WAIT_DELIVERY.getValue()),
    WAIT_BUYER_CONFIRM_GOODS(9,
            "等待买家确认收货",
            "等待买家确认收货,即:卖家已发货",
            OrderStatusEnum.WAIT_DELIVERY.getValue()),

    /**
     * 交易成功
     */

    TRADE_BUYER_SIGNED(10,
            "买家已签收（货到付款专用）",
            "买家已签收（货到付款专用）",
            OrderStatusEnum.SUCCESSED.getValue()),
    TRADE_FINISHED(11,
            "交易成功",
            "交易成功",
            OrderStatusEnum.SUCCESSED.getValue()),

    /**
     * 交易关闭
     */
    TRADE_CLOSED(12,
            "交易关闭",
            "付款以后用户退款成功，交易自动关闭",
            OrderStatusEnum.CLOSED.getValue()),
    TRADE_CLOSED_BY_TAOBAO(13,
            "交易被淘宝关闭",
            "付款以前，卖家或买家主动关闭交易",
            OrderStatusEnum.CLOSED.getValue()),
    ALL_CLOSED(14,
            "所有关闭的交易",
            "所有关闭的交易",
            OrderStatusEnum.CLOSED.getValue()),;

    private final int id;

    private final String name;

    private final String desc;

    /**
     * Holds an OrderStatusEnum id, not a constant. Only WAIT_PAY, WAIT_DELIVERY, SUCCESSED and
     * CLOSED are used, so HAD_PAY has no Taobao statuses.
     */
    private final int orderStatus;

    TaoBaoOrderStatusEnum(int id, String name, String desc, int orderStatus) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.orderStatus = orderStatus;
    }

    @Override
    public int getValue() {
        return id;
    }

    /**
     * Returns the longer desc field, not name; PAID_FORBID_CONSIGN returns an empty string here.
     */
    @Override
    public String getDesc() {
        return desc;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes later results. For
     * internal ids with no Taobao status, such as 2 for HAD_PAY, it returns null.
     */
    public static List<Integer> getTaoBaoOrderStatus(Integer orderStatus) {
        return statusCache.get(orderStatus);
    }

    /**
     * Compares with the constant identifier, for example "TRADE_FINISHED", not the Chinese name
     * field. The match is case-sensitive, and a null or unknown argument gives null.
     */
    public static TaoBaoOrderStatusEnum getByEnumName(String enumName) {
        for (TaoBaoOrderStatusEnum value : TaoBaoOrderStatusEnum.values()) {
            if (StringUtils.equals(value.name(), enumName)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Returns null for ids outside 1–14.
     */
    public static TaoBaoOrderStatusEnum get(int id) {
        return CACHE.get(id);
    }

    private static final Map<Integer, TaoBaoOrderStatusEnum> CACHE = new HashMap<>(3);

    /**
     * Keys are OrderStatusEnum ids and values are Taobao ids in declaration order: 1 maps to
     * [1,2,3,4,5], 3 to [6,7,8,9], 4 to [10,11] and 5 to [12,13,14].
     */
    private static final Map<Integer, List<Integer>> statusCache;


    static {
        // This block must follow both map declarations, because static initializers run top to
        // bottom.
        for (TaoBaoOrderStatusEnum item : TaoBaoOrderStatusEnum.values()) {
            CACHE.put(item.getValue(), item);
        }
    }

    /**
     * 订单内部状态相同的显示
     */
    static {
        statusCache = new HashMap<>();
        for (TaoBaoOrderStatusEnum item : TaoBaoOrderStatusEnum.values()) {
            // The first constant seen for an internal status gets a new list, which put then
            // stores. Later constants with the same status reuse that stored list.
            List<Integer> statusList = statusCache.getOrDefault(item.getOrderStatus(), Lists.newArrayList());
            statusList.add(item.getValue());
            statusCache.put(item.getOrderStatus(), statusList);
        }
    }


    /***
     * 获取已支付的淘宝订单状态
     * @return 已支付的淘宝订单状态
     */
    public static List<Integer> getPaidStatus() {
        // HAD_PAY has no entries, so hadPayList is null, which is why each list is checked first.
        // The result is [6,7,8,9,10,11], a new list on each call.
        List<Integer> statusList = Lists.newArrayList();
        List<Integer> hadPayList = getTaoBaoOrderStatus(OrderStatusEnum.HAD_PAY.getValue());
        List<Integer> waitList = getTaoBaoOrderStatus(OrderStatusEnum.WAIT_DELIVERY.getValue());
        List<Integer> successList = getTaoBaoOrderStatus(OrderStatusEnum.SUCCESSED.getValue());
        if (CollectionUtils.isNotEmpty(hadPayList)) {
            statusList.addAll(hadPayList);
        }
        if (CollectionUtils.isNotEmpty(waitList)) {
            statusList.addAll(waitList);
        }
        if (CollectionUtils.isNotEmpty(successList)) {
            statusList.addAll(successList);
        }
        return statusList;
    }


}
