/*
 * Refund approval states, 1 in progress, 2 approved and 3 rejected, with a lookup from stored
 * integers.
 */
package cn.mirevo.customer.center.enums;

import com.syrizo.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

/**
 * 退款单审批状态
 */
public enum ApprovalStatus implements EnumService {

    APPROVAL_DOING(1, "审批中"),
    APPROVAL_SUCCESS(2, "审批通过"),
    APPROVAL_REJECT(3, "审批驳回");

    private final int value;

    private final String desc;

    ApprovalStatus(int value, String desc) {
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
     * Filled by the static block below, which runs after the constants exist; a repeated value
     * would replace the earlier constant.
     */
    private static final Map<Integer, ApprovalStatus> CACHE = new HashMap<>();

    static {
        for (ApprovalStatus item : ApprovalStatus.values()) {
            CACHE.put(item.getValue(), item);
        }
    }

    /**
     * Returns null for null or an unknown value.
     */
    public static ApprovalStatus get(Integer value) {
        // Lookup by value: for example 2 gives APPROVAL_SUCCESS and 0 gives null.
        return CACHE.get(value);
    }
}
