/*
 * Subscription states with ids 0 to 2 and Chinese descriptions exposed through EnumService. A map
 * filled at class load resolves an id to its constant.
 */
package cn.mirevo.customer.center.enums.electricity;

import com.syrizo.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

public enum SubscribeStatusEnum implements EnumService {

    /**
     * 订购的状态字段
     */
    UNSUBSCRIBE(0, "未订购"),
    SUBSCRIBED(1, "已订购"),
    CANCELED_SUBSCRIBE(2, "取消订购");

    private final int id;

    private final String name;

    SubscribeStatusEnum(int id, String name) {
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
     * Returns null for any id outside 0–2, so callers must handle a missing state.
     */
    public static SubscribeStatusEnum get(int id) {
        return CACHE.get(id);
    }

    private static final Map<Integer, SubscribeStatusEnum> CACHE = new HashMap<>(3);

    static {
        for (SubscribeStatusEnum item : SubscribeStatusEnum.values()) {
            CACHE.put(item.getValue(), item);
        }
    }
}
