/*
 * Youzan message kinds. Each has a numeric id, the type string, a Chinese description and a charge
 * flag. Unlike the other enums here, the lookup map is keyed by the type string, so messages are
 * matched by that text rather than by number. OPEN_PUSH_SCRM_CUSTOMER_AUTH_MOBILE is the only
 * constant with charge 1.
 */
package cn.mirevo.customer.center.enums.electricity;

import com.syrizo.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

public enum YzMessageTypeEnum implements EnumService {

    /**
     * 有赞消息类型
     */
    APP_AUTH(1, "APP_AUTH", "应用授权", 0),
    APP_SUBSCRIBE(2, "APP_SUBSCRIBE", "订阅应用", 0),
    /**
     * Type strings mix upper-case and lower-case forms, and lookup matches their exact spelling.
     */
    CLOUD_AUTH_CHANGE_MSG(3, "cloud_auth_change_msg", "店铺授权变更消息", 0),
    SCRM_CUSTOMER_EVENT(4, "SCRM_CUSTOMER_EVENT", "客户创建和更新时会触发事件通知", 0),
    OPEN_PUSH_SCRM_CUSTOMER_AUTH_MOBILE(5, "OPEN_PUSH_SCRM_CUSTOMER_AUTH_MOBILE", "客户手机号授权信息", 1),
    OPEN_PUSH_SCRM_MEMBER_MOBILE_CHANGE(6, "OPEN_PUSH_SCRM_MEMBER_MOBILE_CHANGE", "客户手机号变更", 0),
    YZ_CLOUD_CUSTOMERRELADD(7, "youzan_cloud_CustomerRelAdd", "客户关系创建消息", 0),;

    private final int id;

    private final String type;

    private final String desc;

    private final Integer charge;

    YzMessageTypeEnum(int id, String type, String desc, Integer charge) {
        this.id = id;
        this.type = type;
        this.desc = desc;
        this.charge = charge;
    }

    @Override
    public int getValue() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public Integer getCharge() {
        return charge;
    }

    /**
     * Exact, case-sensitive match on the type string; an unknown or null type returns null.
     */
    public static YzMessageTypeEnum get(String type) {
        return CACHE.get(type);
    }

    /**
     * This map must be declared above the static block that fills it, because static initializers
     * run in textual order.
     */
    private static final Map<String, YzMessageTypeEnum> CACHE = new HashMap<>();

    static {
        for (YzMessageTypeEnum item : YzMessageTypeEnum.values()) {
            CACHE.put(item.getType(), item);
        }
    }
}
