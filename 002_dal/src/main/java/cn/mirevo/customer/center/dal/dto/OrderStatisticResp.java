/*
 * Carries aggregated order figures for one shop, such as order counts, paid and refunded totals
 * and its latest order; Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package cn.mirevo.customer.center.dal.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class OrderStatisticResp implements Serializable {
    /**
     * A fixed version id keeps serialized instances readable between builds while the fields stay
     * the same.
     */
    private static final long serialVersionUID = 6348213916205726661L;
    /** 校区id */
    private String shopId;
    /** 订单总数 */
    private Integer orderTotal;
    /** 未解密订单总数 */
    private Integer totalUnDecodeOrderCount;
    private String customerNum;
    /** 已付款总额 */
    private Long totalPaidAmount;
    /** 已退款总额 */
    private Long totalRefundAmount;
    /** 最后下单时间 */
    private Date lastOrderTime;
    /** 最后一个订单号 */
    private String lastOrderNo;
}
