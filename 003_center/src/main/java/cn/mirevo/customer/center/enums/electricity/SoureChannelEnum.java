/*
 * Order source channels with numeric ids and descriptions exposed through EnumService. A map
 * filled at class load resolves an id to its constant. The ids are not contiguous, so any value
 * outside 0, 1 and 100–104 has no entry.
 */
package cn.mirevo.customer.center.enums.electricity;

import com.syrizo.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单来源
 */
public enum SoureChannelEnum implements EnumService {
    OTHER(0, "其他"),
    UNKNOW(1, "未知来源"),
    WECHAT(100, "微信"),
    /**
     * This and the next three constants have empty descriptions, so getDesc returns an empty
     * string for them.
     */
    WECHAT_PUBLIC(101, ""),
    WECHAT_APPLET(102, ""),
    WECHAT_CIRCLE(103, ""),
    WECHAT_TALK(104, ""),;

    private final int id;

    private final String name;

    SoureChannelEnum(int id, String name) {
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
     * Returns null for ids with no constant, such as 2 or 105.
     */
    public static SoureChannelEnum get(int id) {
        return CACHE.get(id);
    }

    private static final Map<Integer, SoureChannelEnum> CACHE = new HashMap<>(3);

    static {
        for (SoureChannelEnum item : SoureChannelEnum.values()) {
            CACHE.put(item.getValue(), item);
        }
    }

}
