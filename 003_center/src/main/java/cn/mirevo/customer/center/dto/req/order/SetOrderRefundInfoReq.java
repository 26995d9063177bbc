/*
 * Carries one refund record of an order: its numbers, its amount, its status and its type or
 * free-text way. It also holds timing, reasons, approval, paid and carried amounts, and platform
 * data. Because of callSuper, equals, hashCode and toString include the fields inherited from
 * BaseReq.
 */
package cn.mirevo.customer.center.dto.req.order;

import cn.mirevo.customer.center.dto.req.BaseReq;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 订单退款信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SetOrderRefundInfoReq extends BaseReq {

    private String orderNo;
    /**
     * 退款单 num
     */
    private String num;
    /**
     * Refund number, kept apart from the refund-sheet num and from the serial number in
     * refundSerialNo.
     */
    private String refundNo;
    /**
     * 退款流水号
     */
    private String refundSerialNo;
    /**
     * 退款金额，单位为分
     */
    private Long refundAmount;
    /**
     * {@link cn.mirevo.customer.center.enums.RefundStatusEnum}
     */
    private Integer refundStatus;
    /**
     * {@link cn.mirevo.customer.center.enums.RefundTypeEnum}
     */
    private Integer refundType;
    /**
     * 退款方式（无退款类型时的描述）
     */
    private String refundWay;
    private Date refundTime;
    private String reason;
    private String remark;
    /**
     * Reason text kept when a refund fails, beside the general reason and remark.
     */
    private String refundFailReason;
    /**
     * 审批状态
     */
    private Integer auditStatus;
    private Long paidAmount;
    /**
     * 结转金额
     */
    private Long carriedAmount;
    /**
     * 1: 删除 num 对应的退款单
     */
    private Integer isDeleted;
    /**
     * 1: 按 num 查找退款单
     */
    private Integer entry;
    /**
     * 平台类型 {@link cn.mirevo.customer.center.enums.electricity.PlatformEnum}
     */
    private Integer platformType;
    /**
     * 平台子订单号
     */
    private String oid;
    private Long createBy;
}
