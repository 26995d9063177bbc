package cn.mirevo.customer.center.dto.req.order;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * @Description: 学期更新请求
 */
@Data
public class OrderPeriodsReq implements Serializable {

    /**
     * 业务ID
     **/
    private Long bizId;

    /**
     * 订单单号
     **/
    private String orderNo;

    /**
     * 已开学期数
     **/
    private BigDecimal periodsCount;

    /**
     * 累计确认学期数
     **/
    private BigDecimal confirmPeriodsCount;

    /**
     * 累计发货学期数
     **/
    private BigDecimal dispatchPeriodsCount;

    /**
     * 累计退费学期数
     **/
    private BigDecimal refundPeriodsCount;

    /**
     * 剩余学期数
     **/
    private BigDecimal surplusPeriodsCount;

    /**
     * 创建时间
     **/
    private Date createTime;
}
