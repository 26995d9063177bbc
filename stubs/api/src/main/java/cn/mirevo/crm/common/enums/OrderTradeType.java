// Stand-in for the company's CRM API: only the members this program calls.
package cn.mirevo.crm.common.enums;

/** The kind of trade in an order message to the CRM. */
public enum OrderTradeType {
    PAID(1);

    private final Integer value;

    OrderTradeType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
