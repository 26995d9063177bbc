package cn.mirevo.customer.center.enums;

/**
 * 内置订单来源: the value is what orders store as source, the desc is its display name. Custom
 * sources of a business are kept in its order settings. canBeDecode: an order of this source that
 * has no customer number can be decoded to one.
 */
public enum OrderSource {

    TRADE_ORDER("tradeOrder", "交易中心订单", Boolean.FALSE);

    private final String value;

    private final String desc;

    private final Boolean canBeDecode;

    OrderSource(String value, String desc, Boolean canBeDecode) {
        this.value = value;
        this.desc = desc;
        this.canBeDecode = canBeDecode;
    }

    public String getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public Boolean getCanBeDecode() {
        return canBeDecode;
    }

    /**
     * Returns null for null or an unknown value.
     */
    public static OrderSource getType(String value) {
        for (OrderSource item : OrderSource.values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return null;
    }
}
