/*
 * Holds one customer's order summary: the order count, paid and refunded totals in fen, and the
 * creation time and number of the latest order.
 */
package cn.mirevo.customer.center.dto.req;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class OrderStatisticsResp implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible across recompiles while the
     * value stays unchanged.
     */
    private static final long serialVersionUID = -338857444782867492L;

    private String customerNum;

    private String mobile;

    /**
     * 订单数量
     */
    private Integer orderCount;

    /**
     * 实付金额/分
     */
    private Long totalPaidAmount;

    /**
     * 退款金额/分
     */
    private Long totalRefundAmount;

    /**
     * 最近一次的订单创建时间
     */
    private Date lastOrderTime;

    /**
     * 最近一次的订单编号
     */
    private String lastOrderNo;
}
