/*
 * One refund of an order: the order and refund numbers, and three enum-coded integers for type,
 * status and approval state. Each code can be decoded with its enum's get, which returns null for
 * an unknown code.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;

import lombok.Data;

/**
 * 订单的一张退款单
 */
@Data
public class RefundOrderResp implements Serializable {

    private String orderNo;

    private String refundNo;

    /**
     * {@link cn.mirevo.customer.center.enums.RefundTypeEnum}
     */
    private Integer refundType;

    /**
     * {@link cn.mirevo.customer.center.enums.RefundStatusEnum}
     */
    private Integer status;

    /**
     * {@link cn.mirevo.customer.center.enums.ApprovalStatus}
     */
    private Integer approvalStatus;
}
