/*
 * One order of a customer: the order identifiers and time, and the SKU. It also holds the order,
 * paid and refund amounts, the refund state, the payment methods, and the customer, product line,
 * owner and creator.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 客户的一笔订单
 */
@Data
public class CustomerOrderInfoResp implements Serializable {

    /**
     * 订单 num
     */
    private String id;
    private String orderNo;
    private Date orderTime;
    private String skuNo;
    private String skuName;
    private Long orderAmount;
    private Long paidAmount;
    private Long refundAmount;
    private Date refundTime;
    /**
     * Numeric refund state; refundStatusDesc carries its display text.
     */
    private Integer refundStatus;
    private String refundStatusDesc;
    /**
     * 支付方式描述
     */
    private List<String> payTypeList;
    private String customerNum;
    private String customerName;
    private String productLineId;
    private Long userId;
    private Long createBy;
}
