package cn.mirevo.customer.center.dto.req.order;

import cn.mirevo.customer.center.dto.req.BaseReq;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.Date;

/**
 * Equality and toString also cover the BaseReq fields. Without callSuper, two requests that differ
 * only in inherited fields would compare equal.
 */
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

}
