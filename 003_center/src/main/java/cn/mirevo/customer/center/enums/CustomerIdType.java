package cn.mirevo.customer.center.enums;

import com.syrizo.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

/**
 * The kind of identity a customer row holds: id1 is the mobile, contact id or cookie; for the
 * open-id kinds id1 is the app id and id2 the open id.
 */
public enum CustomerIdType implements EnumService {

    WEWORK_CONTACT_ID(0, "企微联系人"),
    MOBILE(1, "手机号"),
    OFFICIAL_ACCOUNT_OPENID(2, "公众号粉丝"),
    MINI_PROGRAM_OPENID(3, "小程序"),
    H5_COOKIE(5, "网页"),
    WEWORK_CONTACT_OPEN_ID(6, "企微open id");

    private final int value;

    private final String desc;

    CustomerIdType(int value, String desc) {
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

    private static final Map<Integer, CustomerIdType> CACHE = new HashMap<>();

    static {
        for (CustomerIdType item : CustomerIdType.values()) {
            CACHE.put(item.getValue(), item);
        }
    }

    /**
     * Returns null for null or an unknown value.
     */
    public static CustomerIdType getType(Integer value) {
        return CACHE.get(value);
    }
}
