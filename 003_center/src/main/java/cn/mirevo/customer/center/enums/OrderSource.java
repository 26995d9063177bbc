package cn.mirevo.customer.center.enums;

/**
 * 系统内置的订单来源（customer_order.source）。商户自定义来源另存在录单设置里。
 * canBeDecode：该来源的订单没有客户号时，可以解码出客户。
 */
public enum OrderSource {

    TRADE_ORDER("tradeOrder", "交易中心", Boolean.FALSE),
    YOU_ZAN("youzan", "有赞", Boolean.TRUE),
    TAO_BAO("taobao", "淘宝", Boolean.TRUE),
    DOU_DIAN("doudian", "抖店", Boolean.TRUE);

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
