/*
 * Platforms that order data can come from, each with a numeric id and a Chinese name exposed
 * through EnumService. A map filled at class load resolves an id to its constant, and SCRM, id 0,
 * stands for the internal source.
 */
package cn.mirevo.customer.center.enums.electricity;

import com.syrizo.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

public enum PlatformEnum implements EnumService {


    /**
     * 数据来源平台
     */
    SCRM(0, "scrm内部"),
    YOU_ZAN(1, "有赞"),
    TAO_BAO(2, "淘宝"),
    DOU_DIAN(3, "抖店"),
    HAI_TUN(4, "海豚知道"),

    WEICHAT_MINA_SHOP(5, "微信小商店");

    private final int id;

    private final String name;

    PlatformEnum(int id, String name) {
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
     * Returns null for an id with no constant, for example 6.
     */
    public static PlatformEnum get(int id) {
        return CACHE.get(id);
    }

    /**
     * The initial capacity of 3 is below the six constants, so the map resizes while the static
     * block fills it.
     */
    private static final Map<Integer, PlatformEnum> CACHE = new HashMap<>(3);

    static {
        for (PlatformEnum item : PlatformEnum.values()) {
            CACHE.put(item.getValue(), item);
        }
    }
}
