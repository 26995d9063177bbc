/*
 * Carries one refund approval message as a serializable record: identifiers for the business, the
 * application and the orders, an approval status with its approver and operator, and payout
 * details such as the amount in fen and the transfer account.
 */
package cn.mirevo.customer.center.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class ApprovalMsgDto implements Serializable {

    /**
     * 业务id
     */
    private Long bizId;

    /**
     * 申请编号
     */
    private String refundNum;

    /**
     * 微信/有赞退款单号
     */
    private String refundOrderNo;

    /**
     * 业务订单号
     */
    private String orderNo;

    /**topclass 传98
     * kylinD 传99
     */
    private Integer refundType;

    /**是否更新收款账户*/
    private Boolean updateTransferAccount;

    /**转账方式，默认支付宝转账*/
    private String transferType="alipayTransfer";

    /**已通过时才能填值  退款金额——分——无则传0*/
    private Long refundAmount;

    /**已通过时才能填值*/
    private String accountName;

    /**已通过时才能填值*/
    private String account;


    /**对应的审批人id（传operator_id）*/
    private Long approvalUserId;

    /**驳回原因，已驳回时才能填值*/
    private String refundReason;

    /**审批状态，1审批中，2已通过，3已驳回*/
    private Integer approvalStatus;


    /**操作人（若是定时任务设置为-1）*/
    private Long opUserId;

    /**对应时间戳*/
    private Long msgTimestamp;


}
