/*
 * Holds a payment record request: channel, pay number, amounts, status, time and voucher URLs,
 * plus the num-keyed flags that the field comments tie to deleting or finding a record. These sit
 * on top of everything inherited from BaseReq. Lombok generates accessors and a no-argument
 * constructor.
 */
package cn.mirevo.customer.center.dto.req.order;

import cn.mirevo.customer.center.dto.req.BaseReq;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.Date;
import java.util.List;

@EqualsAndHashCode(callSuper = true)
@Data
@ToString(callSuper = true)
public class OrderRecordReq extends BaseReq {

    /** 渠道 */
    private Integer channelType;

    /** 支付流水号 */
    private String payNo;

    /** 业务方订单编号 */
    private String orderNo;

    /** 支付金额 */
    private Long payAmount;

    /** 支付时间 */
    private Date payTime;

    /** 支付状态 */
    private Integer payStatus;

    /** 外键类型 */
    private String fkType;

    /** 外键ID */
    private String fkId;

    /** 付款凭证地址 */
    private String paymentVoucherUrl;

    /**
     * 支付记录 num
     */
    private String num;

    /**
     * 1: 删除 num 对应的支付记录
     */
    private Integer isDeleted;

    /**
     * 1: 按 num 查找支付记录
     */
    private Integer entry;

    /**
     * 支付凭证url，多张
     */
    private List<String> paymentVoucherUrlList;

    /**
     * 微信支付请求号
     */
    private String requestId;

    /**
     * 微信支付异步商品id
     */
    private String weworkProductId;

    /**
     * 本次实付金额
     */
    private Long postAmount;

    /**
     * 交易类型 与渠道类型相关(微信是商户号,支付宝是买家id)
     */
    private String transaction;

    /**
     * 支付账户
     */
    private Integer platformType;

    /**
     * 1: 新线索
     */
    private Integer newLeads;
}
