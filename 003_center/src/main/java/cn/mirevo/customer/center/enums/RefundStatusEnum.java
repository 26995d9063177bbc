package cn.mirevo.customer.center.enums;

import com.syrizo.common.enums.EnumService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 退款状态。WAIT_REFUND 只在内部使用，对外显示为 REFUNDING。
 */
public enum RefundStatusEnum implements EnumService {

    NONE(0, "无退款"),
    WAIT_REFUND(1, "待退款"),
    REFUNDING(2, "退款中"),
    REFUNDED(3, "已退款"),
    FAIL(4, "退款失败");

    private final int value;

    private final String desc;

    RefundStatusEnum(int value, String desc) {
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

    private static final Map<Integer, RefundStatusEnum> CACHE = new HashMap<>();

    static {
        for (RefundStatusEnum item : RefundStatusEnum.values()) {
            CACHE.put(item.getValue(), item);
        }
    }

    /**
     * Returns null for null or an unknown value.
     */
    public static RefundStatusEnum get(Integer value) {
        return CACHE.get(value);
    }

    /**
     * The status shown for a stored status: WAIT_REFUND shows as REFUNDING, the others as
     * themselves; null for null or an unknown value.
     */
    public static RefundStatusEnum statusEnumMap(Integer status) {
        RefundStatusEnum item = get(status);
        return item == WAIT_REFUND ? REFUNDING : item;
    }

    /**
     * The stored statuses that show as the given status, e.g. REFUNDING gives [1, 2]; a value that
     * no stored status shows as gives itself alone.
     */
    public static List<Integer> getQueryStatus(Integer status) {
        List<Integer> result = new ArrayList<>();
        for (RefundStatusEnum item : RefundStatusEnum.values()) {
            RefundStatusEnum shown = statusEnumMap(item.getValue());
            if (shown != null && status != null && shown.getValue() == status) {
                result.add(item.getValue());
            }
        }
        return result.isEmpty() ? Collections.singletonList(status) : result;
    }
}
