/*
 * Lists order-related event kinds. Each carries a numeric code, a Chinese description, and a bean
 * name and a method name held as plain strings. A static map filled at class load turns a code
 * back into its constant.
 */
package cn.mirevo.customer.center.enums;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

@Getter
public enum OrderEventEnum {
    CUSTOMER(1, "客户信息", "ccCustomerDetailServiceImpl", "syncElectricPlatformCustomer"),
    LEADS(2, "线索信息", "ccCustomerDetailServiceImpl", "addOrderLeads"),
    /**
     * GOODS and PAY name the same bean and method, so anything that dispatches on those strings
     * runs the same target for both codes.
     */
    GOODS(3, "商品信息", "ccCustomerOrderServiceImpl", "addOrderPayRecord"),
    ORDER(4, "订单信息", "ccCustomerOrderServiceImpl", "addOrder"),
    PAY(5, "支付信息", "ccCustomerOrderServiceImpl", "addOrderPayRecord"),
    LOGISTIC(6, "物流信息", "ccLogisticServiceImpl", "addLogistic"),
    REFUND(7, "退款", "ccCustomerOrderServiceImpl", "refundOrder");

    private int value;
    private String desc;
    private String bean;
    private String method;

    OrderEventEnum(int value, String desc, String bean, String method) {
        this.value = value;
        this.desc = desc;
        this.bean = bean;
        this.method = method;
    }

    public static final Map<Integer, OrderEventEnum> CACHE = new HashMap<>();

    static {
        // This loop depends on CACHE being declared above it, because static initializers run in
        // textual order.
        for (OrderEventEnum item : OrderEventEnum.values()) {
            CACHE.put(item.getValue(), item);
        }
    }

    /**
     * Returns null for any code without a constant, for example 0 or 8.
     */
    public static OrderEventEnum get(int value) {
        return CACHE.get(value);
    }

}
