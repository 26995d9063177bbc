/*
 * Maps one refund request against an order, from amounts in cents through approval to the final
 * refund result. Lombok @Data supplies accessors only, with no builder, so rows are built with
 * setters, and the database assigns id on insert. The attachments and refundSkus columns hold JSON
 * that callers must encode and decode themselves, since this class keeps them as plain strings.
 */
package cn.mirevo.customer.center.dal.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import javax.persistence.Column;

import lombok.Data;

/**
 * 客户订单退款单
 */
@Data
@TableName("customer_refund_order")
public class CustomerRefundOrder {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * The refund's own number; approval and transfer records point back to it through their
     * refund_num column.
     */
    private String num;

    @Column(name = "biz_id")
    private Long bizId;

    @Column(name = "corp_id")
    private String corpId;

    /**
     * The order this refund is against, matched by order number rather than by id.
     */
    @Column(name = "order_no")
    private String orderNo;

    @Column(name = "refund_no")
    private String refundNo;

    /**
     * 退款流水号
     */
    @Column(name = "refund_serial_no")
    private String refundSerialNo;

    /**
     * 退款金额，单位为分
     */
    @Column(name = "refund_amount")
    private Long refundAmount;

    /**
     * 订单总金额，单位为分
     */
    @Column(name = "order_amount")
    private Long orderAmount;

    /**
     * 其他金额，单位为分
     */
    @Column(name = "other_amount")
    private Long otherAmount;

    /**
     * {@link cn.mirevo.customer.center.enums.RefundStatusEnum}
     */
    private Integer status;

    /**
     * {@link cn.mirevo.customer.center.enums.RefundTypeEnum}
     */
    @Column(name = "refund_type")
    private Integer refundType;

    /**
     * 退款方式（无退款类型时的描述）
     */
    @Column(name = "refund_way")
    private String refundWay;

    /**
     * {@link cn.mirevo.customer.center.enums.ApprovalStatus}
     */
    @Column(name = "approval_status")
    private Integer approvalStatus;

    /**
     * 审批意见
     */
    @Column(name = "approval_remark")
    private String approvalRemark;

    private String reason;

    private String remark;

    @Column(name = "refund_fail_reason")
    private String refundFailReason;

    /**
     * 退款附件，JSON 字符串列表
     */
    private String attachments;

    /**
     * 退款商品，JSON 字符串列表
     */
    @Column(name = "refund_skus")
    private String refundSkus;

    /**
     * platformType and oid tie the refund to a sub-order on an outside platform, matching the same
     * pair of columns in OrderSkuList.
     */
    @Column(name = "platform_type")
    private Integer platformType;

    /**
     * 平台子订单号
     */
    private String oid;

    @Column(name = "refund_time")
    private Date refundTime;

    /**
     * 同步用友状态 0:未同步/失败 1:成功
     */
    @Column(name = "sync_yy_status")
    private Integer syncYyStatus;

    @Column(name = "create_by")
    private Long createBy;

    @Column(name = "update_by")
    private Long updateBy;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
