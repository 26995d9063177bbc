/*
 * Two order entry methods, 1 manual and 2 decode, with display texts; no lookup by value is
 * provided.
 */
package cn.mirevo.customer.center.enums;

/**
 * 出单方式。getValue 返回 Integer，便于和请求、实体里的 Integer 直接 equals。
 */
public enum OrderEntryMethodEnum {

    MANUAL(1, "手动录入"),
    DECODE(2, "解码录入");

    private final Integer value;

    private final String desc;

    OrderEntryMethodEnum(Integer value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public Integer getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
