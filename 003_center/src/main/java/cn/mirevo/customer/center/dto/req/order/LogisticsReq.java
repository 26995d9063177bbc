/*
 * Serializable request carrying an order's shipment details: tracking number, carrier names,
 * pickup time and delivery id. Callers invoke checkParam to validate the required identifiers
 * before the data is used.
 */
package cn.mirevo.customer.center.dto.req.order;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class LogisticsReq implements Serializable {

    private Long bizId;

    /**
     * 订单号
     */
    private String orderNo;

    /**
     * 运单号
     */
    private String trackingNo;

    /**
     * 物流公司简称
     */
    private String company;

    /**
     * 物流揽件时间
     */
    private Date skipTime;

    /**
     * 商品物流id
     */
    private String deliveryId;

    /**
     * 物流公司全称
     */
    private String companyName;

    /**
     * Throws IllegalArgumentException with the given message on the first null, checking bizId
     * before orderNo. Only these two fields are checked, so an empty orderNo string still passes.
     */
    public void checkParam() {
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
        Preconditions.checkArgument(orderNo != null, "订单号 不能为空");
    }

}
