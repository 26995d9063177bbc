/*
 * Two refund methods, 1 back along the original payment route and 2 by transfer, with a lookup
 * from stored numbers.
 */
package cn.mirevo.customer.center.enums;

import com.syrizo.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

/**
 * 退款方式
 */
public enum RefundTypeEnum implements EnumService {

    ORIGINAL_ROUTE(1, "原路退回"),
    TRANSFER(2, "转账退款");

    private final int value;

    private final String desc;

    RefundTypeEnum(int value, String desc) {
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
     * Filled once from values() by the static block; the two codes differ, so no entry is
     * overwritten.
     */
    private static final Map<Integer, RefundTypeEnum> CACHE = new HashMap<>();

    static {
        for (RefundTypeEnum item : RefundTypeEnum.values()) {
            CACHE.put(item.getValue(), item);
        }
    }

    /**
     * Returns null for null or an unknown value.
     */
    public static RefundTypeEnum get(Integer value) {
        // get(2) gives TRANSFER; any value other than 1 or 2 gives null.
        return CACHE.get(value);
    }
}
