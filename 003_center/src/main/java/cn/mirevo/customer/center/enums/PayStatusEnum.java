/*
 * Payment states 0 unpaid, 1 paid, 4 canceled and 5 timed out, with a reverse lookup.
 */
package cn.mirevo.customer.center.enums;

import com.syrizo.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付状态（订单与支付流水共用）
 */
public enum PayStatusEnum implements EnumService {

    UNPAID(0, "未支付"),
    PAID(1, "支付成功"),
    CANCELED(4, "已取消"),
    TIMEOUT(5, "支付超时");

    private final int value;

    private final String desc;

    PayStatusEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    /**
     * Filled from values() in the static block, after the constants exist.
     */
    private static final Map<Integer, PayStatusEnum> CACHE = new HashMap<>();

    static {
        for (PayStatusEnum item : PayStatusEnum.values()) {
            CACHE.put(item.getValue(), item);
        }
    }

    /**
     * Returns null for null or an unknown value.
     */
    public static PayStatusEnum get(Integer value) {
        // The codes are not contiguous: get(2) and get(3) give null, like any unknown code.
        return CACHE.get(value);
    }
}
