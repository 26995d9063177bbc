/*
 * Holds a refund request against a customer order: the order and SKUs, amounts, refund method,
 * transfer details, reason, attachments and approvers. validate() runs Guava Preconditions checks
 * in sequence and throws IllegalArgumentException with a Chinese message at the first failure.
 * Lombok @Data supplies the accessors, equals, hashCode and toString.
 */
package cn.mirevo.customer.center.dto.req.order;

import cn.mirevo.customer.center.enums.RefundTypeEnum;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * 退款订单请求
 */
@Data
public class RefundOrderReq implements Serializable {

    /**
     * 商机id
     */
    private Long bizId;

    /**
     * 关联的销售人员userId
     */
    private Long userId;

    private String refundOrderNum;

    /**
     * 退款编号
     */
    private String refundNo;

    /**
     * 学员编号
     */
    private String customerNum;

    /**
     * 学员手机
     */
    private String mobile;

    /**
     * 关联的客户订单
     */
    private String orderNo;

    /**
     * 退款商品
     */
    private List<String> refundSkus;

    /**
     * 退款金额
     */
    private Long refundAmount;

    /**
     * 订单总金额
     */
    private Long orderAmount;

    /**
     * 其他金额
     */
    private Long otherAmount;
    /**
     * {@link RefundTypeEnum}
     */
    private Integer refundType;

    /**
     * 转账类型
     */
    private String transferType;

    /**
     * 转账账户名
     */
    private String accountName;

    /**
     * 转账账户
     */
    private String account;

    /**
     * 转账银行
     */
    private String bank;

    /**
     * 流水号
     */
    private String transferNo;


    /**
     * 转账截图
     */
    private List<String> transferAttachments;

    /**
     * 退款原因
     */
    private String reason;

    /**
     * 退款相关附件
     */
    private List<String> attachments;

    /**
     * 备注
     */
    private String remark;

    /**
     * 审批类型
     */
    private Integer approvalType;

    /**
     * 审批人
     */
    private List<Long> approvalUsers;

    /**
     * 退款流水号
     */
    private String refundSerialNo;

    /**
     * 退款失败原因
     */
    private String refundFailReason;

    /**
     * Checks stop at the first failure. Fields not checked here, such as SKUs, approvers or the
     * other amounts, may still be null after it passes.
     */
    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotEmpty(orderNo), "订单编号不能为空");
        Preconditions.checkArgument(refundAmount != null, "退款金额不能为空");
        // The null check must come first, since the next comparisons unbox refundType and would
        // otherwise throw NullPointerException instead of the intended message.
        Preconditions.checkArgument(refundType != null, "退款方式不能为空");
        // Only values 1 and 2 pass; refundType 3, for example, fails here with "退款方式不对".
        Preconditions.checkArgument(refundType == 1 || refundType == 2, "退款方式不对");
        // For a transfer refund, transferType and account must be non-blank, so whitespace-only
        // strings fail, unlike orderNo and reason, which only need to be non-empty.
        if (refundType == RefundTypeEnum.TRANSFER.getValue()) {
            Preconditions.checkArgument(StringUtils.isNotBlank(transferType), "转账类型不能为空");
            Preconditions.checkArgument(StringUtils.isNotBlank(account), "转账账户不能为空");
        }
        Preconditions.checkArgument(StringUtils.isNotEmpty(reason), "退款原因不能为空");
    }
}
