package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.order.OrderDispatchReq;
import cn.mirevo.customer.center.dto.req.order.OrderSubmitReq;

/**
 * 订单中心：电商平台订单的同步入口
 */
public interface OrderCenterService {

    /**
     * 处理一个事件（客户、线索、订单、支付、物流、退款）
     */
    void dispatch(OrderDispatchReq orderDispatchReq);

    /**
     * 提交一单的全部数据，按事件依次处理
     */
    void submit(OrderSubmitReq orderSubmitReq);
}
