package cn.mirevo.customer.center.dto.req.order;

import cn.mirevo.customer.center.dto.req.BaseReq;
import cn.mirevo.customer.center.dto.req.CustomerDetailReq;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 订单提交请求
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@NoArgsConstructor
public class OrderSubmitReq extends BaseReq {

    /**
     * 平台编码
     */
    private Integer platformCode;

    /**
     * 订单记录
     */
    private List<OrderRecordReq> orderRecordReqs;

    /**
     * 退款信息
     */
    private List<SetOrderRefundInfoReq> orderRefundInfoReqs;

    /**
     * 收货信息
     */
    private AddressReq addressReq;

    /**
     * 实际成交人信息
     */
    private CustomerDetailReq customerDetailReq;

    /**
     * 学员信息
     */
    private CustomerDetailReq leadsReq;

    /**
     * 订单
     */
    private List<OrderReq> orderReqs;

    /**
     * 物流
     */
    private List<LogisticsReq> logisticsReqs;

}
