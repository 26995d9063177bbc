/*
 * One payment record of an order: its number, business and corp, and its channel with text and
 * serial number. It also holds the amount, time and status with text, the linked record, the
 * platform, voucher links, and request and product ids.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 订单支付记录
 */
@Data
public class OrderPayRecordResp implements Serializable {

    private String num;
    private Long bizId;
    private String corpId;
    private String orderNo;
    /**
     * 支付渠道
     */
    private Integer channelType;
    /**
     * 支付渠道描述
     */
    private String typeDesc;
    private String payNo;
    /**
     * 支付金额，单位为分
     */
    private Long payAmount;
    private Date payTime;
    private Integer payStatus;
    private String payStatusDesc;
    private String fkType;
    private String fkId;
    private Long postAmount;
    private String transaction;
    private Integer platformType;
    private String paymentVoucherUrl;
    /**
     * Voucher links as a list, beside the single paymentVoucherUrl.
     */
    private List<String> paymentVoucherUrlList;
    private String requestId;
    private String weworkProductId;
}
