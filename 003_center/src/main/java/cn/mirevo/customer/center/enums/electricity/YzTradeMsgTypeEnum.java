/*
 * Maps trade message type strings to enum constants with a numeric value, a description and a
 * charge flag. The static block indexes all constants by type in CACHE, and get(String) resolves a
 * type through it, returning null for unknown or null input.
 */
package cn.mirevo.customer.center.enums.electricity;

import com.syrizo.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

/**
 * 有赞交易消息类型
 */
public enum YzTradeMsgTypeEnum implements EnumService {

    TRADE_TRADE_CREATE(1, "trade_TradeCreate", "交易创建", 1),

    TRADE_TRADE_MEMO_MODIFIED(2, "trade_TradeMemoModified", "卖家修改交易备注", 1),

    TRADE_TRADE_SELLER_SHIP(3, "trade_TradeSellerShip", "卖家发货", 1),

    TRADE_TRADE_SUCCESS(4, "trade_TradeSuccess", "交易成功", 1),

    TRADE_TRADE_CLOSE(5, "trade_TradeClose", "交易关闭", 1),

    TRADE_MESSAGES_THE_CHANGE_ADDRESSES(6, "trade_MessagesTheChangeAddresses", "卖家修改买家收货地址消息", 1),

    /**
     * The only constant with charge 0, and its type string uses a different prefix from the other
     * nine.
     */
    YOUZAN_TRADE_MESSAGES_THE_CHANGE_ADDRESSES_BY_BUYER(7, "youzan_trade_MessagesTheChangeAddressesByBuyer",
            "买家自助修改收货地址", 0),

    TRADE_TRADE_BUYER_PAY(8, "trade_TradeBuyerPay", "买家付款(即商家待发货)", 1),

    TRADE_TRADE_PAID(9, "trade_TradePaid", "交易支付", 1),

    TRADE_TRADE_PARTLY_SELLER_SHIP(10, "trade_TradePartlySellerShip", "卖家部分发货", 1),
    ;

    private final int value;
    private final String type;
    private final String desc;
    /**
     * Declared as Integer, but every constant passes a literal 0 or 1.
     */
    private final Integer charge;

    private static final Map<String, YzTradeMsgTypeEnum> CACHE;

    static {
        CACHE = new HashMap<String, YzTradeMsgTypeEnum>();
        for (YzTradeMsgTypeEnum item : YzTradeMsgTypeEnum.values()) {
            CACHE.put(item.getType(), item);
        }
    }

    private YzTradeMsgTypeEnum(int value, String type, String desc, Integer charge) {
        this.value = value;
        this.type = type;
        this.desc = desc;
        this.charge = charge;
    }

    @Override
    public int getValue() {
        return value;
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
     * Matching is exact and case-sensitive; for example get("trade_TradePaid") returns
     * TRADE_TRADE_PAID with value 9.
     */
    public static YzTradeMsgTypeEnum get(String type) {
        return CACHE.get(type);
    }

}
