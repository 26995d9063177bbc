package cn.mirevo.customer.center.enums;

/**
 * 内置订单来源: the value is what orders store as source, the desc is its display name. Custom
 * sources of a business are kept in its order settings.
 */
public enum OrderSource {

    TRADE_ORDER("tradeOrder", "交易中心订单");

    private final String value;

    private final String desc;

    OrderSource(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public String getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
