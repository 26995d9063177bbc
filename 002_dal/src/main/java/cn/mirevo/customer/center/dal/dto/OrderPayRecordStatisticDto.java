/*
 * Holds combined totals of order amounts, paid amounts and remaining amounts as nullable Long
 * values, with accessors generated by Lombok.
 */
package cn.mirevo.customer.center.dal.dto;

import lombok.Data;

@Data
public class OrderPayRecordStatisticDto {

    /**
     * 订单总金额
     */
    private Long totalOrderAmount;

    /**
     * 总支付金额
     */
    private Long totalPayAmount;

    /**
     * 剩余金额
     */
    private Long totalRemainAmount;
}
