/*
 * Extends the pay-record entity with columns of its order, so one object carries a joined row.
 * Because equals, hashCode and toString also call the superclass, two objects match only when both
 * the inherited pay-record fields and these order fields are equal.
 */
package cn.mirevo.customer.center.dal.dto;

import cn.mirevo.customer.center.dal.entity.CustomerOrderPayRecord;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * A pay record with the fields of its order (the pay-record list).
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class OrderPayRecordDto extends CustomerOrderPayRecord {

    /**
     * 订单归属人
     */
    private Long userId;

    /**
     * Customer and channel numbers are read from the order, not from the pay record itself.
     */
    private String customerNum;

    private String channelNum;

    private String source;

    private Integer studentType;

    private String skuNo;

    private String skuName;

    private String skuImgUrl;

    /**
     * 订单下单时间
     */
    private Date orderCreateTime;

    /**
     * 金额，单位为分
     */
    private Long orderAmount;

    private Long paidAmount;

    private Long discountAmount;

    private Long carriedAmount;

    private Long stayFee;

    /**
     * {@link cn.mirevo.customer.center.enums.RefundStatusEnum} of the order
     */
    private Integer refundStatus;
}
