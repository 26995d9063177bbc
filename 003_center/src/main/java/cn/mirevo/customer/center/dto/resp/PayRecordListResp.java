/*
 * Carries one row of a payment-record listing. It adds SKU, customer, user, channel, amount and
 * status fields to the inherited order payment record, and Lombok generates its accessors,
 * no-argument constructor and toString.
 */
package cn.mirevo.customer.center.dto.resp;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * With callSuper = false, equals and hashCode compare only the fields declared in this class, so
 * two rows that differ only in inherited fields count as equal.
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
public class PayRecordListResp extends OrderPayRecordResp {
    private String skuNo;
    private String skuName;
    private String skuImgUrl;
    private Long orderAmount;
    private Long payAmount;
    private Integer payStatus;
    private String customerNum;
    private String customerName;
    private String customerPhone;
    private Long userId;
    private String userName;
    private Date orderCreateTime;
    private String source;
    /**
     * source描述
     */
    private String sourceDesc;
    private Integer studentType;
    private String channelNum;
    private Long discountAmount;
    private Long paidAmount;
    private Long carriedAmount;

    /**
     * 退款状态
     */
    private Integer refundStatus;
    
    /**
     * 暂存费用
     */
    private Long stayFee;

    /**
     * 学员类型
     */
    private String studentTypeName;

    /**
     * 渠道
     */
    private String channelName;

    /**
     * 总金额
     */
    private Long totalAmount;

    /**
     * 未结清金额
     */
    private Long totalRemainAmount;

    /**
     * 考试类型
     */
    private String examTypeName;

    /**
     * 绩效节点
     */
    private String performanceNodeName;

    /**
     * 销售节点
     */
    private String salesNodeName;
}
