/*
 * Serializable summary of one customer order: amounts, order time, status, SKU numbers and
 * customer contact fields. Lombok generates its accessors.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class CustomerOrderSimpleInfoResp implements Serializable {

    private Long customerOrderId;
    /**
     * 订单号
     */
    private String orderNo;
    /**
     * 订单金额
     */
    private Long orderAmount;
    /**
     * 下单时间
     */
    private Date orderTime;
    /**
     * 产品编号（SKU）
     */
    private List<String> skuNos;

    /**
     * 产品名称
     */
    private String skuName;

    /**
     * 客户名称
     */
    private String customerName;

    /**
     * 客户手机号
     */
    private String customerPhone;

    /**
     * 客户唯一标识
     */
    private String customerNum;

    /**
     * 订单状态
     */
    private Integer orderStatus;

    /**
     * 已支付金额
     */
    private Long paidAmount;

    /**
     * 优惠金额
     */
    private Long discountAmount;
}
