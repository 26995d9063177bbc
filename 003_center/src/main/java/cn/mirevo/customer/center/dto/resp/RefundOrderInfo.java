/*
 * Summary of one refund: refund and order numbers, refund type, amount and time, the student's
 * name and mobile, and the order owner.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 退款单概要：退款单、订单与学员
 */
@Data
public class RefundOrderInfo implements Serializable {

    private String refundNo;

    private String orderNo;

    /**
     * {@link cn.mirevo.customer.center.enums.RefundTypeEnum}
     */
    private Integer refundType;

    /**
     * 退款金额，单位为分
     */
    private Long refundAmount;

    private Date refundTime;

    /**
     * 学员姓名
     */
    private String name;

    /**
     * 学员手机号
     */
    private String mobile;

    /**
     * 订单归属人
     */
    private Long userId;
}
