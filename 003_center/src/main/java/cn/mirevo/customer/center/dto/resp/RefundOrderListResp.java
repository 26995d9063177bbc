/*
 * One row of the refund list: the refund's ids and numbers, order data and SKU names, and the
 * amounts. It also holds refund and audit state with texts, reasons and attachments, customer
 * contact, creator and owner, transfer details, applicant and approver, and a sync status.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 退款单列表的一行
 */
@Data
public class RefundOrderListResp implements Serializable {

    /**
     * 退款单 num
     */
    private String id;
    private String num;
    private Long bizId;
    private String orderNo;
    private Date orderTime;
    private String refundNo;
    private String refundSerialNo;
    /**
     * All serial numbers, next to the single refundSerialNo.
     */
    private List<String> refundSerialNos;
    private String source;
    private String sourceDesc;
    private List<String> skuNames;
    /**
     * 金额，单位为分
     */
    private Long refundAmount;
    private Long paidAmount;
    private Long orderPrice;
    private Long orderAmount;
    private Long otherAmount;
    private Integer refundStatus;
    /**
     * Display text for refundStatus.
     */
    private String refundStatusDesc;
    private Integer refundType;
    /**
     * Display text for refundType.
     */
    private String refundTypeDesc;
    private Date refundTime;
    private String reason;
    private String remark;
    private String refundFailReason;
    private List<String> attachments;
    /**
     * 审批状态
     */
    private Integer auditStatus;
    /**
     * Display text for auditStatus.
     */
    private String auditStatusDesc;
    private String auditRemark;
    private String customerMobile;
    private String customerName;
    /**
     * 创建人姓名
     */
    private String createUser;
    private Long createBy;
    private Date createTime;
    /**
     * 订单归属人姓名
     */
    private String userName;
    /**
     * 转账信息
     */
    private String accountName;
    private String account;
    private String bank;
    private String transferNo;
    /**
     * Attachments of the transfer, apart from the general attachments list.
     */
    private List<String> transferAttachments;
    /**
     * 申请人、审批人姓名
     */
    private String approvalApply;
    /**
     * When the refund was applied for.
     */
    private Date applyTime;
    private String approvalUser;
    private Integer syncYyStatus;
}
