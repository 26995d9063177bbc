/*
 * Order totals for one customer number. The count and amounts are boxed, so an unset value stays
 * null rather than zero.
 */
package cn.mirevo.customer.center.dto.resp;

import lombok.Data;

import java.io.Serializable;

@Data
public class CustomerOrderAmountResq implements Serializable {
    private String customerNum;
    private Integer orderCount;
    private Long paidAmount;
    private Long refundAmount;
}
