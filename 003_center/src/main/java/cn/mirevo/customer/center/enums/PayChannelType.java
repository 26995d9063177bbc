/*
 * Nine payment channels numbered 1 to 9, with a lookup from stored numbers. They are WeChat,
 * offline, Alipay, corporate transfer, balance, other, bank card, gift and a system soft-delete
 * marker.
 */
package cn.mirevo.customer.center.enums;

import com.syrizo.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付渠道（customer_order_pay_record.channel_type）
 */
public enum PayChannelType implements EnumService {

    WECHAT(1, "微信"),
    OFFLINE(2, "线下"),
    ALIPAY(3, "支付宝"),
    CORPORATE_TRANSFER(4, "对公转账"),
    BALANCE(5, "余额"),
    OTHER(6, "其他"),
    BANK_CARD(7, "银行卡"),
    GIFT(8, "赠送"),
    SYSTEM_DELETED(9, "系统软删单");

    private final int value;

    private final String desc;

    PayChannelType(int value, String desc) {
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
     * Keyed by value and filled once in the static block; a new constant reusing a value would
     * hide the earlier one from get.
     */
    private static final Map<Integer, PayChannelType> CACHE = new HashMap<>();

    static {
        for (PayChannelType item : PayChannelType.values()) {
            CACHE.put(item.getValue(), item);
        }
    }

    /**
     * Returns null for null or an unknown value.
     */
    public static PayChannelType get(Integer value) {
        // get(9) gives SYSTEM_DELETED; 0, 10 or null give null.
        return CACHE.get(value);
    }
}
