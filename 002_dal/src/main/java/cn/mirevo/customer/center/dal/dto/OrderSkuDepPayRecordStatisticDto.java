/*
 * Statistics for one SKU and department: order, paid and remaining totals plus an order count,
 * with getters, setters, equals and hashCode from Lombok @Data.
 */
package cn.mirevo.customer.center.dal.dto;

import lombok.Data;

@Data
public class OrderSkuDepPayRecordStatisticDto {

    /**
     * 产品skuNo
     */
    private String skuNo;

    /**
     * 产品名称
     */
    private String skuName;

    /**
     * 部门id
     */
    private Long departId;

    /**
     * 总支付金额
     */
    private Long totalPayAmount;

    /**
     * 订单总金额
     */
    private Long totalOrderAmount;

    /**
     * 剩余金额
     */
    private Long totalRemainAmount;

    /**
     * 订单数
     */
    private Integer orderCount;
}
