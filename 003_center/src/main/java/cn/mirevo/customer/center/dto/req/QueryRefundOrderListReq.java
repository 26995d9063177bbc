/*
 * Carries the filters and paging for a refund order list query in one serializable object. Lombok
 * generates its accessors, equality and toString.
 */
package cn.mirevo.customer.center.dto.req;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;

/**
 * No constructor is declared, so only the implicit no-argument one exists. Callers build the
 * object and then fill fields through setters.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class QueryRefundOrderListReq implements Serializable {

    /** 业务方id */
    private Long bizId;

    /** 退款编号 */
    private String refundNo;

    /** 订单编号 */
    private String orderNo;

    /** sku名称 */
    private String skuName;

    /** 退款状态 */
    private Integer refundStatus;

    /** 审核状态 */
    private Integer auditStatus;

    /** 退款金额范围起始值 */
    private Long refundAmountStart;

    /** 退款金额范围结束值 */
    private Long refundAmountEnd;

    /** 姓名或手机号 */
    private String nameOrMobile;

    /** 渠道 */
    private String source;

    /** 分页 */
    private PageDto pageDto;

    /**
     * Unlike the other fields, this one holds many values and has no comment of its own. Equality
     * compares it element by element, using the list's own equals.
     */
    private List<String> mobiles;
}
