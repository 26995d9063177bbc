/*
 * Holds a request to refund an order, with customer, amount, payee, transfer-proof and approval
 * details. Its validate() method checks only the customer, order number, amount, refund method and
 * reason, and stops at the first failure.
 */
package cn.mirevo.customer.center.dto.req;

import cn.mirevo.customer.center.dto.req.order.RefundSkuDto;

import com.google.common.base.Preconditions;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString for every field.
 */
@Data
public class RefundOrderReq implements Serializable {

    /**
     * 退款流水号
     */
    private String refundOrderNum;
    /**
     * 退款编码
     */
    private String refundNo;
    /**
     * 客户编号
     */
    private String customerNum;
    /**
     * 客户手机号
     */
    private String mobile;
    /**
     * 订单号
     */
    private String orderNo;
    /**
     * 退款的sku列表
     */
    private List<RefundSkuDto> refundSkus;
    /**
     * 实退金额
     */
    private Long refundAmount;
    /**
     * 订单金额
     */
    private Long orderAmount;
    /**
     * 已使用期数
     */
    private Integer usePeriod;
    /**
     * 单期价格
     */
    private Long periodPrice;
    /**
     * 其他金额
     */
    private Long otherAmount;
    /**
     * 退款方式（1 或 2）
     */
    private Integer refundType;
    /**
     * 收款人姓名
     */
    private String accountName;
    /**
     * 银行卡号
     */
    private String cardNumber;
    /**
     * 所属银行
     */
    private String bank;
    /**
     * 转账流水号
     */
    private String transferNo;
    /**
     * 转账凭证
     */
    private List<String> transferAttachments;
    /**
     * 退款原因
     */
    private String reason;
    /**
     * 退款凭证
     */
    private List<String> attachments;
    /**
     * 备注
     */
    private String remark;
    /**
     * 流程编号
     */
    private String spNo;
    /**
     * 申请人
     */
    private String applicant;

    /**
     * 参数校验
     */
    public void validate() {
        // Either identifier is enough, because isAllEmpty is true only when both are null or
        // empty; for example, a null customerNum with a non-empty mobile passes.
        if (StringUtils.isAllEmpty(customerNum, mobile)) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "客户不能为空");
        }
        // Preconditions throws IllegalArgumentException, unlike the BusinessException above, so
        // callers must handle both.
        Preconditions.checkArgument(StringUtils.isNotEmpty(orderNo), "订单编号不能为空");
        // Only null is rejected, so zero or negative amounts pass.
        Preconditions.checkArgument(refundAmount != null, "退款金额不能为空");
        Preconditions.checkArgument(refundType != null, "退款方式不能为空");
        // The null check above must run first, because comparing a null Integer with 1 unboxes it
        // and throws NullPointerException.
        Preconditions.checkArgument(refundType == 1 || refundType == 2, "退款方式不对");
        // A whitespace-only reason passes, since isNotEmpty rejects only null and "".
        Preconditions.checkArgument(StringUtils.isNotEmpty(reason), "退款原因不能为空");
    }
}
