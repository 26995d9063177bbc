/*
 * Internal order statuses, each with a numeric id and a Chinese description exposed through
 * EnumService. There are two lookups: by constant identifier and by id through a map filled at
 * class load. TaoBaoOrderStatusEnum maps platform statuses onto these ids.
 */
package cn.mirevo.customer.center.enums.electricity;

import com.syrizo.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public enum OrderStatusEnum implements EnumService {

    /**
     * 待支付
     */
    WAIT_PAY(1, "待支付"),

    /**
     * 已支付
     */
    HAD_PAY(2, "已支付"),

    /**
     * 待发货
     */
    WAIT_DELIVERY(3, "待发货"),

    /**
     * 交易成功
     */
    SUCCESSED(4, "已成功"),

    /**
     * 已关闭
     */
    CLOSED(5, "已关闭"),

    /**
     * 部分支付
     */
    PARTIAL_PAY(6, "部分支付"),

    /**
     * 已退款
     */
    REFUNDED(7, "已退款");

    private final int id;

    private final String name;

    OrderStatusEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int getValue() {
        return id;
    }

    @Override
    public String getDesc() {
        return name;
    }

    /**
     * Matches against the constant identifier such as "HAD_PAY", not the Chinese name. The match
     * is case-sensitive, and a null or unknown argument returns null.
     */
    public static OrderStatusEnum getByEnumName(String enumName) {
        for (OrderStatusEnum value : OrderStatusEnum.values()) {
            if (StringUtils.equals(value.name(), enumName)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Returns null for an id with no constant, for example 0 or 8.
     */
    public static OrderStatusEnum get(int id) {
        return CACHE.get(id);
    }

    /**
     * The capacity of 3 is only an initial size; the map grows to hold all seven entries. It must
     * stay declared above the static block that fills it.
     */
    private static final Map<Integer, OrderStatusEnum> CACHE = new HashMap<>(3);

    static {
        for (OrderStatusEnum item : OrderStatusEnum.values()) {
            CACHE.put(item.getValue(), item);
        }
    }
}
