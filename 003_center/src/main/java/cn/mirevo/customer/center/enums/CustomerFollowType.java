/*
 * Eight follow-record kinds numbered 1 to 8, with a reverse lookup from the stored number. They
 * run from manual follow-ups and edits of tags or customer data to lead binding, inheritance,
 * radar views and form submits.
 */
package cn.mirevo.customer.center.enums;

import com.syrizo.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

/**
 * 跟进记录类型: the value is what follow-record documents store as followType.
 */
public enum CustomerFollowType implements EnumService {

    USER_FOLLOW(1, "主动跟进"),
    MOD_FOLLOW(2, "编辑跟进信息"),
    MOD_TAG(3, "修改标签"),
    MOD_CUSTOMER(4, "修改客户信息"),
    LEADS_BIND_OR_RELEASE(5, "线索绑定/释放"),
    INHERIT(6, "客户继承"),
    RADAR(7, "雷达"),
    FORM_CUSTOMER_FOLLOW(8, "表单提交");

    private final int value;

    private final String desc;

    CustomerFollowType(int value, String desc) {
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
     * Built once at class load from values(); the static block comes after this declaration, so
     * the map exists before it is filled.
     */
    private static final Map<Integer, CustomerFollowType> CACHE = new HashMap<>();

    static {
        for (CustomerFollowType item : CustomerFollowType.values()) {
            CACHE.put(item.getValue(), item);
        }
    }

    /**
     * Returns null for null or an unknown value.
     */
    public static CustomerFollowType getType(Integer value) {
        // For example getType(7) gives RADAR, while 0 or 9 give null.
        return CACHE.get(value);
    }
}
